package unnamed;

// ==========================
// User Interface: Control
// ==========================

public abstract class Control extends Widget{

	public Tickable owner;
	public boolean active = false;

	public Control(Tickable owner) {
		this.owner = owner;
	}

	public abstract int getWidth();
	public abstract int getHeight2();
	public abstract int getX();
	public abstract int getY();
	public abstract void setWidth(int width);
	public abstract void setHeight(int height);

	public void refresh() {
		if (owner != null) {
			owner.tick();
		}
	}

	public void enter(FocusManager manager) {
		super.enter(manager);
		active = false;
	}

	public boolean isEnabled() {
		if (owner != null) {
			return owner.isActive();
		}

		return false;
	}

	public final boolean isOwnerActive() {
		if (owner != null) {
			return owner.isActive();
		}

		return false;
	}

	public final void activate() {
		active = true;
	}

	public final void deactivate() {
		active = false;
	}
}

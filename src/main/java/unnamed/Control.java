/*
 * Abstract widget whose enabled state and activation come from its owning MenuAction. With a null
 * owner it reports disabled and trigger does nothing, while subclasses supply position and size.
 */
package unnamed;

// ==========================
// User Interface: Control
// ==========================

public abstract class Control extends Widget{

	public MenuAction owner;
	public boolean focused = false;

	public Control(MenuAction owner) {
		this.owner = owner;
	}

	public abstract int getWidth();
	public abstract int getHeight();
	public abstract int getX();
	public abstract int getY();
	public abstract void setX(int x);
	public abstract void setY(int y);

	public void trigger() {
		if (owner != null) {
			owner.perform();
		}
	}

	/**
	 * Entering a focus manager clears the flag, so focus() must be called again afterward.
	 */
	public void enter(FocusManager manager) {
		super.enter(manager);
		focused = false;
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

	public final void focus() {
		focused = true;
	}

	public final void unfocus() {
		focused = false;
	}
}

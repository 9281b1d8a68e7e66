package unnamed;

public abstract class Widget {
	public Widget() {
	}

	public abstract boolean isEnabled();

	public abstract int getWidth();

	public abstract int getHeight2();

	public abstract int getX();

	public abstract int getY();

	public abstract void setWidth(int i);

	public abstract void setHeight(int i);

	public void enter(FocusManager fm) {
		forward = true;
		if (fm != null) {
			fm.lock();
		}
		Widget child = firstChild;
		do {
			if (child == null)
				break;
			if (child.isEnabled())
				child.enter(fm);
			child = child.next;
		} while (true);
	}

	public void exit(FocusManager fm) {
		if (fm != null) {
			fm.unlock();
		}
		Widget child = firstChild;
		do {
			if (child == null)
				break;
			if (child.isEnabled())
				child.exit(fm);
			child = child.next;
		} while (true);
	}

	public void tick() {
		Widget child = firstChild;
		do {
			if (child == null)
				break;
			if (child.isEnabled())
				child.tick();
			child = child.next;
		} while (true);
	}

	public final void addChild(Widget widget) {
		if (firstChild == null) {
			widget.parent = this;
			widget.prev = null;
			widget.next = null;
			firstChild = widget;
			lastChild = widget;
		} else {
			widget.parent = this;
			widget.prev = null;
			widget.next = firstChild;
			firstChild.prev = widget;
			firstChild = widget;
		}
	}

	public final Control focusPrevious() {
		lastFocus = this;
		forward = true;
		return findPrevious(true);
	}

	public final Control findPrevious(boolean flag) {
		if (lastFocus == this && !flag)
			return null;
		if (forward) {
			if (this instanceof Control) {
				if (!((Control) this).active && ((Control) this).isOwnerActive()
						&& ((Control) this).isEnabled()) {
					((Control) this).activate();
					return (Control) this;
				}
				((Control) this).deactivate();
			}
			if (firstChild != null)
				return firstChild.findPrevious(false);
			if (next != null)
				return next.findPrevious(false);
			if (parent != null) {
				forward = false;
				return parent.findPrevious(false);
			} else {
				return null;
			}
		}
		if (parent == null) {
			forward = true;
			return findPrevious(false);
		}
		if (next == null)
			return parent.findPrevious(false);
		forward = true;
		return next.findPrevious(false);
	}

	public final Control focusNext() {
		lastFocus = this;
		forward = true;
		return findNext(true);
	}

	public final Control findNext(boolean flag) {
		if (lastFocus == this && !flag)
			return null;
		if (forward) {
			if (this instanceof Control) {
				if (!((Control) this).active && ((Control) this).isOwnerActive()
						&& ((Control) this).isEnabled()) {
					((Control) this).activate();
					return (Control) this;
				}
				((Control) this).deactivate();
			}
			if (lastChild != null)
				return lastChild.findNext(false);
			if (prev != null)
				return prev.findNext(false);
			if (parent != null) {
				forward = false;
				return parent.findNext(false);
			} else {
				return null;
			}
		}
		if (parent == null) {
			forward = true;
			return findNext(false);
		}
		if (prev == null)
			return parent.findNext(false);
		forward = true;
		return prev.findNext(false);
	}

	public Widget parent = null;

	public Widget next = null;

	public Widget prev = null;

	public Widget firstChild = null;

	public Widget lastChild = null;

	private static boolean forward = true;

	private static Widget lastFocus = null;
}

/*
 * Forms a tree of widgets linked through parent, sibling and first and last child references;
 * enter, exit and tick recurse only into enabled children. focusNext and focusPrevious walk the
 * tree depth first from the calling widget. They focus the first Control that is unfocused,
 * enabled and has an active owner, and unfocus each Control passed over. The walk keeps its
 * direction and starting point in static fields, so only one walk runs at a time, and it returns
 * null when it comes back to where it started.
 */
package unnamed;

public abstract class Widget {
	public Widget() {
	}

	public abstract boolean isEnabled();

	public abstract int getWidth();

	public abstract int getHeight();

	public abstract int getX();

	public abstract int getY();

	public abstract void setX(int x);

	public abstract void setY(int y);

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

	/**
	 * Children are prepended: adding A and then B leaves firstChild B, lastChild A and B.next A,
	 * so forward walks visit the newest child first.
	 */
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

	public final Control focusNext() {
		lastFocus = this;
		forward = true;
		return findNext(true);
	}

	public final Control findNext(boolean starting) {
		if (lastFocus == this && !starting)
			return null;
		if (forward) {
			if (this instanceof Control) {
				if (!((Control) this).focused && ((Control) this).isOwnerActive()
						&& ((Control) this).isEnabled()) {
					((Control) this).focus();
					return (Control) this;
				}
				((Control) this).unfocus();
			}
			if (firstChild != null)
				return firstChild.findNext(false);
			if (next != null)
				return next.findNext(false);
			if (parent != null) {
				// With forward false the walk is climbing: the parent skips its children and moves
				// on to its next sibling, or climbs further.
				forward = false;
				return parent.findNext(false);
			} else {
				return null;
			}
		}
		// Climbing past the root turns the walk downward again from the root, so the search wraps
		// around the whole tree.
		if (parent == null) {
			forward = true;
			return findNext(false);
		}
		if (next == null)
			return parent.findNext(false);
		forward = true;
		return next.findNext(false);
	}

	public final Control focusPrevious() {
		lastFocus = this;
		forward = true;
		return findPrevious(true);
	}

	/**
	 * Mirrors findNext, but descends through lastChild and moves through prev.
	 */
	public final Control findPrevious(boolean starting) {
		if (lastFocus == this && !starting)
			return null;
		if (forward) {
			if (this instanceof Control) {
				if (!((Control) this).focused && ((Control) this).isOwnerActive()
						&& ((Control) this).isEnabled()) {
					((Control) this).focus();
					return (Control) this;
				}
				((Control) this).unfocus();
			}
			if (lastChild != null)
				return lastChild.findPrevious(false);
			if (prev != null)
				return prev.findPrevious(false);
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
		if (prev == null)
			return parent.findPrevious(false);
		forward = true;
		return prev.findPrevious(false);
	}

	public Widget parent = null;

	public Widget next = null;

	public Widget prev = null;

	public Widget firstChild = null;

	public Widget lastChild = null;

	private static boolean forward = true;

	private static Widget lastFocus = null;
}

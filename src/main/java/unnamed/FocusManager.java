/*
 * Routes menu input through a widget tree in which the first attached widget is the root and one
 * Control holds focus. Every input method is ignored while timer is non-negative, and update()
 * lowers timer by one per call. From 5, six updates pass before the next input counts. confirm and
 * select call rootNode.exit and set a pending flag. update then delivers the action, either
 * trigger on the focused control or notifyListener on a soft-key slot, only once every lock() has
 * been matched by unlock(). reset must run after children are attached so that a first focus
 * exists.
 */
package unnamed;

public final class FocusManager {

    private Widget rootNode;
    private Control focusedControl;
    private int lockCount;
    private boolean locked;
    private boolean pendingSelect;
    private short pendingIndex;
    public boolean changed;
    private int timer;
    /**
     * Indexed by SoftKeyWidget.typeId, so typeId must be 0 to 2.
     */
    private SoftKeyWidget[] slots;
    public MessageBox listener;

    public FocusManager() {
        this.rootNode = null;
        this.focusedControl = null;
        this.lockCount = 0;
        this.locked = false;
        this.pendingSelect = false;
        this.pendingIndex = 0;
        this.changed = false;
        this.timer = 5;
        this.slots = new SoftKeyWidget[3];
        this.slots[0] = this.slots[1] = this.slots[2] = null;
        this.listener = null;
    }

    public final void attachChild(Widget widget) {
        if (this.rootNode == null) {
            // The first widget becomes the root, and later ones are added as its children.
            this.rootNode = widget;
        } else {
            this.rootNode.addChild(widget);
        }
        if (widget instanceof SoftKeyWidget){
            slots[((SoftKeyWidget)widget).typeId] = ((SoftKeyWidget)widget);
        }
    }

    public final void lock() {
        lockCount++;
    }

    public final void unlock() {
        lockCount--;
    }

    public final void reset() {
        lockCount = 0;
        locked = false;
        pendingSelect = false;
        changed = false;
        timer = 5;
        if (rootNode != null) {
            rootNode.enter(this);
            focusedControl = rootNode.focusNext();
        }
    }

    public final void moveNext() {
        // Rejects input during the cooldown and while a confirm or select is waiting for delivery.
        if (timer >= 0 || locked || pendingSelect) {
            return;
        }
        Control focused = null;
        if (rootNode != null && focusedControl != null) {
            if ((focused = focusedControl.focusNext()) != null) {
                focusedControl = focused;
            } else {
                // At the end of the list, focus is reapplied to the current control so it stays
                // highlighted.
                focusedControl.focus();
            }
        }
        if (listener != null) {
            listener.scrollDown();
        }
        timer = 5;
    }

    public final void movePrevious() {
        if (timer >= 0 || locked || pendingSelect) {
            return;
        }
        Control focused = null;
        if (rootNode != null && focusedControl != null) {
            if ((focused = focusedControl.focusPrevious()) != null) {
                focusedControl = focused;
            } else {
                focusedControl.focus();
            }
        }
        if (listener != null) {
            listener.scrollUp();
        }
        timer = 5;
    }

    public final void confirm() {
        if (timer >= 0 || pendingSelect) {
            return;
        }
        if (rootNode != null && focusedControl != null && !locked && !pendingSelect) {
            rootNode.exit(this);
            // locked blocks moves and further confirms; update clears it only when lockCount is
            // back to zero.
            locked = true;
            timer = 5;
        }
    }

    public final void select(short id) {
        // id indexes slots, so it must be 0 to 2.
        if (timer >= 0 ||locked || rootNode == null || slots[id] == null || locked || pendingSelect) {
            return;
        }
        rootNode.exit(this);
        pendingSelect = true;
        pendingIndex = id;
        timer = 5;
    }

    public final void update() {
        timer--;

        // A pending confirm is checked before a pending select, and each path returns without
        // ticking the tree that frame.
        if (locked && lockCount == 0) {
            locked = false;
            pendingSelect = false;
            changed = true;
            focusedControl.trigger();
            return;
        }

        if (pendingSelect && lockCount == 0) {
            locked = false;
            pendingSelect = false;
            changed = true;
            slots[pendingIndex].notifyListener();
            return;
        }
        // The tree is ticked only on frames where no pending action was delivered.
        rootNode.tick();
    }

}

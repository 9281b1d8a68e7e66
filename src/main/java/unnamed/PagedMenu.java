package unnamed;

/**
 * A menu made of FocusManager pages, one shown at a time.
 */
public final class PagedMenu {

    /**
     * Both fields are static and shared by every menu.
     */
    public static int mode = 0, layout = 0;

    // index of the page shown
    public int state;

    private FocusManager[] groups = new FocusManager[0];

    /**
     * Adds a page; its index is the order of adding.
     */
    public final void addGroup(FocusManager group) {
        // Each call grows the array by one, so a page's index is the number of pages added before
        // it.
        FocusManager[] newGroups = new FocusManager[this.groups.length + 1];
        System.arraycopy(this.groups, 0, newGroups, 0, this.groups.length);
        newGroups[this.groups.length] = group;
        this.groups = newGroups;
    }

    /**
     * Ends the set-up: shows page 0.
     */
    public final void open() {
        // At least one page must have been added, or the index is out of range.
        this.showPage(0);
    }

    /**
     * Shows page n from its start.
     */
    public final void showPage(int n) {
        this.state = n;
        // n must be below the number of pages added, or this throws
        // ArrayIndexOutOfBoundsException.
        this.groups[n].reset();
    }

    /**
     * Input goes only to the page at state, so open or showPage must have run first.
     */
    public final void moveDown() {
        this.groups[this.state].moveNext();
    }

    public final void moveUp() {
        this.groups[this.state].movePrevious();
    }

    public final void select() {
        this.groups[this.state].confirm();
    }

    public final void select(short id) {
        this.groups[this.state].select(id);
    }

    /**
     * Runs the page shown; a page whose item acted without leaving it (a toggle) comes back.
     */
    public final void update() {
        this.groups[this.state].update();
        if (this.groups[this.state].changed) {
            this.groups[this.state].reset();
        }
    }
}

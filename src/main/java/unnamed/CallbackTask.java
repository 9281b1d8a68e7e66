/*
 * Menu action that is always active and, when performed, asks its paged menu to show the page
 * index fixed at construction.
 */
package unnamed;

public final class CallbackTask implements MenuAction {

    private int page;
    private PagedMenu menu;

    public CallbackTask(PagedMenu pagedMenu, int pageIndex) {
        menu = pagedMenu;
        page = pageIndex;
    }

    @Override
    public final boolean isActive() {
        return true;
    }

    @Override
    public final void perform() {
        if (menu != null) {
            menu.showPage(page);
        }
    }
}

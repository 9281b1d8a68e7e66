/*
 * A menu item's action, and whether that item is active.
 */
package unnamed;

public interface MenuAction {
    void perform();

    boolean isActive();
}

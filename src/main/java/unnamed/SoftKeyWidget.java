/*
 * Widget that holds a type id and passes activation to its optional menu action.
 */
package unnamed;

public abstract class SoftKeyWidget extends Widget {
  public MenuAction listener;
  public short typeId;

  public SoftKeyWidget(MenuAction l, short type) {
    this.listener = l;
    this.typeId = type;
  }

  public final void notifyListener() {
    if (this.listener != null) {
      this.listener.perform();
    }
  }
}

package unnamed;

public abstract class Entity extends Widget {
  public MenuAction listener;
  public short typeId;

  public Entity(MenuAction l, short type) {
    this.listener = l;
    this.typeId = type;
  }

  public final void notifyListener() {
    if (this.listener != null) {
      this.listener.perform();
    }
  }
}

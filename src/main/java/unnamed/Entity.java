package unnamed;

public abstract class Entity extends Widget {
  public Tickable listener;
  public short typeId;

  public Entity(Tickable l, short type) {
    this.listener = l;
    this.typeId = type;
  }

  public final void notifyListener() {
    if (this.listener != null) {
      this.listener.tick();
    }
  }
}

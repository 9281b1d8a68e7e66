package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Scene {

    public abstract void render(Graphics gfx);

    public abstract void renderOverlay(Graphics gfx);

    public abstract void update();

    public static final Scene create() {
	return new Graphics3DRenderer();
    }
}

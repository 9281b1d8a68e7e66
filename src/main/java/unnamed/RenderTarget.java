/*
 * A 3D render target bound to a Graphics; create() always returns a Graphics3DRenderer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class RenderTarget {

    public abstract void bindTarget(Graphics gfx);

    public abstract void releaseTarget(Graphics gfx);

    public abstract void clearDepth();

    public static final RenderTarget create() {
	return new Graphics3DRenderer();
    }
}

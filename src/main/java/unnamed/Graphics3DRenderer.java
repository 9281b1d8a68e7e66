/*
 * Wraps the M3G Graphics3D singleton for drawing into an LCDUI Graphics: each frame calls
 * bindTarget, then clearDepth as needed, then releaseTarget.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Graphics3D;

public final class Graphics3DRenderer extends RenderTarget 
{	
	public static Graphics3D graphics3D;
	// clears depth only, keeps the color buffer
	private static Background background;
	
	public Graphics3DRenderer()
	{
		// obtain the graphics 3D instance
		graphics3D = Graphics3D.getInstance();
		if (background == null)
		{
			background=new Background();
			background.setColorClearEnable(false);
			background.setDepthClearEnable(true);
		}
	}
	
	public final void bindTarget(Graphics graphics) 
	{
		try
		{
			graphics3D.bindTarget(graphics);
		}
		catch (Exception _ex)
		{
			// If binding fails, the target is released so a later bindTarget can succeed.
			graphics3D.releaseTarget();
		}		
	}

	public final void clearDepth()
	{
		try 
		{
			graphics3D.clear(background);
		} catch (Exception e) 
		{
		}
	}
	
	public final void releaseTarget(Graphics graphics) 
	{
		graphics3D.releaseTarget();
	}
	
}

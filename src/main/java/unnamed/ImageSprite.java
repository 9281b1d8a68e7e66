/*
 * Widget that draws one image at a fixed position and anchor on each tick, then runs the base
 * SoftKeyWidget tick. Its reported size is the image size, or zero when the image is null.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageSprite extends SoftKeyWidget {

	private Image image;
	private int offsetX;
	private int offsetY;
	private int width;
	private int height;
	private int anchor;
	
	public ImageSprite(Image image, int offsetX, int offsetY, int anchor, short id, MenuAction action){
		super(action, id);
		this.image = image;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		if(image != null){
			this.width = image.getWidth();
			this.height = image.getHeight();
		} else {
			this.width = this.height = 0;
		}
		this.anchor = anchor;
	}

	/**
	 * A null image skips drawing, but the base tick still runs.
	 */
	public final void tick(){
		
		if(image != null)
			AnchoredGraphics.drawImageAligned(image, offsetX, offsetY, anchor);
		
		super.tick();

	}
	
	public final int getHeight(){ return height; }
	public final int getWidth(){ return width; }
	public final int getX(){ return offsetX; }
	public final int getY(){ return offsetY; }
	public final boolean isEnabled(){ return true; }
	
	// Size comes from the image; these do nothing.
	public final void setX(int x){}
	public final void setY(int y){}

}

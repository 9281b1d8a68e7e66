package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 A label whose text is either given directly or retrieved from a string table by index. An icon
 may be drawn to the right of the label while the owner is not enabled. */
public final class IndexedLabelItem extends Control {
	private StringTable strings;
	private int index;
	/**
	 * Static, so one icon image is shared by every instance.
	 */
	public static Image icon ;
	private Graphics graphics;

	/**Create a label with the specified text.*/
	public IndexedLabelItem(String text, Graphics graphics, MenuAction owner) {
		this(text, graphics, -1, owner);
	}

	/**Create a label with the specified text.*/
	public IndexedLabelItem(String text, Graphics graphics, int position, MenuAction owner) {
		super(owner);
		// An index of -1 marks directly given text, so enter keeps the label as given and only
		// uppercases it.
		index = -1;
		this.graphics = graphics;
		label = text;
	}

	/**Create a label from a stringtable object and index.*/
	public IndexedLabelItem(StringTable strings_, int index_, Graphics graphics, MenuAction owner) {
		this(strings_, index_, graphics, -1, owner);
	}

	/** Create a label using a string table and the specified index.*/
	public IndexedLabelItem(StringTable strings_, int index_, Graphics graphics, int height_, MenuAction owner) {
		super(owner);
		strings = strings_;
		index = index_;
		this.graphics = graphics;
	}

public final void setIndex(int index_){
	index = index_;
	
	if (index_ != -1)
		label = strings.getString(index);
	label = label.toUpperCase();
	//set label width
	width = TextRenderer.getTextWidthIn(label, 0);
	height = TextRenderer.getFontSpacing(0);

}
	/**Render the label.*/
	public final void tick() {
		
		if (super.focused) {
            TextRenderer.setFont(1);

        } else {
            TextRenderer.setFont(0);
        }

        switch (PagedMenu.mode) {
            case 0:
                TextRenderer.drawText(label, x, y);
                break;
        }


		//draw icon on right
		if (!super.owner.isActive()) {
			// The icon is drawn only while the owner is inactive and mode is 0, 3 pixels right of
			// the text and 2 pixels down.
			switch (PagedMenu.mode) {
			case 0:
				if (icon != null)
					graphics.drawImage(icon, x + width + 3, y + 2, 0);
				break;
		}
		}

        super.tick();
	}

	public final boolean isEnabled() {
		return true;
	}

	public final int getHeight() {
		return height;
	}

	public final int getWidth() {
		return width;
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	public final void setX(int newX) {
	    x = newX;
	}

	public final void setY(int newY) {
	    y = newY;
	}

	private int x;
	private int  y;
	private int  width;
	private int  height;
	private String label;

	public final void enter(FocusManager parent) {
		// The label is re-read and uppercased on every enter. Width and height are measured with
		// font 0 even when focus draws in font 1.
		if (index != -1)
			label = strings.getString(index);
		label = label.toUpperCase();
		//set label width
		width = TextRenderer.getTextWidthIn(label, 0);
		height = TextRenderer.getFontSpacing(0);

		super.enter(parent);
	}
}

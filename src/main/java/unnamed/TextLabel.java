/*
 * A widget that shows one StringTable entry, centred horizontally on x with its top at y, inside a
 * filled and outlined box. The text and its size are read in enter, so a change to index takes
 * effect at the next enter. tick redraws the label each frame and then ticks its children through
 * the superclass.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextLabel extends Widget {

    private StringTable labelSource;
    public int index;
    private String text;
    private Graphics graphics;
    private int x;
    private int y;
    private int textWidth;
    private int textHeight;

    public TextLabel(Graphics graphics, StringTable labelSource, int index, int x, int y) {
        this.labelSource = labelSource;
        this.index = index;
        this.x = x;
        this.y = y;
        this.graphics = graphics;
    }

    public final boolean isEnabled() {
        return true;
    }

    public final int getHeight() {
        return textHeight;
    }

    public final int getWidth() {
        return textWidth;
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

    public final void enter(FocusManager focusManager) {
        // Width and height stay zero until enter has run.
        text = labelSource.getString(index);
        textWidth = TextRenderer.getTextWidth(text);
        textHeight = TextRenderer.getSpacing();
        super.enter(focusManager);
    }

    public final void tick() {
        graphics.setColor(0x217894);
        // The box extends 5 px beyond the text on each side and is 4 px taller than it. For
        // example, with textWidth 60 and x 120 it starts at 85 and is 70 wide.
        graphics.fillRect(x - (textWidth >> 1) - 5, y, textWidth + 10, textHeight + 4);
        graphics.setColor(0x175265);
        graphics.drawRect(x - (textWidth >> 1) - 5, y, textWidth + 10, textHeight + 4);
        TextRenderer.setFont(2);
        TextRenderer.drawText(text, x - (textWidth >> 1), y);
        super.tick();
    }

}

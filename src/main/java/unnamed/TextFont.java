package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One of TextRenderer's fonts: draws with the Graphics' current font in fontColor,
 * or, while fontColor is 0, in the colour of its font image.
 * spacing is the distance between lines, lineHeight the height of one line of glyphs.
 */
public final class TextFont {

    public int fontColor;
    public int spacing;
    public int lineHeight;
    private final Graphics graphics;
    private int inkColor;

    public TextFont(String path, Graphics g) {
        this.graphics = g;
        this.fontColor = 0;
        this.lineHeight = g.getFont().getHeight();
        this.spacing = this.lineHeight;
        Image image = ImageUtil.loadEncryptedImage(path);
        if (image != null) {
            int[] pixel = new int[1];
            image.getRGB(pixel, 0, 1, image.getWidth() / 2, image.getHeight() / 2, 1, 1);
            this.inkColor = pixel[0] & 0xFFFFFF;
        }
    }

    /**
     * Draws one line with its top-left corner at (x, y); the Graphics' colour is kept.
     */
    public final void drawText(String text, int x, int y) {
        int color = this.graphics.getColor();
        this.graphics.setColor(this.fontColor == 0 ? this.inkColor : this.fontColor);
        this.graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
        this.graphics.setColor(color);
    }

    /**
     * Draws the text word-wrapped to wrapWidth from (boxLeft, boxTop), lines spacing apart,
     * as many lines as fit above boxBottom.
     */
    public final void drawTextBox(String text, int boxLeft, int boxTop, int wrapWidth, int boxBottom) {
        this.layout(text, boxLeft, boxTop, wrapWidth, boxBottom, true);
    }

    public final int getTextWidth(String text) {
        return this.graphics.getFont().stringWidth(text);
    }

    /**
     * Height of the text word-wrapped as drawTextBox(text, boxLeft, top, wrapWidth, bottom) would lay it out.
     */
    public final int measureText(String text, int boxLeft, int wrapWidth) {
        return this.layout(text, boxLeft, 0, wrapWidth, Integer.MAX_VALUE, false);
    }

    private int layout(String text, int left, int top, int wrapWidth, int bottom, boolean draw) {
        int lines = 0;
        int length = text.length();
        int start = 0;
        while (start < length) {
            int end = AnchoredGraphics.lineEnd(text, start, wrapWidth);
            if (draw) {
                int y = top + lines * this.spacing;
                if (y + this.lineHeight > bottom) {
                    break;
                }
                this.drawText(text.substring(start, end), left, y);
            }
            lines++;
            start = end + 1;
        }
        return lines * this.spacing;
    }
}

package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws images, text and boxes anchored to the edges of one screen area.
 *
 * An align value holds, in its high 12 bits, a position nibble (repeated) and in its low 12 bits
 * a size nibble (repeated); setAnchor's mask tells which of the repeats is read.
 * Position nibble: 1 LEFT, 2 RIGHT (both: centre), 4 TOP, 8 BOTTOM (both: middle); x and y are
 * measured inward from the anchored edge (from the centre for a centred axis); no bit means LEFT/TOP.
 * Size nibble (boxes and wrapped text): 2 = width is a margin (area width - 2 * w), else a width;
 * 8 = height is a margin (area height - 2 * h), else a height.
 * The colour is set by the caller.
 */
public final class AnchoredGraphics {

    private static Graphics graphics;
    private static int areaWidth;
    private static int areaHeight;
    private static int anchorShift = 0;

    public static final void init(Graphics g, int width, int height) {
        graphics = g;
        areaWidth = width;
        areaHeight = height;
    }

    public static final void setAnchor(int mask) {
        anchorShift = 0;
        while (anchorShift < 8 && ((mask >> (12 + anchorShift)) & 0xF) == 0) {
            anchorShift += 4;
        }
    }

    private static int position(int align) {
        return (align >> (12 + anchorShift)) & 0xF;
    }

    private static int size(int align) {
        return (align >> anchorShift) & 0xF;
    }

    private static int left(int x, int width, int position) {
        switch (position & 3) {
            case 2:
                return areaWidth - x - width;
            case 3:
                return ((areaWidth - width) >> 1) + x;
            default:
                return x;
        }
    }

    private static int top(int y, int height, int position) {
        switch (position & 12) {
            case 8:
                return areaHeight - y - height;
            case 12:
                return ((areaHeight - height) >> 1) + y;
            default:
                return y;
        }
    }

    private static int width(int w, int size) {
        return (size & 3) == 2 ? areaWidth - (w << 1) : w;
    }

    private static int height(int h, int size) {
        return (size & 12) == 8 ? areaHeight - (h << 1) : h;
    }

    public static final void drawImageAligned(Image image, int x, int y, int align) {
        int p = position(align);
        graphics.drawImage(image, left(x, image.getWidth(), p), top(y, image.getHeight(), p), Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws with the Graphics' own font and colour.
     */
    public static final void drawStringAligned(String text, int x, int y, int align) {
        int p = position(align);
        Font font = graphics.getFont();
        graphics.drawString(text, left(x, font.stringWidth(text), p), top(y, font.getHeight(), p), Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws with the TextRenderer's current font.
     */
    public static final void drawAlignedText(String text, int x, int y, int align) {
        int p = position(align);
        TextRenderer.drawText(text, left(x, TextRenderer.getTextWidth(text), p), top(y, TextRenderer.getLineHeight(), p));
    }

    public static final void fillRectAligned(int x, int y, int w, int h, int align) {
        int p = position(align);
        w = width(w, size(align));
        h = height(h, size(align));
        graphics.fillRect(left(x, w, p), top(y, h, p), w, h);
    }

    public static final void drawRectAligned(int x, int y, int w, int h, int align) {
        int p = position(align);
        w = width(w, size(align));
        h = height(h, size(align));
        graphics.drawRect(left(x, w, p), top(y, h, p), w, h);
    }

    public static final void fillRoundRectAligned(int x, int y, int w, int h, int arcWidth, int arcHeight, int align) {
        int p = position(align);
        w = width(w, size(align));
        h = height(h, size(align));
        graphics.fillRoundRect(left(x, w, p), top(y, h, p), w, h, arcWidth, arcHeight);
    }

    public static final void drawRoundRectAligned(int x, int y, int w, int h, int arcWidth, int arcHeight, int align) {
        int p = position(align);
        w = width(w, size(align));
        h = height(h, size(align));
        graphics.drawRoundRect(left(x, w, p), top(y, h, p), w, h, arcWidth, arcHeight);
    }

    /**
     * The end of the line that starts at start: the longest run of whole words that fits wrapWidth in
     * TextRenderer's current font (at least one word), or the next line break.
     */
    static final int lineEnd(String text, int start, int wrapWidth) {
        int length = text.length();
        int end = -1;
        int pos = start;
        while (true) {
            int brk = pos;
            while (brk < length && text.charAt(brk) != ' ' && text.charAt(brk) != '\n') {
                brk++;
            }
            if (end != -1 && TextRenderer.getTextWidth(text.substring(start, brk)) > wrapWidth) {
                return end;
            }
            end = brk;
            if (brk >= length || text.charAt(brk) == '\n') {
                return end;
            }
            pos = brk + 1;
        }
    }

    /**
     * Word-wraps text (TextRenderer's current font) into the width given by margin and the size
     * nibble, each line aligned on its own, lines lineHeight apart, the block textHeight high.
     * Returns the height of the wrapped text; with textHeight 0 it only measures.
     */
    public static final int drawWrappedText(String text, int x, int y, int margin, int textHeight, int lineHeight,
            int unused, boolean unusedFlag, int align) {
        int p = position(align);
        int wrapWidth = width(margin, size(align));
        int blockTop = top(y, textHeight, p);
        int lines = 0;
        int length = text.length();
        int start = 0;
        while (start < length) {
            int end = lineEnd(text, start, wrapWidth);
            if (textHeight > 0) {
                String line = text.substring(start, end);
                TextRenderer.drawText(line, left(x, TextRenderer.getTextWidth(line), p), blockTop + lines * lineHeight);
            }
            lines++;
            start = end + 1;
        }
        return lines * lineHeight;
    }
}

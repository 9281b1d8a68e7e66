/*
 * Holds a static list of TextFont objects and a selected index, and forwards drawing and measuring
 * calls to the selected font. setGraphics must be called before addFont, which does nothing while
 * graphics is null. Fonts are indexed in the order they were added. Calls that use the current
 * font throw before any font exists, because the array is still null.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextRenderer {

    private static TextFont[] fonts;
    private static Graphics graphics;
    private static int currentFont;

    public static final void setGraphics(Graphics gfx) {
	graphics = gfx;
    }

    public static final void addFont(String fontPath) {
	if (graphics != null) {
	    if (fonts == null) {
		fonts = new TextFont[1];
		fonts[0] = new TextFont(fontPath, graphics);
	    } else {
		// The array grows by one on each addition, so the new font's index equals the old length;
		// for example, a third font lands at index 2.
		TextFont[] newFonts = new TextFont[fonts.length + 1];
		System.arraycopy(fonts, 0, newFonts, 0, fonts.length);
		newFonts[fonts.length] = new TextFont(fontPath, graphics);
		fonts = newFonts;
	    }
	}
    }

    /**
     * Out-of-range indices are ignored, which leaves the previous selection in place.
     */
    public static final void setFont(int fontIndex) {
	if (fontIndex >= 0 && fontIndex < fonts.length) {
	    currentFont = fontIndex;
	}
    }

    public static final void drawText(String text, int x, int y) {
	fonts[currentFont].drawText(text, x, y);
    }

    public static final void drawTextBox(String text, int boxLeft, int boxTop, int wrapWidth, int boxBottom) {
			fonts[currentFont].drawTextBox(text, boxLeft, boxTop, wrapWidth, boxBottom);
    }

    public static final int getTextWidth(String text) {
	return fonts[currentFont].getTextWidth(text);
    }

    public static final int measureText(String text, int startLeft, int wrapWidth) {
	return fonts[currentFont].measureText(text, startLeft, wrapWidth);
    }

    /**
     * Unlike the current-font methods, indexed getters return 0 for an invalid index instead of
     * throwing.
     */
    public static final int getTextWidthIn(String text, int fontIndex) {
	return fontIndex >= 0 && fontIndex < fonts.length ? fonts[fontIndex].getTextWidth(text) : 0;
    }

    public static final void setFontColor(int color, int fontIndex) {
	if (fontIndex >= 0 && fontIndex < fonts.length) {
	    fonts[fontIndex].fontColor = color;
	}
    }

    public static final int getFontSpacing(int fontIndex) {
	return fontIndex >= 0 && fontIndex < fonts.length ? fonts[fontIndex].spacing : 0;
    }

    public static final int getSpacing() {
	return fonts[currentFont].spacing;
    }

    public static final int getLineHeight() {
	return fonts[currentFont].lineHeight;
    }

    public static final void setFontSpacing(int spacing, int fontIndex) {
	if (fontIndex >= 0 && fontIndex < fonts.length) {
	    fonts[fontIndex].spacing = spacing;
	}
    }
}

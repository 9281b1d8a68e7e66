/*
 * Shows a message from a StringTable as word-wrapped text inside a filled, outlined box, one page
 * of lines at a time. enter builds the text from one or two table strings plus an optional suffix,
 * sizes the box when PagedMenu.mode is 0, wraps the text into the lines array and shrinks the box
 * to fit. tick draws the box, the visible page, a more-text arrow and an optional icon above the
 * top edge. scrollDown and scrollUp move the first visible line by a whole page. enter must run
 * before tick or scrolling, because lines, lineHeight and linesPerPage are only set there.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessageBox extends Widget {
	private StringTable source;
	/**
	 * Index into source; -1 makes enter use the text field instead of the table.
	 */
	public int textId;
	private String text;
	private String suffix;
	private Graphics graphics;
	public static Image arrowIcon;
	private int x;
	private int y;
	private int width;
	private int height;
	private int totalWidth;
	private int totalHeight;
	private int padding;
	private int topOffset;
	private int bottomMargin;
	private String[] lines;
	private int linesPerPage;
	/**
	 * Index of the first line drawn; it moves in steps of linesPerPage.
	 */
	private int scrollLine = 0;
	private int lineHeight;
	public Image icon;
	/**
	 * Second table string appended on its own line; -1 means none.
	 */
	private int secondTextId;

	public MessageBox(Graphics graphics, StringTable source, int textId, int padding, int topOffset, int bottomMargin, int totalWidth, int totalHeight) {
		this.graphics = graphics;
		this.source = source;
		this.textId = textId;
		this.x = 0;
		this.y = 0;
		this.width = 0;
		this.height = 0;
		this.padding = padding;
		this.topOffset = topOffset;
		this.bottomMargin = bottomMargin;
		this.totalWidth = totalWidth;
		this.totalHeight = totalHeight;
		this.text = null;
		this.suffix = null;
		this.secondTextId = -1;
	}

	public MessageBox(Graphics graphics, StringTable source, int textId, String suffix, int padding, int topOffset, int bottomMargin, int totalWidth, int totalHeight) {
		this.graphics = graphics;
		this.source = source;
		this.textId = textId;
		this.x = 0;
		this.y = 0;
		this.width = 0;
		this.height = 0;
		this.padding = padding;
		this.topOffset = topOffset;
		this.bottomMargin = bottomMargin;
		this.totalWidth = totalWidth;
		this.totalHeight = totalHeight;
		this.text = null;
		this.suffix = suffix;
		this.secondTextId = -1;
	}

	public MessageBox(Graphics graphics, StringTable source, int textId, int secondTextId, int padding, int topOffset, int bottomMargin, int totalWidth, int totalHeight) {
		this.graphics = graphics;
		this.source = source;
		this.textId = textId;
		this.x = 0;
		this.y = 0;
		this.width = 0;
		this.height = 0;
		this.padding = padding;
		this.topOffset = topOffset;
		this.bottomMargin = bottomMargin;
		this.totalWidth = totalWidth;
		this.totalHeight = totalHeight;
		this.text = null;
		this.suffix = suffix;
		this.secondTextId = secondTextId;
	}

	public final void enter(FocusManager focusManager) {
		this.lineHeight = TextRenderer.getSpacing();
		String text = this.text;
		if (this.textId != -1) {
			text = this.source.getString(this.textId);
			if (this.secondTextId != -1) {
				text = text + "\n" + this.source.getString(this.secondTextId);
			}
			if (this.suffix != null) {
				text = text + this.suffix;
			}
		}
		// First pass only counts line breaks so that lines can be sized exactly. A break comes at
		// each '\n' or '\r', or when the text since the line start is wider than areaWidth - 20. A
		// width break falls after the last space seen in the line, or, with no space, hard one
		// character back.
		int lastBreak = 0;
		int measureStart = 0;
		int lineCount = 0;
		int areaWidth = 0;
		int areaHeight = 0;
		switch (PagedMenu.mode) {
			case 0:
				this.width = (this.totalWidth - (this.padding << 1));
				this.height = (this.totalHeight - this.topOffset - this.bottomMargin);
				this.x = this.padding;
				this.y = this.topOffset;
				areaWidth = this.width;
				areaHeight = this.height;
				break;
		}
		for (int idx = 0; idx < text.length(); idx++) {
			if ((text.charAt(idx) == '\n') || (text.charAt(idx) == '\r')) {
				lineCount++;
				measureStart = idx + 1;
				lastBreak = idx + 1;
			} else {
				if (TextRenderer.getTextWidth(text.substring(measureStart, idx)) > areaWidth - 20) {
					lineCount++;
					if (measureStart < lastBreak) {
						measureStart = lastBreak + 1;
					} else {
						measureStart = lastBreak = idx - 1;
					}
				}
				if (text.charAt(idx) == ' ') {
					lastBreak = idx;
				}
			}
		}
		// The fill pass must apply exactly the same rules as the counting pass, since lines holds
		// lineCount + 1 entries. For example, "ab\ncd" counts one break and gives "ab" and "cd".
		this.lines = new String[lineCount + 1];
		int lastSpace = 0;
		int lineStart = 0;
		int lineIndex = 0;
		for (int pos = 0; pos < text.length(); pos++) {
			if ((text.charAt(pos) == '\n') || (text.charAt(pos) == '\r')) {
				this.lines[(lineIndex++)] = text.substring(lineStart, pos);
				lineStart = pos + 1;
				lastSpace = pos + 1;
			} else {
				if (TextRenderer.getTextWidth(text.substring(lineStart, pos)) > areaWidth - 20) {
					// A space lies inside the current line, so the line ends at it and the next
					// line starts just past it.
					if (lineStart < lastSpace) {
						this.lines[(lineIndex++)] = text.substring(lineStart, lastSpace);
						lineStart = lastSpace + 1;
					} else {
						this.lines[(lineIndex++)] = text.substring(lineStart, pos - 1);
						lineStart = lastSpace = pos - 1;
					}
				}
				if (text.charAt(pos) == ' ') {
					lastSpace = pos;
				}
			}
		}
		// Whatever follows the last break becomes the final line, which may be empty.
		this.lines[lineIndex] = text.substring(lineStart, text.length());
		if (this.lines == null) {
			System.out.println("Und plötzlich ist er leer, ABER: " + text);
		}
		// For example, areaHeight 200 and lineHeight 18 give (200 - 20) / 18 = 10 lines per page;
		// lineHeight must not be zero.
		this.linesPerPage = ((areaHeight - 20) / this.lineHeight);
		this.scrollLine = 0;
		int wantedHeight;
		// lineIndex is the last line's index, so three lines with lineHeight 18 want 2*18 + 2*18 +
		// 10 = 82 pixels. The box only ever shrinks here, never grows.
		if ((wantedHeight = lineIndex * this.lineHeight + 2 * this.lineHeight + 10) < this.height) {
			this.height = wantedHeight;
		}
		// The box registers itself as the focus listener before the base Widget entry runs.
		if (focusManager != null) {
			focusManager.listener = this;
		}
		super.enter(focusManager);
	}

	public final void tick() {
		this.graphics.setColor(2193556);
		this.graphics.fillRect(this.x, this.y, this.width, this.height);
		this.graphics.setColor(1528421);
		this.graphics.drawRect(this.x, this.y, this.width, this.height);
		int row = 0;
		TextRenderer.setFont(2);
		switch (PagedMenu.mode) {
			case 0:
				// Draws at most linesPerPage rows from scrollLine, stopping at the end of lines,
				// each row lineHeight below the last and starting 10 pixels inside the box.
				for (int line = this.scrollLine; (line < this.linesPerPage + this.scrollLine) && (line < this.lines.length); line++) {
					TextRenderer.drawText(this.lines[line], this.x + 10, this.y + row++ * this.lineHeight + 10);
				}
				// The arrow marks text longer than one page and sits 9 and 11 pixels in from the
				// bottom-right corner.
				if ((arrowIcon != null) && (this.lines != null) && (this.lines.length > this.linesPerPage)) {
					this.graphics.drawImage(arrowIcon, this.width + this.x - 9, this.height + this.y - 11, 0);
				}
				break;
		}
		if (this.icon != null) {
			// Centres the icon horizontally; its bottom edge lies 10 pixels below the box's top
			// edge.
			this.graphics.drawImage(this.icon, this.x + (this.width >> 1) - (this.icon.getWidth() >> 1), this.y - this.icon.getHeight() + 10, 0);
		}
		super.tick();
	}

	public final int getHeight() {
		return this.height;
	}

	public final int getWidth() {
		return this.width;
	}

	public final int getX() {
		return this.x;
	}

	public final int getY() {
		return this.y;
	}

	public final boolean isEnabled() {
		return true;
	}

	public final void setX(int x) {
		this.x = x;
	}

	public final void setY(int y) {
		this.y = y;
	}

	public final void scrollDown() {
		if (this.scrollLine < this.lines.length - this.linesPerPage) {
			this.scrollLine += this.linesPerPage;
		}
	}

	public final void scrollUp() {
		this.scrollLine -= this.linesPerPage;
		if (this.scrollLine < 0) {
			this.scrollLine = 0;
		}
	}
}

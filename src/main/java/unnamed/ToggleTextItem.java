package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An item whose text toggles between two strings of a string table each time it is refreshed.
 */
public final class ToggleTextItem extends Control {

    private StringTable strings;
    private int onIndex;
    private int offIndex;
    private String label;
    private int currentIndex;

    private int  x;
    private int  y;
    private int  width;
    private int  height;

    /**
     * Create a toggle item that switches between the strings at onIndex and offIndex.
     *
     * @param strings
     * @param onIndex
     * @param offIndex
     * @param graphics
     * @param owner
     */
    public ToggleTextItem(StringTable strings, int onIndex, int offIndex, Graphics graphics, MenuAction owner) {
        
        super(owner);
        this.strings = strings;
        this.onIndex = onIndex;
        // The item starts on the onIndex string.
        this.currentIndex = onIndex;
        this.offIndex = offIndex;
    }


    public final void tick() {
        
        if (super.focused) {
            TextRenderer.setFont(1);

        } else if (super.owner.isActive()) {
            TextRenderer.setFont(0);

        } else {
            // Focus takes precedence. Font 2 is used only when the item is unfocused and the owner
            // is inactive.
            TextRenderer.setFont(2);
        }

        //draw the label
        switch (PagedMenu.mode) {
            case 0:
                TextRenderer.drawText(label, x, y);
                break;
        }

        super.tick();
    }

    /**
     * Toggle the state.
     */
    public final void trigger() {
        // The superclass trigger runs before the state flips.
        super.trigger();

        // Any index other than onIndex flips back to onIndex. If both indices are equal, the text
        // never changes.
        if (currentIndex == this.onIndex) {
            currentIndex = offIndex;
        } else {
            currentIndex = onIndex;
        }

        // Width is recomputed only in enter, so a toggled label keeps the previous width until the
        // next enter.
        this.label = strings.getString(currentIndex);


        //convert label to upper cases.
        label = label.toUpperCase();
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

    public final void setX(int x) {
        this.x = x;
    }

    public final void setY(int y) {
        this.y = y;
    }

    public final void enter(FocusManager parent) {

        // Reads currentIndex, so the toggled state survives re-entering.
        this.label = strings.getString(currentIndex);

        //convert label to upper cases.
        label = label.toUpperCase();

        //set label width
        width = TextRenderer.getTextWidthIn(label, 0);
        height = TextRenderer.getFontSpacing(0);

        super.enter(parent);
    }
}

/*
 * Draws a menu panel anchored at baseY and animates its child widgets in and out, advancing one
 * step per tick call. enter sizes the panel from its enabled children, calls lock on the
 * FocusManager and starts the opening sequence. tick then drives a state machine through opening,
 * slide-in, idle, slide-out and closing, positioning and ticking the children at each step. exit
 * starts the slide-out, and the last state calls unlock on the FocusManager. Decoration images
 * come from SlidePanel statics, and up to two ImageSprite slots are ticked after everything else.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedMenu extends Widget {

    /**
     * Top of the panel, set to baseY minus height by enter; tick copies it into currentY for the
     * bar and uses it for the status image.
     */
    private int startY;
    /**
     * Holds one of the STATE_ constants. It starts at STATE_WAIT, so a menu ticked before enter
     * only ticks its children in the state step.
     */
    private byte state;
    /**
     * Its meaning changes with the state: it is a pixel displacement during the slide steps and a
     * frame countdown in STATE_CLOSED_WAIT.
     */
    private int offset;
    private int maxHeight;
    private int maxWidth;
    /**
     * Frame counter whose meaning depends on the state, such as the two-tick delay set by enter or
     * the five-tick hold in STATE_DRAW_CLOSING.
     */
    private int timer;

    private int targetY;
    private int currentY;

    private int width;
    private int height;
    private int x;
    private int y;

    private Graphics graphics;
    private FocusManager callback;

    private final static int STATE_IDLE = 0;
    private final static int STATE_OPENING = 1;
    private final static int STATE_FOCUS_WAIT = 2;
    private final static int STATE_OPEN_BAR = 3;
    private final static int STATE_WAIT = 4;
    private final static int STATE_CLOSING = 5;
    private final static int STATE_DRAW_CLOSING = 6;
    private final static int STATE_CLOSED = 7;
    private final static int STATE_CLOSED_WAIT = 8;

    /**
     * Static, so the status image chosen by one menu is shared by every AnimatedMenu until another
     * one changes it.
     */
    private static Image currentImage = null;
    /**
     * Two slots filled in turn by addSlot; a third add overwrites slot 0.
     */
    private ImageSprite[] slots = new ImageSprite[2];
    private int slotIndex;
    private int centerX;
    private int baseY;

    /**
     * height starts as the full screen height and is replaced by the children's total only in
     * enter. centerX is computed only when PagedMenu.mode is 0; otherwise it stays 0, so x is 0 as
     * well.
     */
    public AnimatedMenu(int bottomY, int screenWidth, int screenHeight, Graphics gc) {
        maxWidth = screenWidth;
        width = screenWidth;
        maxHeight = screenHeight;
        height = screenHeight;
        baseY = bottomY;
        switch (PagedMenu.mode) {
            case 0:
                centerX = (screenWidth - SlidePanel.panelWidth) >> 1;
                break;
        }
        x = centerX;
        y = screenHeight - bottomY;
        graphics = gc;
        callback = null;
        state = STATE_WAIT;
        slotIndex = 0;
    }

    /**
     * Writes into the next slot and wraps slotIndex. Adding A, B and C leaves C in slot 0 and B in
     * slot 1.
     */
    public final void addSlot(ImageSprite slot) {
        slots[slotIndex] = slot;
        slotIndex++;
        if (slotIndex >= slots.length) {
            slotIndex = 0;
        }
    }

    private void syncPosition() {
        currentY = startY;
    }

    /**
     * Draws the frame decorations, advances the animation by one step, then draws the status
     * image, the overlay and the slots on top. The overlay therefore covers any children drawn in
     * this call.
     */
    public final void tick() {
        syncPosition();
        if (SlidePanel.barImage != null) {
            AnchoredGraphics.drawImageAligned(SlidePanel.barImage, 0, currentY + height - 26 - 4, 12300288);
        }
        graphics.setColor(0xFF0000);
        if (state == STATE_WAIT) {
            graphics.setColor(0x00FF00);
        }
        
        // side lines and arrows
        AnchoredGraphics.fillRectAligned(-ImageUtil.scaleXOf(46), currentY + height + 6 + 1 - 4, ImageUtil.scaleXOf(6), 1, 0x00BBB555);
        AnchoredGraphics.fillRectAligned(+ImageUtil.scaleXOf(48), currentY + height + 6 + 1 - 4, ImageUtil.scaleXOf(6), 1, 0x00BBB555);
        AnchoredGraphics.drawImageAligned(SlidePanel.arrowImages[0], -ImageUtil.scaleXOf(46), currentY + height + 6 + 1 - 4 - (SlidePanel.arrowImages[0].getHeight() >> 1), 12300288);
        AnchoredGraphics.drawImageAligned(SlidePanel.arrowImages[4], +ImageUtil.scaleXOf(46), currentY + height + 6 + 1 - 4 - (SlidePanel.arrowImages[4].getHeight() >> 1), 12300288);

        switch (state) {
            case STATE_IDLE:
                break;
            // Counts down the timer set by enter. It starts at 2, and the tick inside enter uses
            // one of those. It then seeds offset with height plus 10, because targetY - startY
            // equals height.
            case STATE_OPENING:
                timer--;
                currentImage = SlidePanel.alertImage;
                if (timer <= 0) {
                    state = STATE_FOCUS_WAIT;
                    timer = 10;
                    offset = (targetY - startY) + timer;
                }
                break;
            // Halves offset on each tick while timer counts from 10 down to 0, so this state lasts
            // eleven ticks before the slide-in starts from a full panel height.
            case STATE_FOCUS_WAIT:
                offset >>= 1;
                if (timer == 0) {
                    state = STATE_OPEN_BAR;
                    offset = height;
                } else {
                    timer--;
                }
                break;
            case STATE_OPEN_BAR:
                // Lays out the enabled children in a column, with i counting only enabled children
                // from 1. Child i is lifted by i*offset, so lower rows trail further behind.
                // offset halves each tick, for example 64, 32, ..., 1, 0. The tick that draws at
                // offset 0 places the children at rest and switches to STATE_WAIT.
                int i = 1;
                Widget item = firstChild;
                switch (PagedMenu.mode) {
                    case 0:
                        while (item != null) {
                            if (item.isEnabled()) {
                                // Resting row: the first row sits at maxHeight - baseY - height +
                                // 4, and each following enabled row sits one child height lower.
                                int itemY = maxHeight - baseY + (i - 1) * item.getHeight() - height + 4;
                                item.setX(x - (item.getWidth() >> 1) + (SlidePanel.panelWidth >> 1));
                                item.setY(itemY - (i * offset));
                                item.tick();
                                i++;
                            }
                            item = item.next;
                        }
                        break;
                }
                if (offset == 0) {
                    state = STATE_WAIT;
                } else {
                    offset >>= 1;
                }
                break;
            case STATE_WAIT:
                // Children keep their last positions and are only ticked.
                item = firstChild;
                while (item != null) {
                    if (item.isEnabled()) {
                        i = 0;
                        item.tick();
                    }
                    item = item.next;
                }
                break;
            case STATE_CLOSING:
                // Uses the same layout as the opening, but offset doubles from the 1 set by exit.
                // With a height of 100 it goes 1, 2, ..., 64, 128 and switches state after drawing
                // at 128. A start value of 0 would never grow.
                i = 1;
                item = firstChild;
                switch (PagedMenu.mode) {
                    case 0:
                        while (item != null) {
                            if (item.isEnabled()) {
                                int itemY = maxHeight - baseY + (i - 1) * item.getHeight() - height + 4;
                                item.setX(x - (item.getWidth() >> 1) + (SlidePanel.panelWidth >> 1));
                                item.setY(itemY - (i * offset));
                                item.tick();
                                i++;
                            }
                            item = item.next;
                        }
                        break;
                }
                if (offset >= height) {
                    state = STATE_DRAW_CLOSING;
                    timer = 0;
                    offset = targetY - startY;
                } else {
                    offset <<= 1;
                }
                break;
            case STATE_DRAW_CLOSING:
                // While offset still equals the full distance, timer climbs to 5 as a hold. After
                // that, offset halves and timer falls by one on each tick. The state ends only
                // when both reach 0.
                if (timer < 5 && offset == (targetY - startY)) {
                    timer++;
                } else {
                    offset >>= 1;
                    if (timer != 0) {
                        timer--;
                    }
                }
                if (offset == 0 && timer == 0) {
                    state = STATE_CLOSED;
                    timer = 2;
                }
                break;
            case STATE_CLOSED:
                // Waits two ticks, restores the active image and starts a ten-tick countdown in
                // offset.
                timer--;
                if (timer <= 0) {
                    currentImage = SlidePanel.activeImage;
                    state = STATE_CLOSED_WAIT;
                    offset = 10;
                }
                break;
            case STATE_CLOSED_WAIT:
                // Once offset reaches 0, unlock is called on every following tick, because the
                // state stays the same. callback comes from enter.
                if (offset <= 0) {
                    state = STATE_CLOSED_WAIT;
                    callback.unlock();
                } else {
                    offset--;
                }
                break;
        }
        if (currentImage != null) {
            AnchoredGraphics.drawImageAligned(currentImage, 0, startY + height - 4 - 2, 12300288);
        }
        if (SlidePanel.overlayImage != null) {
            AnchoredGraphics.drawImageAligned(SlidePanel.overlayImage, 0, 0, 12300288);
        }
        if (slots[0] != null) slots[0].tick();
        if (slots[1] != null) slots[1].tick();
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

    public final boolean isEnabled() {
        return true;
    }

    /**
     * Passes exit on to the enabled children and starts the slide-out. offset must be 1 here
     * because STATE_CLOSING grows it by doubling.
     */
    public final void exit(FocusManager callback) {
        Widget item = firstChild;
        while (item != null) {
            if (item.isEnabled()) {
                item.exit(callback);
            }
            item = item.next;
        }
        offset = 1;
        state = STATE_CLOSING;

    }

    /**
     * Must run before the menu can close, since it stores the callback that the last state
     * unlocks. The panel height becomes the summed heights of the enabled children plus the
     * overlay image height, so SlidePanel.overlayImage must already be loaded. After calling lock
     * it calls tick once, which spends one of the two opening ticks.
     */
    public final void enter(FocusManager callback) {
        this.callback = callback;
        switch (PagedMenu.mode) {
            case 0:
                centerX = (maxWidth - SlidePanel.panelWidth) >> 1;
                break;
        }
        int totalHeight = 0;

        Widget item = firstChild;
        while (item != null) {
            if (item.isEnabled()) {
                item.enter(callback);
                totalHeight += item.getHeight();
            }
            item = item.next;
        }
        totalHeight += SlidePanel.overlayImage.getHeight();
        
        height = totalHeight;
        startY = baseY - height;
        targetY = baseY;
        offset = height - baseY;
        timer = 2;
        currentImage = SlidePanel.activeImage;
        state = STATE_OPENING;
        syncPosition();
        this.callback.lock();
        tick();
    }
}

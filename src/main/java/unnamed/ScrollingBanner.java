/*
 * Draws a banner strip, either at the top of the screen with its images rotated 180 degrees or at
 * the bottom, whose text slides in and out through a small per-frame state machine. prepare() must
 * run before paint(): it resolves and upper-cases the text, measures it, builds the images from
 * SlidePanel and starts the showing animation. Each paint() call measures elapsed time, derives
 * currentY from entering, phase, offset and pause in updateY(), draws the frame, text, arrows and
 * sliding image, and then advances one step in stepAnimation(). showText(), hideText(), setText()
 * and startExit() jump the state machine to a fixed point, and dispose() drops the images.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ScrollingBanner {
    private String text;
    private StringTable source = null;
    /**
     * Either 1 or -1; multiplies offset to choose which side the text is shifted toward, and is
     * negated when pending text is swapped in.
     */
    private byte direction;
    private Graphics graphics;
    /**
     * Halved or doubled on each step; updateY uses it as a vertical slide distance and paint as
     * the text's horizontal shift.
     */
    private int offset;

    /**
     * String index into source, or -1 to keep text as set.
     */
    private int sourceIndex = -1;
    /**
     * Takes the values 0, 1 or 2; what each means depends on entering, as stepAnimation shows.
     */
    private byte phase;
    private boolean entering;
    private int currentY;
    private int startY;
    private int endY;
    private int textHeight;
    private int baseY;
    private boolean pendingChange;
    /**
     * Frame counter that holds off phase changes; it counts down in most phases and counts up at
     * the start of leaving phase 0.
     */
    private int pause;
    private long elapsedMs;
    private long accumulatedMs;
    /**
     * How far the sliding image has moved, in steps of 3 pixels.
     */
    private int scrollOffset;
    private long prevTime;
    private int imageY;
    private Image restingImage;
    private Image currentImage;
    private boolean atTop;
    private boolean initialized;
    /**
     * Static, so every banner shares the bar image width and the derived bannerWidth.
     */
    private static int panelWidth;
    private static int bannerWidth;
    private String pendingText;
    private Image overlayImage;
    private long lastTime;

    /**
     * Leaves initialized false, so paint() only prints an error until prepare() has run.
     */
    private void initialize(Graphics bufferGraphics, boolean atTop) {
        this.graphics = bufferGraphics;
        this.atTop = atTop;
        this.textHeight = 0;
        this.baseY = 13;
        this.entering = true;
        this.pendingChange = false;
        this.direction = 1;
        this.initialized = false;
        this.elapsedMs = 0L;
        this.accumulatedMs = 0L;
        this.prevTime = System.currentTimeMillis();
        this.lastTime = this.prevTime;
    }

    public ScrollingBanner(String text, Graphics graphics, boolean atTop) {
        this.initialize(graphics, atTop);
        this.text = text;
    }

    public final void prepare() {
        if (this.sourceIndex != -1) {
            this.text = this.source.getString(this.sourceIndex);
        }

        this.text = this.text.toUpperCase();
        TextRenderer.getTextWidthIn(text, 0);
        this.textHeight = TextRenderer.getFontSpacing(0);

        // Adds 5 pixels of padding to the font's line spacing.
        this.textHeight += 5;
        if (SlidePanel.barImage != null) {
            panelWidth = SlidePanel.barImage.getWidth();
        }

        bannerWidth = panelWidth - (ImageUtil.scaleXOf(10));
        if (this.atTop) {
            this.overlayImage = Image.createImage(SlidePanel.overlayImage, 0, 0, SlidePanel.overlayImage.getWidth(), SlidePanel.overlayImage.getHeight(), Sprite.TRANS_ROT180);
        } else {
            this.overlayImage = SlidePanel.overlayImage;
        }

        if (this.atTop) {
            this.restingImage = Image.createImage(SlidePanel.activeImage, 0, 0, SlidePanel.activeImage.getWidth(), SlidePanel.activeImage.getHeight(), Sprite.TRANS_ROT180);
            this.slidingImage = Image.createImage(SlidePanel.alertImage, 0, 0, SlidePanel.alertImage.getWidth(), SlidePanel.alertImage.getHeight(), Sprite.TRANS_ROT180);
        } else {
            this.restingImage = SlidePanel.activeImage;
            this.slidingImage = SlidePanel.alertImage;
        }

        if (this.atTop) {
            this.frameImage = Image.createImage(SlidePanel.barImage, 0, 0, SlidePanel.barImage.getWidth(), SlidePanel.barImage.getHeight(), Sprite.TRANS_ROT180);
        } else {
            this.frameImage = SlidePanel.barImage;
        }

        // Example: an overlay 40 high and textHeight 20 give imageY 40 - 26 + 20 + 2 = 36.
        this.imageY = SlidePanel.overlayImage.getHeight() - 26 + this.textHeight + 2;
        // The text travels from one text height above baseY down to baseY: with textHeight 20,
        // startY is -7 and endY is 13.
        this.startY = this.baseY - this.textHeight;
        this.endY = this.baseY;
        this.showText();
        this.updateY();
        initialized = true;
        // paint() must come after initialized is set; otherwise it would only print the error
        // message.
        this.paint();
        System.gc();

    }

    /**
     * Restarts the entering animation from phase 0. Example: with startY -7 and endY 13, offset
     * becomes 13 - (-7) + 2 = 22.
     */
    public final void showText() {
        this.entering = true;
        this.phase = 0;
        this.pause = 2;
        this.offset = this.endY - this.startY + this.pause;
        this.scrollOffset = 0;
        this.currentImage = this.restingImage;
        this.pendingChange = false;
    }

    /**
     * Begins leaving from phase 2 with offset 1, which stepAnimation doubles until it reaches 80.
     */
    public final void hideText() {
        this.entering = false;
        this.offset = 1;
        this.phase = 2;
        this.pendingChange = false;
    }

    public final boolean isFullyShown() {
        // The entering animation has settled in phase 2 with its pause used up.
        if (this.entering && this.phase == 2 && this.pause == 0) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isFullyHidden() {
        // The leaving animation has reached phase 1 with its pause used up.
        if (!this.entering && this.phase == 1 && this.pause == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Entering phase 1 sets y = endY - offset + pause, so y climbs toward endY as offset halves
     * and pause counts down. Example: endY 13, offset 22 and pause 10 give 1; after one step,
     * offset 11 and pause 9 give 11.
     */
    private void updateY() {
        if (this.entering) {
            switch (this.phase) {
            case 0:
                this.currentY = this.startY;
                return;
            case 1:
                this.currentY = this.endY - this.offset + this.pause;
                return;
            default:
                this.currentY = this.endY;
                return;
            }
        } else {
            switch (this.phase) {
            case 0:
                this.currentY = this.startY + this.offset + this.pause;
                return;
            case 1:
                this.currentY = this.startY;
                return;
            default:
                this.currentY = this.endY;
                return;
            }
        }
    }

    /**
     * Entering: phase 0 waits out pause, then slides the image 3 pixels per step; phase 1 halves
     * offset while pause counts down from 10; phase 2 keeps halving offset as a horizontal text
     * shift that starts at 80. Leaving runs roughly in reverse.
     */
    private void stepAnimation() {
        if (this.entering) {
            switch (this.phase) {
            case 0:
                --this.pause;
                this.currentImage = this.slidingImage;
                if (this.pause <= 0) {
                    this.pause = 0;
                    this.scrollOffset += 3;
                    // Example: an image 30 high needs scrollOffset above 35, which takes 12 steps
                    // of 3 (reaching 36).
                    if (this.scrollOffset > this.currentImage.getHeight() + 5) {
                        this.phase = 1;
                        this.pause = 10;
                    }
                }
                break;
            case 1:
                this.offset >>= 1;
                if (this.pause != 0) {
                    this.pause--;
                    break;
                }

                this.phase = 2;
                // Offset 80 becomes the text's horizontal shift, halved each step: 80, 40, 20, 10,
                // 5, 2, 1, 0.
                this.offset = 80;
                break;
            case 2:
                this.offset >>= 1;
            }
        } else {
            switch (this.phase) {
            case 0:
                // While offset still equals the full distance, pause counts up to 5 as a hold.
                // After that, offset halves and pause counts back down.
                if (this.pause < 5 && this.offset == this.endY - this.startY) {
                    ++this.pause;
                } else {
                    this.offset >>= 1;
                    if (this.pause != 0) {
                        this.pause--;
                    }
                }

                // Once both reach zero, phase 1 slides the image back by 3 pixels per step, then
                // waits out a pause of 2 before showing the resting image.
                if (this.offset == 0 && this.pause == 0) {
                    this.phase = 1;
                    this.pause = 2;
                    return;
                }
                break;
            case 1:
                this.scrollOffset -= 3;
                if (this.scrollOffset <= 0) {
                    this.scrollOffset = 0;
                    --this.pause;
                    if (this.pause <= 0) {
                        this.pause = 0;
                        this.currentImage = this.restingImage;
                    }
                }
                break;
            case 2:
                // Doubling from 1 reaches 128 after seven steps. At 80 or more, either pending
                // text enters at phase 2 with offset 80 and direction negated, or the leave
                // continues into phase 0 with the full vertical distance.
                this.offset <<= 1;
                if (this.offset >= 80) {
                    if (this.pendingChange) {
                        this.text = this.pendingText;
                        this.phase = 2;
                        this.entering = true;
                        this.offset = 80;
                        this.direction = (byte) (this.direction * -1);
                        return;
                    }

                    this.phase = 0;
                    this.offset = this.endY - this.startY;
                }
            }
        }
    }

    public final void paint() {
        if (!this.initialized) {
            System.out.println("Error: needs to be initialized:" + this.toString());
        } else {
            this.prevTime = this.lastTime;
            this.lastTime = System.currentTimeMillis();
            // Elapsed time since the previous paint accumulates in accumulatedMs, which drives the
            // arrow animation.
            this.elapsedMs = this.lastTime - this.prevTime;
            this.accumulatedMs += this.elapsedMs;

            this.updateY();
            this.graphics.setColor(2193556);
            AnchoredGraphics.fillRoundRectAligned(0, ((this.currentY - 40) - 2), bannerWidth, this.textHeight + 40 + 6, 2, 2, (this.atTop ? 4472832 : 8945664) | 0x333000 | 0x444 | 0x111);
            this.graphics.setColor(1528421);
            AnchoredGraphics.drawRoundRectAligned(0, ((this.currentY - 40) - 2), bannerWidth, this.textHeight + 40 + 6, 2, 2, (this.atTop ? 4472832 : 8945664) | 0x333000 | 0x444 | 0x111);
            this.graphics.setColor(2192012);
            AnchoredGraphics.drawRoundRectAligned(0, ((this.currentY - 40) - 2), bannerWidth - 2, this.textHeight + 40 + 6, 2, 2, (this.atTop ? 4472832 : 8945664) | 0x333000 | 0x444 | 0x111);

            // The text and its highlight are drawn only in phase 2, shifted sideways by offset
            // times direction.
            if (this.phase == 2) {
                int rowY = this.imageY;
                if (SlidePanel.highlightImage != null) {
                    AnchoredGraphics.drawImageAligned(SlidePanel.highlightImage, 0, rowY - 2, (this.atTop ? 4472832 : 8945664) | 0x333000);
                } else {
                    this.graphics.setColor(1044735);
                    AnchoredGraphics.fillRoundRectAligned(0, rowY, bannerWidth - 2, this.textHeight - 5, 3, 3, (this.atTop ? 4472832 : 8945664) | 0x333000 | 0x444 | 0x111);
                }
                TextRenderer.setFont(1);
                rowY = this.atTop ? rowY : rowY - 1;
                AnchoredGraphics.drawAlignedText(this.text, this.offset * this.direction, rowY - 4, 0x333000 | (this.atTop ? 4472832 : 8945664));
            }
            if (this.frameImage != null) {
                AnchoredGraphics.drawImageAligned(this.frameImage, 0, this.currentY + this.textHeight - 26 - 4, (this.atTop ? 4472832 : 8945664) | 0x333000);
            }
            // Only the bottom banner draws the side markers and arrows; a different colour is set
            // once the text has settled (offset 0 in phase 2).
            if (!this.atTop) {
                this.graphics.setColor(16711680);
                if (this.offset == 0 && this.phase == 2) {
                    this.graphics.setColor(16756482);
                }
                AnchoredGraphics.fillRectAligned(-ImageUtil.scaleXOf(46), this.currentY + this.textHeight + 6 + 1 - 4, ImageUtil.scaleXOf(6), 1, 12301653);
                AnchoredGraphics.fillRectAligned(ImageUtil.scaleXOf(48), this.currentY + this.textHeight + 6 + 1 - 4, ImageUtil.scaleXOf(6), 1, 12301653);
                // The frame advances every 250 ms through 0 to 3: for example, 600 ms gives frame
                // 2, and 1000 ms wraps to 0 and resets the counter. The left arrow uses frames 0
                // to 3 and the right arrow frames 4 to 7.
                int arrowFrame = (int) this.accumulatedMs / 250;
                if (!this.entering) {
                    arrowFrame = 0;
                }
                if (arrowFrame >= 4) {
                    this.accumulatedMs = 0;
                    arrowFrame = 0;
                }
                AnchoredGraphics.drawImageAligned(SlidePanel.arrowImages[arrowFrame], -ImageUtil.scaleXOf(46), (this.currentY + this.textHeight + 6 + 1 - 4) - (SlidePanel.arrowImages[arrowFrame].getHeight() >> 1), 12300288);

                AnchoredGraphics.drawImageAligned(SlidePanel.arrowImages[arrowFrame + 4], ImageUtil.scaleXOf(46), (this.currentY + this.textHeight + 6 + 1 - 4) - (SlidePanel.arrowImages[arrowFrame + 4].getHeight() >> 1), 12300288);
            }
            if (this.currentImage != null) {
                // The sliding image is drawn only while it moves: in entering phase 0 and leaving
                // phase 1.
                if ((this.entering && this.phase == 0 || !this.entering && this.phase == 1)) {
                    AnchoredGraphics.drawImageAligned(this.currentImage, this.atTop ? -1 : 0, (this.currentY + this.textHeight - 4 - this.scrollOffset) - 2, (this.atTop ? 4472832 : 8945664) | 0x333000);
                }
            }
            if (this.overlayImage != null) {
                AnchoredGraphics.drawImageAligned(this.overlayImage, 0, 0, (this.atTop ? 4472832 : 8945664) | 0x111000);
            }

            // Steps after drawing, so each frame shows the state computed on the previous call.
            this.stepAnimation();
        }
    }

    /**
     * Starts leaving the current text from phase 2; the new text waits in pendingText until
     * stepAnimation swaps it in as offset reaches 80.
     */
    public final void setText(String text, boolean reversed) {
        this.sourceIndex = -1;
        this.pendingText = text;
        this.pendingChange = true;
        this.entering = false;
        this.phase = 2;
        this.offset = 1;
        this.direction = (byte) (reversed ? -1 : 1);
    }

    /**
     * Jumps to leaving phase 1 with scrollOffset and pause at 0, so isFullyHidden() is true at
     * once.
     */
    public final void startExit() {
        this.entering = false;
        this.offset = 0;
        this.currentImage = this.restingImage;
        this.phase = 1;
        this.scrollOffset = 0;
        this.pause = 0;
    }

    /**
     * Clears the images and strings; after this, paint() only prints the not-initialized message.
     */
    public final void dispose() {
        initialized = false;
        overlayImage = null;
        restingImage = null;
        slidingImage = null;
        frameImage = null;
        currentImage = null;
        source = null;
        text = null;
        pendingText = null;
    }

    /**
     * Bar image, rotated for the top banner, drawn at a position that follows currentY.
     */
    private Image frameImage;
    /**
     * Image taken into currentImage during entering phase 0; rotated for the top banner.
     */
    private Image slidingImage;
}

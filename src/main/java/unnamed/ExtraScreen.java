/*
 * Shows the Extras page: load() gets the glow bar, a copy of it turned by 180 degrees and a turned
 * back icon, then measures string 10 wrapped. runFrame() fills the background, draws both bars,
 * the heading (string 83), the wrapped text and the icon, and switches to screen 2 when key bit
 * 0x4000 is set. Nothing is drawn while paused, and release() drops the images until the next
 * load().
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The Extras page (string 83) of the title's Play menu; the left soft key goes back to the title.
 */
public final class ExtraScreen extends BaseScreen {

    private Image glowBar;
    private Image glowBarFlipped;
    private Image backIcon;
    private boolean loaded = false;
    private boolean paused = false;
    private int textHeight;

    public final void load() {
        try {
            this.glowBar = ImageUtil.loadScaledImage("/DorteNor/content/interface/menu/glow_balken.png", false);
            // copy of the glow bar rotated by 180 degrees
            this.glowBarFlipped = Image.createImage(this.glowBar, 0, 0, this.glowBar.getWidth(), this.glowBar.getHeight(), Sprite.TRANS_ROT180);
            Image softPlay = ImageUtil.loadEncryptedImage("/DorteNor/content/interface/soft_play.png");
            this.backIcon = Image.createImage(softPlay, 0, 0, softPlay.getWidth(), softPlay.getHeight(), Sprite.TRANS_ROT180);
        } catch (Exception e) {
            // A failed load leaves these images null, and runFrame() skips each null one.
            e.printStackTrace();
        }
        TextRenderer.setFont(0);
        // With a text height of 0 this only measures: the size nibble 6 makes the wrap width the
        // area width less twice scaleXOf(10), and the result is the number of lines times the
        // spacing.
        this.textHeight = AnchoredGraphics.drawWrappedText(GameData.strings.getString(10), 0, 0, ImageUtil.scaleXOf(10), 0, TextRenderer.getSpacing(), 0, false, 0xfff666);
        this.loaded = true;
    }

    public final void release() {
        this.glowBar = null;
        this.glowBarFlipped = null;
        this.backIcon = null;
        System.gc();
        this.loaded = false;
    }

    public final boolean isLoaded() {
        return this.loaded;
    }

    public final void runFrame(int keys) {
        if (this.paused) {
            return;
        }
        GameData.screenGraphics.setColor(0x217894);
        GameData.screenGraphics.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
        if (this.glowBar != null) {
            // Position 5 anchors the bar top-left; position 9 anchors its turned copy bottom-left.
            AnchoredGraphics.drawImageAligned(this.glowBar, 0, 0, 0x555000);
            AnchoredGraphics.drawImageAligned(this.glowBarFlipped, 0, 0, 0x999000);
        }
        TextRenderer.setFont(1);
        // Position 7 centres the heading across and puts it scaleYOf(10) below the top.
        AnchoredGraphics.drawAlignedText(GameData.strings.getString(83), 0, ImageUtil.scaleYOf(10), 0x777000);
        TextRenderer.setFont(0);
        // Position F centres the block of textHeight and each line, so font 0 must be set as it
        // was when load() measured, or the breaks would differ.
        AnchoredGraphics.drawWrappedText(GameData.strings.getString(10), 0, 0, ImageUtil.scaleXOf(10), this.textHeight, TextRenderer.getSpacing(), 0, false, 0xfff666);
        if (this.backIcon != null) {
            // The icon sits bottom-left, scaleXOf(5) in from the left but an unscaled 5 up from
            // the bottom.
            AnchoredGraphics.drawImageAligned(this.backIcon, ImageUtil.scaleXOf(5), 5, 0x999000);
        }
        if ((keys & 0x4000) != 0) {
            GameData.screenManager.setScreen(GameData.screens[2]);
        }
    }

    public final void pause() {
        this.paused = true;
        GameData.soundPlayer.stop();
    }

    public final void resume() {
        this.paused = false;
        GameData.soundPlayer.resume();
    }
}

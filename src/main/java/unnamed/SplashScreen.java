/*
 * Runs the start-up logo sequence: load optionally starts menu music and loads the images, then
 * each runFrame clears the screen to white, draws the logo for the current two-second window plus
 * a small corner image, and switches to screens[2] when time runs out or a skip key is pressed.
 * Elapsed time is summed from per-frame clock deltas, and pause and resume keep the paused
 * interval out of that sum.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SplashScreen extends BaseScreen {
	private Image mainLogo;
	private Image closingLogo;
	private Image softPlayImage;
	private Image openingLogo;
	private boolean loaded;
	private long lastTime;
	private long previousTime;
	private long frameDelta;
	private long elapsed;
	private boolean paused = false;

	public final void load() {
		if (GameData.musicEnabled) {
			GameData.musicPath = "/DorteNor/content/sound/menu.mid";
			GameData.soundPlayer.play(GameData.musicPath);
		}

		try {
			this.openingLogo = ImageUtil.loadEncryptedImage("/DorteNor/content/interface/splash/iplay_logo.png");
			// Below 176 px width the big logo goes through loadImage; wider screens use the same
			// loader as the other images.
			if (GameData.screenWidth < 176) {
				this.mainLogo = ImageUtil.loadImage("/DorteNor/content/interface/splash/fishlabs_logo_big.png");
			} else {
				this.mainLogo = ImageUtil.loadEncryptedImage("/DorteNor/content/interface/splash/fishlabs_logo_big.png");
			}

			this.closingLogo = ImageUtil.loadEncryptedImage("/DorteNor/content/interface/splash/abyss_logo.png");
			this.softPlayImage = ImageUtil.loadEncryptedImage("/DorteNor/content/interface/soft_play.png");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Both stamps start equal, so the first frame adds almost nothing to elapsed.
		this.lastTime = this.previousTime = System.currentTimeMillis();
		this.elapsed = 0L;
		GameData.loadingBarY = GameData.screenHeight - 10;
		this.loaded = true;
	}

	public final void release() {
		this.softPlayImage = null;
		this.mainLogo = null;
		this.openingLogo = null;
		this.closingLogo = null;
		// isLoaded reports false until load runs again.
		System.gc();
		this.loaded = false;
	}

	public final boolean isLoaded() {
		return this.loaded;
	}

	public final void runFrame(int keys) {
		this.previousTime = this.lastTime;
		this.lastTime = System.currentTimeMillis();
		this.frameDelta = this.lastTime - this.previousTime;
		// While paused, previousTime follows lastTime and elapsed does not grow; resume also
		// resets lastTime so the paused gap is not counted.
		if (this.paused) {
			this.previousTime = this.lastTime;
		} else {
			this.elapsed += this.frameDelta;
			GameData.screenGraphics.setColor(16777215);
			GameData.screenGraphics.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
			// Each logo stays on screen for two seconds; the opening logo is optional
			if (this.openingLogo != null) {
				// Example: elapsed 4500 ms shows the closing logo; at 6000 ms, or 4000 ms without
				// the opening logo, the next screen takes over.
				if (this.elapsed >= 6000L) {
					GameData.screenManager.setScreen(GameData.screens[2]);
					return;
				}

				if (this.elapsed < 2000L) {
					// Anchor 20 is TOP | LEFT in MIDP, so offsetting by half the free space
					// centres the logo.
					GameData.screenGraphics.drawImage(this.openingLogo, (GameData.screenWidth - this.openingLogo.getWidth()) / 2, (GameData.screenHeight - this.openingLogo.getHeight()) / 2, 20);
				} else if (this.elapsed < 4000L) {
					GameData.screenGraphics.drawImage(this.mainLogo, (GameData.screenWidth - this.mainLogo.getWidth()) / 2, (GameData.screenHeight - this.mainLogo.getHeight()) / 2, 20);
				} else {
					GameData.screenGraphics.drawImage(this.closingLogo, (GameData.screenWidth - this.closingLogo.getWidth()) / 2, (GameData.screenHeight - this.closingLogo.getHeight()) / 2, 20);
				}
			} else {
				if (this.elapsed >= 4000L) {
					GameData.screenManager.setScreen(GameData.screens[2]);
					return;
				}

				if (this.elapsed < 2000L) {
					GameData.screenGraphics.drawImage(this.mainLogo, (GameData.screenWidth - this.mainLogo.getWidth()) / 2, (GameData.screenHeight - this.mainLogo.getHeight()) / 2, 20);
				} else {
					GameData.screenGraphics.drawImage(this.closingLogo, (GameData.screenWidth - this.closingLogo.getWidth()) / 2, (GameData.screenHeight - this.closingLogo.getHeight()) / 2, 20);
				}
			}

			AnchoredGraphics.drawImageAligned(this.softPlayImage, ImageUtil.scaleXOf(5), 5, 11182080);
			// Either of these keys skips the splash
			if ((keys & 8192) != 0 || (keys & 256) != 0) {
				// The switch comes after this frame is drawn.
				GameData.screenManager.setScreen(GameData.screens[2]);
			}
		}
	}

	public final void pause() {
		this.paused = true;
		GameData.soundPlayer.stop();
	}

	public final void resume() {
		this.paused = false;
		this.lastTime = System.currentTimeMillis();
		GameData.soundPlayer.resume();
	}
}

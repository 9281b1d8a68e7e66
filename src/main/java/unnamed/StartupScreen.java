/*
 * Startup menu that first asks for a language, then whether music plays, and then moves to
 * screens[1]. load builds a two-page PagedMenu, five language items on page 0 and two music items
 * on page 1. It jumps straight to page 1 when askLanguage is false and always clears that flag, so
 * later loads skip the language choice. runFrame, called once per frame with the pressed-key bits,
 * redraws the background and glow bars, turns keys into menu moves throttled by a 200 ms repeat
 * timer and updates the menu. release drops the images and menu so isLoaded turns false.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class StartupScreen extends BaseScreen {

	private long lastUpdate;
	
	private long previousUpdate;
	
	private long frameElapsed;
	
	private int repeatTimer;

	public final void load() {
		// Load failures are ignored; images after the one that failed stay null.
		try	{
			glowBar			= ImageUtil.loadScaledImage("/DorteNor/content/interface/menu/glow_balken.png", false);
			// copy of the glow bar rotated by 180 degrees
			glowBarFlipped  = Image.createImage (glowBar, 0, 0, glowBar.getWidth(), glowBar.getHeight(), Sprite.TRANS_ROT180);
			softPlayIcon = ImageUtil.loadEncryptedImage ("/DorteNor/content/interface/soft_play.png");
		}
		catch (Exception e) {
		}
		this.menuStack = new PagedMenu ();
		FocusManager languagePage = new FocusManager();
		FocusManager musicPage = new FocusManager();
		Widget languagePanel = new SlidePanel (13, GameData.screenWidth, GameData.screenHeight, GameData.screenGraphics);
		// Each language item keeps its code in an instance initializer (Español 4, Italiano 3,
		// Français 2, English 1, Русский 0); selecting it stores the code, reloads the string
		// table in that language, saves progress and shows the music page.
		languagePanel.addChild (new IndexedLabelItem ("Español", GameData.screenGraphics, new MenuAction () {
			
			public int code;
			
			public void perform () {
			    GameData.language=code;
			    GameData.strings.loadLanguage(code);
			    GameData.saveProgress();
			    menuStack.showPage(1);
			}
			
			public boolean isActive() {
				return true;
			}
			{
				code=4;
			}
			
		}
		));
		languagePanel.addChild (new IndexedLabelItem ("Italiano", GameData.screenGraphics, new MenuAction () {
			
			public int code;
			
			public void perform () {
			    GameData.language=code;
			    GameData.strings.loadLanguage(code);
			    GameData.saveProgress();
			    menuStack.showPage(1);
			}
			
			public boolean isActive() {
				return true;
			}
			{
				code=3;
			}
			
		}
		));
		languagePanel.addChild (new IndexedLabelItem ("Français", GameData.screenGraphics, new MenuAction () {
			
			public int code;
			
			public void perform () {
			    GameData.language=code;
			    GameData.strings.loadLanguage(code);
			    GameData.saveProgress();
			    menuStack.showPage(1);
			}
			
			public boolean isActive() {
				return true;
			}
			{
				code=2;
			}
			
		}
		));
		languagePanel.addChild (new IndexedLabelItem ("English", GameData.screenGraphics, new MenuAction () {
			
			public int code;
			
			public void perform () {
			    GameData.language=code;
			    GameData.strings.loadLanguage(code);
			    GameData.saveProgress();
			    menuStack.showPage(1);
			}
			
			public boolean isActive() {
				return true;
			}
			{
				code=1;
			}
			
		}
		));
		languagePanel.addChild (new IndexedLabelItem ("Русский", GameData.screenGraphics, new MenuAction () {
			
			public int code;
			
			public void perform () {
			    GameData.language=code;
			    GameData.strings.loadLanguage(code);
			    GameData.saveProgress();
			    menuStack.showPage(1);
			}
			
			public boolean isActive() {
				return true;
			}
			{
				code=0;
			}
			
		}
		));
		languagePage.attachChild(languagePanel);
		Widget musicPanel = new SlidePanel (13, GameData.screenWidth, GameData.screenHeight, GameData.screenGraphics);
		// The music labels come from string table entries 86 and 87; picking either sets
		// musicEnabled to that item's flag and leaves for screens[1].
		musicPanel.addChild (new IndexedLabelItem (GameData.strings, 86, GameData.screenGraphics, new MenuAction () {
			
			public boolean enabled;
			
			public void perform () {
				GameData.musicEnabled=enabled;
				GameData.screenManager.setScreen (GameData.screens [1]);
			}
			
			public boolean isActive() {
				return true;
			}
			{
				enabled=true;
			}
			
		}
		));
		musicPanel.addChild (new IndexedLabelItem (GameData.strings, 87, GameData.screenGraphics, new MenuAction () {
			
			public boolean enabled;
			
			public void perform () {
				GameData.musicEnabled=enabled;
				GameData.screenManager.setScreen (GameData.screens [1]);
			}
			
			public boolean isActive() {
				return true;
			}
			{
				enabled=false;
			}
			
		}
		));
		musicPage.attachChild(musicPanel);
		// Add order fixes page indices: the language page is 0 and the music page is 1, which the
		// showPage(1) calls rely on.
		this.menuStack.addGroup(languagePage);
		this.menuStack.addGroup(musicPage);
		this.menuStack.open ();
		if (GameData.askLanguage == false) {
			this.menuStack.showPage(1);
		}
		this.repeatTimer = 0;
		this.frameElapsed = 0L;
		// Both timestamps start equal, so the first frame's elapsed time is near zero.
		this.lastUpdate = this.previousUpdate = System.currentTimeMillis ();
		GameData.askLanguage = false;
		this.active = true;
	}

	private PagedMenu menuStack;

	public final boolean isLoaded () {
		return this.active;
	}

	private boolean active = false;

	public final void runFrame (final int keys) {
		if (this.active) {
			this.previousUpdate = this.lastUpdate;
			this.lastUpdate = System.currentTimeMillis ();
			this.frameElapsed = this.lastUpdate - this.previousUpdate;
			// Example with 50 ms frames: after a press the timer is 200, then 150, 100, 50, 0,
			// -50, so a held key acts again on the fifth frame. Because each action resets the
			// timer to 200, at most one of up, down or select runs per frame, checked in that
			// order.
			this.repeatTimer -= this.frameElapsed;
			GameData.screenGraphics.setColor (0x217894);
			GameData.screenGraphics.fillRect (0, 0, GameData.screenWidth, GameData.screenHeight);
			GameData.screenGraphics.setColor (0xFFFFFF);
			AnchoredGraphics.drawImageAligned (glowBar, 0, 0, 5591040);
			AnchoredGraphics.drawImageAligned (glowBarFlipped, 0, 0, 10063872);
			if (this.repeatTimer < 0 && (keys & GameData.upKey) != 0) {
				this.repeatTimer = 200;
				this.menuStack.moveUp ();
			}
			if (this.repeatTimer < 0 && (keys & GameData.downKey) != 0) {
				this.repeatTimer = 200;
				this.menuStack.moveDown ();
			}
			// Key bits 256 and 8192 both trigger select.
			if (this.repeatTimer < 0 && ((keys & 256) != 0 || (keys & 8192) != 0)) {
				this.repeatTimer = 200;
				this.menuStack.select ();
			}
			// The menu is drawn over the background and bars, and the icon goes on top last.
			this.menuStack.update ();
			if (this.softPlayIcon != null) {
				AnchoredGraphics.drawImageAligned (this.softPlayIcon, ImageUtil.scaleXOf (5), 5, 11182080);
			}
		}
	}
	
	private Image glowBar;
	
	private Image glowBarFlipped;
	
	private Image softPlayIcon;

	/**
	 * Timing uses the wall clock, so after a pause the first frame's elapsed time includes the
	 * paused interval and the repeat timer goes negative at once.
	 */
	public final void pause () {
	}

	public final void resume () {
	}

	/**
	 * With active false, runFrame does nothing until load runs again.
	 */
	public final void release () {
		this.menuStack = null;
		this.glowBar = null;
		this.glowBarFlipped = null;
		this.softPlayIcon = null;
		this.active = false;
	}

}

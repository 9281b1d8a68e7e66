package unnamed;

import javax.microedition.lcdui.Image;

public final class OptionsScreen extends BaseScreen {

	private long lastUpdate;
	
	private long previousUpdate;
	
	private long frameElapsed;
	
	private int repeatTimer;

	public final void load() {
		try	{
			glowBar			= ImageUtil.loadScaledImage("/DorteNor/content/interface/menu/glow_balken.png", false);
			// copy of the glow bar rotated by 180 degrees
			glowBarFlipped  = Image.createImage (glowBar, 0, 0, glowBar.getWidth(), glowBar.getHeight(), 3);
			softPlayIcon = ImageUtil.loadEncryptedImage ("/DorteNor/content/interface/soft_play.png");
		}
		catch (Exception e) {
		}
		this.menuStack = new PagedMenu ();
		FocusManager g1 = new FocusManager();
		FocusManager g2 = new FocusManager();
		Widget m2 = new SlidePanel (13, GameData.screenWidth, GameData.screenHeight, GameData.screenGraphics);
		m2.addChild (new IndexedLabelItem ("Español", GameData.screenGraphics, new MenuAction () {
			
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
		m2.addChild (new IndexedLabelItem ("Italiano", GameData.screenGraphics, new MenuAction () {
			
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
		m2.addChild (new IndexedLabelItem ("Français", GameData.screenGraphics, new MenuAction () {
			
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
		m2.addChild (new IndexedLabelItem ("English", GameData.screenGraphics, new MenuAction () {
			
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
		m2.addChild (new IndexedLabelItem ("Русский", GameData.screenGraphics, new MenuAction () {
			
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
		g1.attachChild(m2);
		Widget m1 = new SlidePanel (13, GameData.screenWidth, GameData.screenHeight, GameData.screenGraphics);
		m1.addChild (new IndexedLabelItem (GameData.strings, 86, GameData.screenGraphics, new MenuAction () {
			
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
		m1.addChild (new IndexedLabelItem (GameData.strings, 87, GameData.screenGraphics, new MenuAction () {
			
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
		g2.attachChild(m1);
		this.menuStack.addGroup(g1);
		this.menuStack.addGroup(g2);
		this.menuStack.open ();
		if (GameData.askLanguage == false) {
			this.menuStack.showPage(1);
		}
		this.repeatTimer = 0;
		this.frameElapsed = 0L;
		this.lastUpdate = this.previousUpdate = System.currentTimeMillis ();
		GameData.askLanguage = false;
		this.active = true;
	}

	private PagedMenu menuStack;

	public final boolean isLoaded () {
		return this.active;
	}

	private boolean active = false;

	public final void runFrame (final int mode) {
		if (this.active) {
			this.previousUpdate = this.lastUpdate;
			this.lastUpdate = System.currentTimeMillis ();
			this.frameElapsed = this.lastUpdate - this.previousUpdate;
			this.repeatTimer -= this.frameElapsed;
			GameData.screenGraphics.setColor (0x217894);
			GameData.screenGraphics.fillRect (0, 0, GameData.screenWidth, GameData.screenHeight);
			GameData.screenGraphics.setColor (0xFFFFFF);
			AnchoredGraphics.drawImageAligned (glowBar, 0, 0, 5591040);
			AnchoredGraphics.drawImageAligned (glowBarFlipped, 0, 0, 10063872);
			if (this.repeatTimer < 0 && (mode & GameData.upKey) != 0) {
				this.repeatTimer = 200;
				this.menuStack.moveUp ();
			}
			if (this.repeatTimer < 0 && (mode & GameData.downKey) != 0) {
				this.repeatTimer = 200;
				this.menuStack.moveDown ();
			}
			if (this.repeatTimer < 0 && ((mode & 256) != 0 || (mode & 8192) != 0)) {
				this.repeatTimer = 200;
				this.menuStack.select ();
			}
			this.menuStack.update ();
			if (this.softPlayIcon != null) {
				AnchoredGraphics.drawImageAligned (this.softPlayIcon, ImageUtil.scaleXOf (5), 5, 11182080);
			}
		}
	}
	
	private Image glowBar;
	
	private Image glowBarFlipped;
	
	private Image softPlayIcon;

	public final void pause () {
	}

	public final void resume () {
	}

	public final void release () {
		this.menuStack = null;
		this.glowBar = null;
		this.glowBarFlipped = null;
		this.softPlayIcon = null;
		this.active = false;
	}

}

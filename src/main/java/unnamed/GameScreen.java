/*
 * Full-screen game canvas that runs the frame loop, app lifecycle and keypad input. render() is
 * called repeatedly: the first call only flushes, and the second performs one-time setup of shared
 * GameData state (strings, fonts, 3D renderer, screen table, menu and text resources) and installs
 * the startup screen. That call and every later one pass the committed key bitmask to
 * ScreenManager.update. Key callbacks set and clear bits in a pending mask, which reaches the
 * frame only after commitKeyState() copies it. onPause starts the screen manager's loading thread
 * and onResume stops it, and renderPaused draws a localized prompt and resumes the app once key 5
 * is pressed and released.
 */
package unnamed;

import DorteNor.PRMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas {

	private PRMIDlet app;
	/**
	 * render and renderPaused read only this committed mask. Key callbacks write pendingKeyState
	 * and commitKeyState copies it across, so a frame works from one snapshot.
	 */
	private int keyState; /* committed */
	private int pendingKeyState;
	/**
	 * firstFrame makes the first render call only flush; initialized keeps the setup branch from
	 * running again.
	 */
	public boolean firstFrame, initialized;
	public boolean paused = false;
	/**
	 * Set once bit 8 (key 5) is seen held on the pause screen, so resuming waits for that key to
	 * be released.
	 */
	private boolean wasPaused = false;
	
	public GameScreen(PRMIDlet app) {
		// Passing false to GameCanvas keeps key events flowing to keyPressed and keyReleased
		// instead of suppressing them.
		super(false);
		firstFrame = true;
		initialized = false;
		
		this.app = app;
		super.setFullScreenMode(true);
		
		// Stored globally before any setup, so other code can reach this canvas through GameData.
		GameData.canvas = this;
	}
	
	// Render
	// ==========================

	public final synchronized void render() {
		// The first call only flushes and returns; all setup waits for the second call.
		if (firstFrame) {
			firstFrame = false;
			flushGraphics();
			return;
		} else if (!initialized) {
			
			// Language and Fonts
			// ==========================
			
			GameData.league = 0;
			GameData.strings = new StringTable();			
			// Strings load for GameData.language, which must already be set when the second frame
			// runs.
			GameData.strings.loadLanguage(GameData.language);
			
			// Load Font
			GameData.uiFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	
			// Initialize Graphics 3D Environment
			// ==========================
			
			GameData.screenGraphics = getGraphics();
			// The render target is created first, because the scene traverser wraps it.
			GameData.renderer = RenderTarget.create();
			GameData.sceneTraverser = new SceneTraverser(GameData.renderer);
			GameData.sceneTraverser.addSlot(true);
			
			// Read after full-screen mode was requested in the constructor.
			GameData.screenWidth = super.getWidth();
			GameData.screenHeight = super.getHeight();
			
			// A quarter of the height, e.g. 80 on a 320-pixel screen; the loading bar is drawn
			// around this row.
			GameData.loadingBarY = GameData.screenHeight >> 2;
            
			// Reset Game Data
			// ==========================
			
			GameData.soundPlayer = new MidiPlayer();
			GameData.midlet = app;

			
			// Emptied before any texture or model is registered.
			TextureModelCache.reset();
			// Runs before every resized image load further down.
			ImageUtil.setScreenSize(super.getWidth(), super.getHeight());
			AnchoredGraphics.init(GameData.screenGraphics, GameData.screenWidth, GameData.screenHeight);
			AnchoredGraphics.setAnchor(61455);
			GameData.screenGraphics.setFont(GameData.uiFont);

			// Initialize Screen Manager
			// ==========================
			
			GameData.detectBluetooth();
	
			// The loading callback draws a three-slot progress bar onto the shared screen graphics
			// each time logProgress runs.
			GameData.screenManager = new ScreenManager(app, this, new LoadingThread() {
				// Index of the highlighted slot, cycling 0, 1, 2.
				public int step = 0;
				private final GameScreen screen = GameScreen.this;
	
				// Animated three-segment progress bar
				public final void logProgress() {
					// While the canvas is paused, nothing is drawn and step does not advance.
					if (!screen.paused) {
						GameData.screenGraphics.setColor(0);
						for (int i = 0; i < 3; i++) {
							// The bar spans the middle third. On a 240-pixel screen, width/3 = 80
							// and width/9 = 26, so the black slots start at x = 84, 110 and 136,
							// each 22 wide and 4 high.
							GameData.screenGraphics.fillRect((GameData.screenWidth / 3) + 4 + ((GameData.screenWidth / 9) * i), GameData.loadingBarY - 2, (GameData.screenWidth / 9) - 4, 4);
						}
						GameData.screenGraphics.setColor(0x0cf4cb);
						// The lit slot is inset by one pixel. With the same width, step 1 fills x
						// = 111, 21 wide and 3 high.
						GameData.screenGraphics.fillRect((GameData.screenWidth / 3) + 5 + ((GameData.screenWidth / 9) * step), GameData.loadingBarY - 1, (GameData.screenWidth / 9) - 5, 3);
	
						step++;
						// Wraps after 2, so each call moves the highlight one slot to the right.
						if (step > 2) { step = 0; }
					}
				}
	
			});

			// Ten slots, of which indices 0 to 8 are filled; index 5 is the starting screen set
			// below.
			GameData.screens = new BaseScreen[10];
			GameData.screens[0] = new RaceScene();
			GameData.screens[1] = new SplashScreen();
			GameData.screens[2] = new TitleScreen();
			GameData.screens[3] = new PlanetSelectScreen();
			GameData.screens[4] = new RiderScreen();
			GameData.screens[5] = new StartupScreen();
			GameData.screens[6] = new BluetoothRaceScreen();
			GameData.screens[7] = new TimeTrialScreen();
			GameData.screens[8] = new ExtraScreen();

			MessageBox.arrowIcon = ImageUtil.loadEncryptedImage("/DorteNor/content/interface/soft_scroll.png");

			// Menu Slide Panel Resources
			// ==========================
			
		
			SlidePanel.barImage = ImageUtil.loadImageResized("/DorteNor/content/interface/menu/menu_deckel.png", ImageUtil.scaleXOf(130), 41);
			// Each image is scaled horizontally through scaleXOf and given a fixed pixel height.
			SlidePanel.activeImage = ImageUtil.loadImageResized("/DorteNor/content/interface/menu/button_1.png", ImageUtil.scaleXOf(39), 9);
			SlidePanel.alertImage = ImageUtil.loadImageResized("/DorteNor/content/interface/menu/button_2.png", ImageUtil.scaleXOf(39), 9);
			SlidePanel.highlightImage = ImageUtil.loadImageResized("/DorteNor/content/interface/menu/select_highlight.png", ImageUtil.scaleXOf(116), 12);
			SlidePanel.overlayImage = ImageUtil.loadImageResized("/DorteNor/content/interface/menu/balken_unten.png", ImageUtil.scaleXOf(176), 22);
			
			// Eight arrow frames, stored in the order of their file numbers.
			SlidePanel.arrowImages = new Image[8];
			SlidePanel.arrowImages[0] = ImageUtil.loadEncryptedImage("/DorteNor/content/interface/menu/klammer_pfeil_0.png");
			SlidePanel.arrowImages[1] = ImageUtil.loadEncryptedImage("/DorteNor/content/interface/menu/klammer_pfeil_1.png");
			SlidePanel.arrowImages[2] = ImageUtil.loadEncryptedImage("/DorteNor/content/interface/menu/klammer_pfeil_2.png");
			SlidePanel.arrowImages[3] = ImageUtil.loadEncryptedImage("/DorteNor/content/interface/menu/klammer_pfeil_3.png");
			SlidePanel.arrowImages[4] = ImageUtil.loadEncryptedImage("/DorteNor/content/interface/menu/klammer_pfeil_4.png");
			SlidePanel.arrowImages[5] = ImageUtil.loadEncryptedImage("/DorteNor/content/interface/menu/klammer_pfeil_5.png");
			SlidePanel.arrowImages[6] = ImageUtil.loadEncryptedImage("/DorteNor/content/interface/menu/klammer_pfeil_6.png");
			SlidePanel.arrowImages[7] = ImageUtil.loadEncryptedImage("/DorteNor/content/interface/menu/klammer_pfeil_7.png");
			
			// Text Renderer Resources
			// ==========================
			
			TextRenderer.setGraphics(GameData.screenGraphics);
			
				// Three fonts are added here. The setFontSpacing and setFontColor calls below pass
				// 0, 1 and 2 as their second argument, one per font.
				TextRenderer.addFont("/DorteNor/content/interface/font700_2.png");
				TextRenderer.addFont("/DorteNor/content/interface/font700.png");
				TextRenderer.addFont("/DorteNor/content/interface/font700_3.png");
				
			
			
			TextRenderer.setFontSpacing(10, 0);
			TextRenderer.setFontSpacing(10, 1);
			TextRenderer.setFontSpacing(10, 2);
			
			TextRenderer.setFontColor(0, 0);
			TextRenderer.setFontColor(0, 1);
			TextRenderer.setFontColor(0, 2);
			// Starts true and is cleared at the first false entry among the six outerLeagueWon
			// flags, so it stays true only when all six are won.
			GameData.shadowUnlocked = true;
			
			for(int i=0; i<6; i++){
				if(!GameData.outerLeagueWon[i]) { GameData.shadowUnlocked = false; break;} 
			}
			
			// The startup screen becomes current before initialized is set, and the update below
			// already runs on this same call.
			GameData.screenManager.setScreen(GameData.screens[5]);
			initialized = true;
		}
		
		// Controls
		GameData.screenManager.update(keyState);
        
		// Pushes the frame drawn by the screen manager to the display.
		super.flushGraphics();
	
	
	}
  	
  	/**
  	 * Hiding the canvas pauses the app, except while a Bluetooth link is connecting.
  	 */
  	public final void hideNotify()
  	{
		if (BluetoothLink.connecting) { return; }
	    app.pause();
  	}
  	
  	// App Lifecycle
	// ==========================
	
	public final void onPause() {
			// Setting paused stops the loading callback from drawing.
			paused = true;

			// Music is stopped only when it is enabled, the same condition destroy uses before
			// closing the player.
			if (GameData.soundPlayer != null && GameData.musicEnabled) {
				GameData.soundPlayer.stop();
			}
			// The null checks cover a pause that arrives before setup has created the screen
			// manager.
			if (GameData.screenManager != null && GameData.screenManager.loadingThread != null) {
				GameData.screenManager.loadingThread.start();
			}
	}
	
	/**
	 * Clears to black and draws a two-line prompt centred on mid-screen. The language switch picks
	 * the text, and any value not listed gets English.
	 */
	public final void renderPaused() {
		GameData.screenGraphics.setColor(0);
		GameData.screenGraphics.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);

		
		GameData.screenGraphics.setColor(0xffffff);
		
		switch(GameData.language) {
			
			case 0: // Russian
				// Each line's x is width/2 minus half its text width, e.g. 120 − 40 = 80 for an
				// 80-pixel string on a 240-pixel screen. The two lines sit one font height above
				// and below the middle.
				GameData.screenGraphics.drawString("Нажмите 5" , (GameData.screenWidth >> 1) - (GameData.uiFont.stringWidth("Нажмите 5") >> 1), (GameData.screenHeight >> 1) - GameData.uiFont.getHeight(), 0);
				GameData.screenGraphics.drawString("для продолжения!", (GameData.screenWidth >> 1) - (GameData.uiFont.stringWidth("для продолжения!") >> 1), (GameData.screenHeight >> 1) + GameData.uiFont.getHeight(), 0);
				break;
			case 2: // French
				GameData.screenGraphics.drawString("Appuyer 5" , (GameData.screenWidth >> 1) - (GameData.uiFont.stringWidth("Appuyer 5") >> 1), (GameData.screenHeight >> 1) - GameData.uiFont.getHeight(), 0);
				GameData.screenGraphics.drawString("pour continuer!", (GameData.screenWidth >> 1) - (GameData.uiFont.stringWidth("pour continuer!") >> 1), (GameData.screenHeight >> 1) + GameData.uiFont.getHeight(), 0);
				break;
			case 3: // Italian
				GameData.screenGraphics.drawString("Prema 5" , (GameData.screenWidth >> 1) - (GameData.uiFont.stringWidth("Prema 5") >> 1), (GameData.screenHeight >> 1) - GameData.uiFont.getHeight(), 0);
				GameData.screenGraphics.drawString("per continuare!", (GameData.screenWidth >> 1) - (GameData.uiFont.stringWidth("per continuare!") >> 1), (GameData.screenHeight >> 1) + GameData.uiFont.getHeight(), 0);
				break;
			case 4: // Spanish
				GameData.screenGraphics.drawString("Pulsar 5" , (GameData.screenWidth >> 1) - (GameData.uiFont.stringWidth("Pulsar 5") >> 1), (GameData.screenHeight >> 1) - GameData.uiFont.getHeight(), 0);
				GameData.screenGraphics.drawString("para continuar!", (GameData.screenWidth >> 1) - (GameData.uiFont.stringWidth("para continuar!") >> 1), (GameData.screenHeight >> 1) + GameData.uiFont.getHeight(), 0);
				break;	
			default: // English
				GameData.screenGraphics.drawString("Press 5" , (GameData.screenWidth >> 1) - (GameData.uiFont.stringWidth("Press 5") >> 1), (GameData.screenHeight >> 1) - GameData.uiFont.getHeight(), 0);
				GameData.screenGraphics.drawString("to continue!", (GameData.screenWidth >> 1) - (GameData.uiFont.stringWidth("to continue!") >> 1), (GameData.screenHeight >> 1) + GameData.uiFont.getHeight(), 0);
				break;
		}
		
		// Bit 8 is set by key 5 or code −5.
		if((keyState & (1 << 8)) != 0)
			wasPaused = true;
		
		// Resume fires on the first frame where bit 8 is clear after it has been seen set.
		if(wasPaused && (keyState & (1 << 8)) == 0) {
			 wasPaused = false;
			 app.resume();
		}
		
		
		flushGraphics();
	}
	
	/**
	 * Stops the loading thread, clears paused and blanks the screen once, so the next frame starts
	 * from black.
	 */
	public final void onResume() {
			if (GameData.screenManager != null && GameData.screenManager.loadingThread != null) {
				GameData.screenManager.loadingThread.stop();
			}
			paused = false;

			GameData.screenGraphics.setColor(0);
			GameData.screenGraphics.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
			flushGraphics();
	}
	
	public final void destroy() {
		// Cached textures and models are released first.
		TextureModelCache.clearAll();

		if (GameData.musicEnabled) {
			GameData.soundPlayer.close();
		}

		// Progress is saved before the loading thread is stopped.
		GameData.saveProgress();

		if (GameData.screenManager != null && GameData.screenManager.loadingThread != null) {
			GameData.screenManager.loadingThread.stop();
		}
	}
	
	// Input (Keypad)
	// ==========================
	
	public final void keyRepeated(int keyCode) {
		// A repeat sets bits that are already set, so it leaves the mask unchanged.
		keyPressed(keyCode);
	}
	
	/**
	 * Synchronized like render, so the copy never lands in the middle of a frame.
	 */
	public final synchronized void commitKeyState() {
		keyState = pendingKeyState;
	}
	
	public final void keyPressed(int keyCode) {
		// Each key sets one bit, and codes −1 to −5 share bits with keys 2, 8, 4, 6 and 5. For
		// example, key 4 does mask |= 4.
		if (keyCode == -1 || keyCode == KEY_NUM2) { pendingKeyState |= 1 << 1; }
		if (keyCode == -2 || keyCode == Canvas.KEY_NUM8) { pendingKeyState |= 1 << 6; }
		if (keyCode == -3 || keyCode == Canvas.KEY_NUM4) { pendingKeyState |= 1 << 2; }
		if (keyCode == -4 || keyCode == Canvas.KEY_NUM6) { pendingKeyState |= 1 << 5; }
		if (keyCode == -5 || keyCode == Canvas.KEY_NUM5) { pendingKeyState |= 1 << 8; }
		if (keyCode == Canvas.KEY_NUM7) { pendingKeyState |= 1 << 22; }
		if (keyCode == Canvas.KEY_NUM9) { pendingKeyState |= 1 << 23; }
		if (keyCode == Canvas.KEY_STAR) { pendingKeyState |= 1 << 11; }
		if (keyCode == Canvas.KEY_POUND) { pendingKeyState |= 1 << 12; }
        
		// Codes −7 and −6, and the negative codes further down, have no digit-key counterpart.
		if (keyCode == -7) { pendingKeyState |= 1 << 13; }
		if (keyCode == -6) { pendingKeyState |= 1 << 14; }
        
		if (keyCode == Canvas.KEY_NUM1) { pendingKeyState |= 1 << 15; }
		if (keyCode == Canvas.KEY_NUM3) { pendingKeyState |= 1 << 16; }
		if (keyCode == Canvas.KEY_NUM0) { pendingKeyState |= 1 << 17; }
        
		if (keyCode == -11) { pendingKeyState |= 1 << 18; }
		if (keyCode == -8) { pendingKeyState |= 1 << 19; }
		if (keyCode == -13) { pendingKeyState |= 1 << 20; }
		if (keyCode == -14) { pendingKeyState |= 1 << 21; }
        
	}
	
	public final void keyReleased(int keyCode) {
		// 0xffffffff ^ bit equals ~bit, so each release clears only its own bit; for bit 13 the
		// mask is 0xFFFFDFFF.
		if (keyCode == -7) { pendingKeyState &= 0xffffffff ^ (1 << 13); }
		if (keyCode == -6) { pendingKeyState &= 0xffffffff ^ (1 << 14); }
		if (keyCode == Canvas.KEY_NUM1) { pendingKeyState &= 0xffffffff ^ (1 << 15); }
		if (keyCode == Canvas.KEY_NUM3) { pendingKeyState &= 0xffffffff ^ (1 << 16); }
		if (keyCode == Canvas.KEY_NUM0) { pendingKeyState &= 0xffffffff ^ (1 << 17); }
        
		if (keyCode == -11) { pendingKeyState &= 0xffffffff ^ (1 << 18); }
		if (keyCode == -8) { pendingKeyState &= 0xffffffff ^ (1 << 19); }
		if (keyCode == -13) { pendingKeyState &= 0xffffffff ^ (1 << 20); }
		if (keyCode == -14) { pendingKeyState &= 0xffffffff ^ (1 << 21); }
        
		// A release clears the same bit its press set. Where two keys share a bit, releasing
		// either one clears it.
		if (keyCode == -1 || keyCode == KEY_NUM2) { pendingKeyState &= 0xffffffff ^ (1 << 1); }
		if (keyCode == -2 || keyCode == KEY_NUM8) { pendingKeyState &= 0xffffffff ^ (1 << 6); }
		if (keyCode == -3 || keyCode == KEY_NUM4) { pendingKeyState &= 0xffffffff ^ (1 << 2); }
		if (keyCode == -4 || keyCode == KEY_NUM6) { pendingKeyState &= 0xffffffff ^ (1 << 5); }
		if (keyCode == -5 || keyCode == KEY_NUM5) { pendingKeyState &= 0xffffffff ^ (1 << 8); }
		if (keyCode == Canvas.KEY_NUM7) { pendingKeyState &= 0xffffffff ^ (1 << 22); }
		if (keyCode == Canvas.KEY_NUM9) { pendingKeyState &= 0xffffffff ^ (1 << 23); }
		if (keyCode == Canvas.KEY_STAR) { pendingKeyState &= 0xffffffff ^ (1 << 11); }
		if (keyCode == Canvas.KEY_POUND) { pendingKeyState &= 0xffffffff ^ (1 << 12); }
        
	}
	
	// ==========================
	
}

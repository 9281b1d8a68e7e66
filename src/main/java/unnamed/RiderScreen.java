/*
 * Runs the rider selection screen: load builds seven rider previews, images, scrolling banners, an
 * info panel and a fixed camera, and runFrame then handles timing, keys, the slide animation and
 * drawing on each frame. Browsing sets nextRider and starts a slide out; updateSlide swaps
 * currentRider at the far point and slides the new rider in. Confirming or going back sets
 * nextScreen and hides both banners. Once both banners are hidden the bar transition runs, and
 * when it is open the screen switches. load sets ready last and release clears it first, so
 * runFrame does nothing in between.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class RiderScreen extends BaseScreen {
	public final void load() {
		ready = false;
		try {
			screenWipe = new BarTransition(GameData.screenWidth, GameData.screenHeight);
			riders = new PlayerShip[7];
			int riderNumber = 0;
			for (int i = 0; i < 7; i++) {
				riders[i] = new PlayerShip();
				if (i == 6) {
					riders[i].load("rider_12_setup", false, 0, 0, 190, 302, riderNumber,
							GameData.shadowUnlocked);
				} else {
					// Slots 0..5 map to riders 0..5 in league 0 and to riders 6..11 otherwise, so
					// in league 1 slot 2 loads rider_8_setup; slot 6 always loads rider 12.
					riderNumber = i + (GameData.league == 0 ? 0 : 6);
					riders[i]
							.load("rider_" + riderNumber + "_setup",
									false, 0, 0, 190, 302, riderNumber, true);
				}
				if (riders[i].model != null) {
					// Every preview is parked far off screen, and updateSlide later positions only
					// the current rider.
					riders[i].model.setPosition(-100000, -100000, 0);
					riders[i].model.setRotation(0, 0, 0);
				}
				if (riders[i].shadowMesh != null) {
					riders[i].shadowMesh.setPosition(-100000, -100000, 0);
					riders[i].shadowMesh.setRotation(0, 0, 0);
				}
			}

			starOnImage = ImageUtil
					.loadEncryptedImage("/DorteNor/content/interface/display_star_on.png");
			starOffImage = ImageUtil
					.loadEncryptedImage("/DorteNor/content/interface/display_star_off.png");
			glowBar = ImageUtil.loadScaledImage(
					"/DorteNor/content/interface/menu/glow_balken.png",
					false);
			// A copy rotated by 180 degrees, which drawScene draws with its own anchor value.
			glowBarFlipped = Image.createImage(glowBar, 0, 0, glowBar
					.getWidth(), glowBar.getHeight(), Sprite.TRANS_ROT180);
			softPlay = ImageUtil
					.loadEncryptedImage("/DorteNor/content/interface/soft_play.png");
			softPlayFlipped = Image.createImage(softPlay, 0, 0, softPlay
					.getWidth(), softPlay.getHeight(), Sprite.TRANS_ROT180);
			currentRider = 0;
			// Screens under 176 pixels high show the pilot name in the top banner and update it
			// while browsing; taller screens show a fixed string.
			if (GameData.screenHeight < 176) {
				topBanner = new ScrollingBanner(GameData.pilotData[0][1],
						GameData.screenGraphics, true);
			} else {
				topBanner = new ScrollingBanner(GameData.strings
						.getString(19), GameData.screenGraphics, true);
			}
			topBanner.prepare();
			bottomBanner = new ScrollingBanner(riders[0].label,
					GameData.screenGraphics, false);
			bottomBanner.prepare();
			riderView = new InfoPanel(currentRider, riders[0].label,
					GameData.screenGraphics,
					riders[0].getMaxSpeed(), riders[0].getSteering(),
					riders[0].getShield(), GameData.innerLeagueWon[0],
					GameData.outerLeagueWon[0]);
			riderView.init();
			// Starting at 4000 makes the first rider slide in: the offset halves on each
			// updateSlide call (2000, 1000, ..., 3, 1, 0), so the rider settles after 12 calls.
			slideOffset = 4000;
			slideState = 0;
			sceneCamera = CameraNode.createCamera(GameData.screenWidth,
					GameData.screenHeight);
			GameData.sceneTraverser.setCamera(sceneCamera);
			camera = new LookAtCamera(10, 32767, 800, GameData.screenWidth,
					GameData.screenHeight, sceneCamera);
			if (GameData.screenHeight > 160) {
				camera.setPosition(188, 75, 188);
				camera.setTarget(-75, 60, 0);
			} else {
				camera.setPosition(188, 15, 188);
				camera.setTarget(-75, 20, 0);
			}
			camera.update(0L);
			TextRenderer.setFont(0);
			riderLockedTextHeight = 0;
			// The returned wrapped height of each locked message sets the size of the box drawn
			// around that message in drawOverlay.
			riderLockedTextHeight = AnchoredGraphics
					.drawWrappedText(GameData.strings.getString(39), 0, 0,
							ImageUtil.scaleXOf(10), 0, TextRenderer
									.getFontSpacing(0), 0, false, 0xfff666);
			shadowLockedTextHeight = AnchoredGraphics.drawWrappedText(GameData.strings
					.getString(38), 0, 0, ImageUtil.scaleXOf(20), 0,
					TextRenderer.getFontSpacing(0), 0, false, 0xfff666);
			// The first info page change comes after 2666 ms, and later ones come every 4000 ms.
			switchTimer = 2666L;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This runs outside the try, so the screen becomes ready even if a load step threw;
		// cooldown 0 turns negative as soon as any time has passed, so keys are accepted at once.
		cooldown = 0;
		prevTime = lastTime = System.currentTimeMillis();
		ready = true;
		locked = false;
	}

	public final void resume() {
		paused = false;
		GameData.soundPlayer.resume();
	}

	public final void release() {
		ready = false;
		if (riders != null) {
			for (int i = 0; i < 7; i++) {
				if (riders[i] != null)
					riders[i].release();
				riders[i] = null;
			}

		}
		riders = null;
		sceneCamera = null;
		camera = null;
		glowBar = null;
		glowBarFlipped = null;
		softPlay = null;
		softPlayFlipped = null;
		if (topBanner != null) {
			topBanner.dispose();
		}
		topBanner = null;
		if (bottomBanner != null) {
			bottomBanner.dispose();
		}
		bottomBanner = null;
		if (riderView != null) {
			riderView.dispose();
		}
		riderView = null;
		starOnImage = null;
		starOffImage = null;
		screenWipe = null;
		System.gc();
	}

	public final void pause() {
		paused = true;
		GameData.soundPlayer.stop();
	}

	// slideState: 0 = sliding in, 1 = sliding out, 2 = shown
	private void updateSlide() {
		// bob swings with sin(angle), but angle only advances while the rider is shown, so bob
		// holds still during a slide.
		int bob = MathUtil.sin(angle) / 50;
		if (slideState == 0) {
			if (riders[currentRider].model != null) {
				riders[currentRider].model.setRotation(0, 0, 0);
				riders[currentRider].model.setPosition(0, bob / 10, -slideOffset);
			}
			if (riders[currentRider].shadowMesh != null) {
				riders[currentRider].shadowMesh.setRotation(0, 0, 0);
				riders[currentRider].shadowMesh.setPosition(0, -30,
						-slideOffset);
				riders[currentRider].shadowMesh.setAngles(4096 + bob, 4096,
						4096 + bob);
			}
			slideOffset >>= 1;
			if (slideOffset == 0) {
				slideState = 2;
			}
		}
		// This is checked after state 0, so the call whose halving reaches 0 already draws the
		// settled pose.
		if (slideState == 2) {
			if (riders[currentRider].model != null) {
				riders[currentRider].model.setRotation(0, 0, 0);
				riders[currentRider].model.setPosition(0, bob / 10, 0);
			}
			if (riders[currentRider].shadowMesh != null) {
				riders[currentRider].shadowMesh.setRotation(0, 0, 0);
				riders[currentRider].shadowMesh.setPosition(0, -30, 0);
				riders[currentRider].shadowMesh.setAngles(4096 + bob, 4096,
						4096 + bob);
			}
			angle += 100;
			if (angle > 4096)
				angle -= 4096;
		}
		if (slideState == 1) {
			if (riders[currentRider].model != null) {
				riders[currentRider].model.setRotation(0, 0, 0);
				riders[currentRider].model.setPosition(0, bob / 10, slideOffset);
			}
			if (riders[currentRider].shadowMesh != null) {
				riders[currentRider].shadowMesh.setRotation(0, 0, 0);
				riders[currentRider].shadowMesh.setPosition(0, -30,
						slideOffset);
				riders[currentRider].shadowMesh.setAngles(4096 + bob, 4096,
						4096 + bob);
			}
			// From 1 the offset doubles to 4096 in 12 calls; passing 4000 swaps in nextRider, and
			// the next call slides that rider in from 4096.
			slideOffset <<= 1;
			if (slideOffset > 4000) {
				slideState = 0;
				currentRider = nextRider;
			}
		}
	}

	public final void runFrame(int keys) {
		if (!ready)
			return;
		// elapsed drives both cooldown and switchTimer; cooldown keeps counting down while paused,
		// but switchTimer does not.
		prevTime = lastTime;
		lastTime = System.currentTimeMillis();
		elapsed = lastTime - prevTime;
		cooldown -= elapsed;
		if (paused) {
			prevTime = lastTime;
			return;
		}
		switchTimer -= elapsed;
		if (switchTimer < 0L) {
			riderView.nextPage();
			switchTimer = 4000L;
		}
		// In league 1 a rider stays locked until its inner league is won; slot 6 is exempt here
		// and is instead checked against shadowUnlocked on confirm.
		locked = GameData.league == 1 && !GameData.innerLeagueWon[currentRider];
		if (slideState == 2) {
			if (currentRider == 6)
				locked = false;
			// Key bit 4 browses backwards, wrapping from slot 0 to 6; a cooldown of 200 ms ignores
			// further presses until it turns negative again.
			if (cooldown < 0 && (keys & 4) != 0) {
				cooldown = 200;
				if (currentRider > 0) {
					nextRider = (byte) (currentRider - 1);
				} else {
					nextRider = 6;
				}
				slideState = 1;
				slideOffset = 1;
				bottomBanner.setText(
						riders[nextRider].label, true);
				if (GameData.screenHeight < 176) {
					topBanner.setText(
							GameData.pilotData[nextRider][1], true);
				}
				riderView.setPilot(nextRider,
						riders[nextRider].label, riders[nextRider]
								.getMaxSpeed(), riders[nextRider]
								.getSteering(), riders[nextRider]
								.getShield(), GameData.innerLeagueWon[nextRider], GameData.outerLeagueWon[nextRider]);
				switchTimer = 4000L;
			}
			// Key bit 32 browses forwards, wrapping from slot 6 to 0.
			if (cooldown < 0 && (keys & 32) != 0) {
				if (currentRider < 6) {
					nextRider = (byte) (currentRider + 1);
				} else {
					nextRider = 0;
				}
				slideState = 1;
				slideOffset = 1;
				cooldown = 200;
				if (GameData.screenHeight < 176) {
					topBanner.setText(
							GameData.pilotData[nextRider][1], false);
				}
				bottomBanner.setText(
						riders[nextRider].label, false);
				riderView.setPilot(nextRider,
						riders[nextRider].label, riders[nextRider]
								.getMaxSpeed(), riders[nextRider]
								.getSteering(), riders[nextRider]
								.getShield(), GameData.innerLeagueWon[nextRider], GameData.outerLeagueWon[nextRider]);
				switchTimer = 4000L;
			}
			if (cooldown < 0
					&& ((keys & 0x100) != 0 || (keys & 0x2000) != 0)) {
				cooldown = 200;
				if (currentRider == 6
						&& !GameData.shadowUnlocked) {
					locked = true;
				} else if (!locked) {
					// Read as (league 1 and inner league won) or league 0.
					if (GameData.league == 1
							&& GameData.innerLeagueWon[currentRider]
							|| GameData.league == 0) {
						// Slot 6 selects rider 12; other slots add 6 in league 1, so slot 3
						// becomes rider 9.
						if (currentRider == 6)
							GameData.selectedRider = 12;
						else
							GameData.selectedRider = currentRider
									+ (GameData.league == 0 ? 0 : 6);
						if (GameData.championship) {
							for (int j = 0; j < GameData.championshipPoints.length; j++) {
								GameData.championshipPoints[j] = 0;
							}
						}

						// The destination is checked in order: game type 2 goes to screen 6, time
						// trial to 7, championship to 3 with the in-progress flag set, and
						// anything else to 0.
						if (GameData.gameType == 2) {
							GameData.loadingBarY = (GameData.screenHeight >> 1)
									+ (TextRenderer.getSpacing() >> 1);
							nextScreen = 6;
						} else if (GameData.timeTrial) {
							nextScreen = 7;
						} else if (GameData.championship) {
							GameData.championshipInProgress = true;
							nextScreen = 3;
						} else {
							nextScreen = 0;
						}
						// Hiding both banners is what triggers the transition and the screen
						// change further down.
						topBanner.hideText();
						bottomBanner.hideText();
					} else {
						locked = true;
					}
				}
			}
		}
		// Bit 0x4000 leaves without choosing a rider. Unlike browsing and confirming, it does not
		// wait for the rider to be shown, only for the bottom banner. It goes to screen 2 for side
		// 1 of a game type 2 race and to screen 3 otherwise.
		if (bottomBanner.isFullyShown() && cooldown < 0
				&& (keys & 0x4000) != 0) {
			cooldown = 200;
			topBanner.hideText();
			bottomBanner.hideText();
			if (GameData.gameType == 2
					&& ((BluetoothRaceScreen) GameData.screens[6]).side == 1) {
				nextScreen = 2;
			} else {
				nextScreen = 3;
			}
		}
		if (bottomBanner.isFullyHidden() && topBanner.isFullyHidden()) {
			// The wipe is restarted only from its done state, and the switch to nextScreen happens
			// once the wipe reports open.
			if (screenWipe.isDone())
				screenWipe.start();
			if (screenWipe.isOpen()) {
				GameData.screenManager.setScreen(GameData.screens[nextScreen]);
				GameData.drawPlanetName();
			}
		}
		if (ready) {
			// The slide animation only advances once the top banner has fully scrolled in.
			if (topBanner.isFullyShown())
				updateSlide();
			drawScene();
			drawOverlay();
		}
	}

	private void drawScene() {
		GameData.screenGraphics.setColor(0x217894);
		GameData.screenGraphics.fillRect(0, 0, GameData.screenWidth,
				GameData.screenHeight);
		AnchoredGraphics.drawImageAligned(glowBar, 0, 0, 0x555000);
		AnchoredGraphics.drawImageAligned(glowBarFlipped, 0, 0, 0x999000);
		try {
			// The target is released on both the normal and the exception path, so the screen
			// graphics is not left bound.
			GameData.renderer.bindTarget(GameData.screenGraphics);
			riders[currentRider].render();
			GameData.sceneTraverser.update(System.currentTimeMillis());
			GameData.renderer.releaseTarget(GameData.screenGraphics);
			return;
		} catch (Exception e) {
			GameData.renderer.releaseTarget(GameData.screenGraphics);
			return;
		}
	}

	private void drawOverlay() {
		try {
			// The condition reduces to the wipe opening or done, on screens taller than 160
			// pixels.
			if ((screenWipe.isOpening() || screenWipe.isDone() && topBanner.isFullyShown() || screenWipe
					.isDone())
					&& GameData.screenHeight > 160) {
				riderView.draw();
			}
			screenWipe.draw(GameData.screenGraphics);
			topBanner.paint();
			bottomBanner.paint();
			if (slideState == 2 && !screenWipe.isOpening() && !screenWipe.isDone()) {
				// On screens under 176 pixels high the stars sit at a fixed y of 42; otherwise
				// they sit 5 pixels below the info panel, with the second star one star width plus
				// 2 to the right.
				if (GameData.screenHeight < 176) {
					AnchoredGraphics.drawImageAligned(
							GameData.innerLeagueWon[currentRider] ? starOnImage
									: starOffImage, 29, 42, 0);
					AnchoredGraphics.drawImageAligned(
							GameData.outerLeagueWon[currentRider] ? starOnImage
									: starOffImage, 29 + starOnImage.getWidth()
									+ 2, 42, 0);
				} else {
					AnchoredGraphics.drawImageAligned(
							GameData.innerLeagueWon[currentRider] ? starOnImage
									: starOffImage, 29, riderView.getBottomEdge() + 5, 0);
					AnchoredGraphics.drawImageAligned(
							GameData.outerLeagueWon[currentRider] ? starOnImage
									: starOffImage, 29 + starOnImage.getWidth()
									+ 2, riderView.getBottomEdge() + 5, 0);
				}

			}
			// Drawn only while the rider is shown and locked and nextRider is below 6; the box
			// height is the measured text height plus one line spacing.
			if (bottomBanner.isFullyShown() && slideState == 2 && locked
					&& screenWipe.isDone()
					&& nextRider < 6) {
				TextRenderer.setFont(1);
				GameData.screenGraphics.setColor(0x880000);
				AnchoredGraphics.fillRectAligned(0, 0, ImageUtil.scaleXOf(10),
						riderLockedTextHeight + TextRenderer.getSpacing(), 0xfff666);
				GameData.screenGraphics.setColor(0xffffff);
				AnchoredGraphics.drawRectAligned(0, 0, ImageUtil.scaleXOf(10),
						riderLockedTextHeight + TextRenderer.getSpacing(), 0xfff666);
				AnchoredGraphics
						.drawWrappedText(GameData.strings.getString(39), 0,
								0, ImageUtil.scaleXOf(20), riderLockedTextHeight,
								TextRenderer.getSpacing(), 0, false, 0xfff666);
			}
			// Once the info panel has settled, slot 6 shows its own locked message until
			// shadowUnlocked is set.
			if (currentRider == 6
					&& riderView.isSettled() && !GameData.shadowUnlocked) {
				TextRenderer.setFont(1);
				GameData.screenGraphics.setColor(0x880000);
				AnchoredGraphics.fillRectAligned(0, -2, ImageUtil.scaleXOf(10),
						shadowLockedTextHeight + 4, 0xfff666);
				GameData.screenGraphics.setColor(0xffffff);
				AnchoredGraphics.drawRectAligned(0, -2, ImageUtil.scaleXOf(10),
						shadowLockedTextHeight + 4, 0xfff666);
				AnchoredGraphics
						.drawWrappedText(GameData.strings.getString(38), 0,
								0, ImageUtil.scaleXOf(20), shadowLockedTextHeight,
								TextRenderer.getSpacing(), 0, false, 0xfff666);
			}
			drawSoftPlay();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	private void drawSoftPlay() {
		if (!bottomBanner.isFullyShown() || softPlayFlipped == null
				|| softPlay == null) {
			return;
		}
		// The rotated image is drawn in every case, and the upright one only when the shown rider
		// can be chosen: slot 6 needs shadowUnlocked, and the others need locked to be false.
		if (currentRider == 6) {
			AnchoredGraphics.drawImageAligned(softPlayFlipped, ImageUtil
					.scaleXOf(5), 5, 0x999000);
			if (GameData.shadowUnlocked) {
				AnchoredGraphics.drawImageAligned(softPlay, ImageUtil
						.scaleXOf(5), 5, 0xaaa000);
			}
		} else {
			AnchoredGraphics.drawImageAligned(softPlayFlipped, ImageUtil
					.scaleXOf(5), 5, 0x999000);
			if (!locked) {
				AnchoredGraphics.drawImageAligned(softPlay, ImageUtil
						.scaleXOf(5), 5, 0xaaa000);
			}
		}
	}

	public final boolean isLoaded() {
		return ready;
	}

	private boolean paused = false;

	private boolean ready = false;

	/**
	 * Milliseconds left before another key press is accepted; presses count only while this value
	 * is negative.
	 */
	private int cooldown;

	private long prevTime;

	private long lastTime;

	private long elapsed;

	private long switchTimer;

	private Image glowBar;

	private Image glowBarFlipped;

	private Image softPlay;

	private Image softPlayFlipped;

	private ScrollingBanner topBanner;

	private ScrollingBanner bottomBanner;

	private InfoPanel riderView;

	private PlayerShip[] riders;

	private int angle = 0;

	private CameraNode sceneCamera;

	private LookAtCamera camera;

	private byte currentRider;

	private byte nextRider;

	/**
	 * Distance of the current preview from its rest position during a slide; it is halved while
	 * sliding in and doubled while sliding out.
	 */
	private int slideOffset;

	private byte slideState;

	private boolean locked;

	private int nextScreen;

	private int riderLockedTextHeight;

	private BarTransition screenWipe;

	private Image starOnImage;

	private Image starOffImage;

	private int shadowLockedTextHeight;
}

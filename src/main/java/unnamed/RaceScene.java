/*
 * Runs one race as a screen. load() builds the track, six ships, cameras, physics and the pause
 * menu over nine incremental calls; until then runFrame() does nothing. Each frame, runFrame()
 * drives a stage machine (1 intro fly-in, 2 countdown, 3 race, 6 finish zoom, 4 results, 5 pause
 * menu), then draws the 3D scene and a 2D overlay. The fields stage, substage, subState and phase
 * are shared by the update methods and by renderOverlay, which draws according to the same values.
 * The anonymous menu actions reach private state through the static accessors at the end, and
 * release() undoes load() and restores menu music.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class RaceScene extends BaseScreen {

    /**
     * Six ships after load step 5: slot 0 is the player and slots 1 to 5 are AiShip instances,
     * which the AiShip casts in the update and render loops rely on.
     */
    public Ship riders[];

    /**
     * Same object as riders[0], kept typed as PlayerShip for the player-only calls.
     */
    public PlayerShip playerRider;

    // AI riders ranked second and next-to-last (the nearest to a leading or a last player), used for the catch-up speed bonus
    private byte runnerUpIndex;
    /**
     * Both are refreshed by computeRanking, which searches only slots 1 to 5, so each keeps its
     * previous value when no AI holds that rank.
     */
    private byte nextToLastIndex;
    /**
     * Multiplier on baseMaxSpeed for the catch-up bonus, set at load step 7: 1.05 for planets
     * below 6, 1.09 otherwise.
     */
    private float catchUpRatio;

    // Trophy images shown after the last race of a series
    private Image winImage1;
    /**
     * Set only for planet 10; when it is non-null, renderOverlay stacks the two trophy images
     * instead of centring one.
     */
    private Image winImage2;

    //Scoring points based on rankings
    private static final int[] pointsTable = {10, 6, 4, 3, 2, 1, 0, 0, 0, 0, 0};
    // Stage to return to when the pause menu closes.
    private static short prevStage;
    //Stage the game is on.
    private static short stage;
    //Stage start time
    private long stageStart;

    /**
     * Milliseconds left in the countdown, set to 4000 when the intro ends; renderOverlay picks the
     * 3, 2, 1 or go image from each 1000 ms band of it.
     */
    private long countdownTimer;

    // angle of the bobbing trophy animation
    private int spinAngle;

    // --- Intro and fade timer ---
    private long introTimer;

    // --- Countdown ---
    private boolean countdownDone;
    /**
     * Index 0 holds the go image and 1 to 3 the digits, so the overlay draws the image whose index
     * matches the whole seconds left.
     */
    private Image[] countdownImages;

    // --- HUD ---
    private RankLabelRenderer rankLabels;


    // --- Race state ---
    private boolean running;
    /**
     * Timestamp of the previous frame; load step 9 sets it to the current time so the first
     * frameDelta is near zero.
     */
    private long lastTime;
    /**
     * Debounce in milliseconds: runFrame subtracts frameDelta each frame, each action needs it
     * below zero and resets it to 200, so a held bit fires at most about every 200 ms.
     */
    private long inputCooldown = 200;

    /**
     * Rotated 180 degrees from softPlayImage at load step 2 and used for the menu's soft-key
     * sprites, while softPlayImage itself is drawn as the on-screen hint.
     */
    private Image softPlayIcon;
    private Image softPlayImage;

    // --- Finish sequence ---

    private MessageBox awardBanner;

    // phase of the finish camera zoom
    private int substage;

    // step of the results screen
    private int subState;
    /**
     * Holds the ship bodies, weapons and mines; created at load step 6 with each range paired with
     * the track length, and cleared in release.
     */
    private PhysicsWorld physics;

    /**
     * Input mask of the previous unpaused frame, compared in runFrame to set inputChanged for the
     * steering calls.
     */
    private int lastInput;

    /**
     * Performs one loading step per call by advancing loadStage from 1 to 9, so the caller keeps
     * calling until isLoaded() reports true. Step 3 steps back while the level file is still
     * loading, which repeats it until LevelLoader is done. Later steps rely on earlier ones: the
     * riders need the track finished at step 4, the cameras need playerRider from step 5, and the
     * menu needs softPlayIcon from step 2.
     */
    public final void load() {
        // loading is spread over several calls, one step per call
        loadStage++;

        if (loadStage == 1) {
            // Menu music is stopped here only when firstRun is clear; with firstRun set, step 7
            // stops it and starts the race music instead.
            if (GameData.musicEnabled && GameData.soundPlayer != null && !GameData.firstRun) {
                GameData.soundPlayer.stop();
            }
            rivalsVisible = true;
            // Working objects for the finish zoom; updateZoom overwrites them in place.
            targetCameraPosition = new Vector3D();
            modelTransform = new FixedTransform();
            substage = 0;
            subState = 0;
            GameConfig.detailLevel = GameData.detailLevel;
            Hud.loadImages();
        }

        if (loadStage == 2) {


            // Championship place per rider slot, filled in by updateResults and read by the
            // standings table.
            this.rankings = new int[6];

            stage = 1; // INTRO

            // The intro fly-in lasts 3000 ms; updateIntro counts this down.
            introTimer = 3000;
            countdownTimer = 0;
            countdownDone = false;

            countdownImages = new Image[4];
            // Any load failure is swallowed and leaves the affected images null; renderOverlay
            // checks the trophy images for null before drawing them.
            try {
                countdownImages[0] = ImageUtil.loadImage("/DorteNor/content/interface/countdown_go.png");
                countdownImages[1] = ImageUtil.loadImage("/DorteNor/content/interface/countdown1.png");
                countdownImages[2] = ImageUtil.loadImage("/DorteNor/content/interface/countdown2.png");
                countdownImages[3] = ImageUtil.loadImage("/DorteNor/content/interface/countdown3.png");

                softPlayImage = ImageUtil.loadImage("/DorteNor/content/interface/soft_play.png");
                softPlayIcon = Image.createImage(softPlayImage, 0, 0, softPlayImage.getWidth(), softPlayImage.getHeight(), Sprite.TRANS_ROT180);

                winImage1 = null;
                winImage2 = null;

                // Trophy art is loaded only for planets 5 and 10, the two values of currentPlanet
                // for which updateResults can reach the trophy step.
                if (GameData.currentPlanet == 5) {
                    winImage1 = ImageUtil.loadEncryptedImage("/DorteNor/content/interface/win1.png");
                } else if (GameData.currentPlanet == 10) {
                    winImage1 = ImageUtil.loadEncryptedImage("/DorteNor/content/interface/win2a.png");
                    winImage2 = ImageUtil.loadEncryptedImage("/DorteNor/content/interface/win2b.png");
                }

            } catch (Exception ignored) {
            }

            // Releases the previous level data before step 3 loads the new file.
            LevelLoader.release();
        }

        if (loadStage == 3) {
            boolean stillLoading;
            // The level file name uses two digits: planet 0 loads 01, planet 10 loads 10, and the
            // others get a leading zero, e.g. planet 7 loads levelPath + "07.prt".
            if (GameData.currentPlanet == 0) {
                stillLoading = LevelLoader.isLoading(GameData.levelPath + "01.prt", false);
            } else if (GameData.currentPlanet == 10) {
                stillLoading = LevelLoader.isLoading(GameData.levelPath + "10.prt", false);
            } else {
                stillLoading = LevelLoader.isLoading(GameData.levelPath + "0" + GameData.currentPlanet + ".prt", false);
            }

            // Undoing the increment makes the next call run step 3 again.
            if (stillLoading) {
                --this.loadStage;
            }
        }
        if (loadStage == 4) {
            LevelLoader.finish();
        }
        if (loadStage == 5) {
            // Six slots: the player in slot 0 and five AI riders.
            riders = new Ship[6];
            riders[0] = new PlayerShip();
            playerRider = (PlayerShip) riders[0];
            playerRider.loadCar("rider_" + GameData.selectedRider + "_setup", false, 0, 0, 190, 302, GameData.selectedRider, true, false);
            // riderId starts at 0 for planets up to 5 and at 6 after that; later planets also
            // speed up the AI by (planet - 6) / 30, so planet 6 gives 1.0 and planet 10 about
            // 1.133.
            int riderId = GameData.currentPlanet < 6 ? 0 : 6;
            float aiSpeedFactor = 1.0F;
            if (GameData.currentPlanet > 5) {
                aiSpeedFactor = (GameData.currentPlanet - 6) / 30.0F + 1.0F;
            }

            for (int slot = 0; slot < this.riders.length - 1; ++slot) {
                // Skips the player's own rider within the current group of six. Example:
                // selectedRider 2 on an early planet gives the AI ids 0, 1, 3, 4 and 5.
                if (slot == (GameData.selectedRider < 6 ? GameData.selectedRider : GameData.selectedRider - 6)) {
                    ++riderId;
                }

                // AI riders start ahead of the player at 6800, 5400, 4000, 2600 and 1200,
                // alternating 200 to either side; the id passed on is reduced into 0 to 5 by
                // subtracting 6.
                this.riders[slot + 1] = new AiShip();
                ((AiShip) this.riders[slot + 1]).load("rider_" + riderId + "_setup", true, 6800 - slot * 1400, slot % 2 == 0 ? 200 : -200, 190, 302, riderId < 6 ? riderId : riderId - 6, false, true, aiSpeedFactor);
                ++riderId;
            }

            // Each weapon set gets the whole field plus its owner's index; update(0) then places
            // every ship without advancing time, and each AI ship refreshes its LOD against the
            // player's progress.
            for (int index = 0; index < this.riders.length; ++index) {
                if (this.riders[index].rockets != null) {
                    this.riders[index].rockets.setItems(this.riders, index);
                }

                if (this.riders[index].lasers != null) {
                    this.riders[index].lasers.setItems(this.riders, index);
                }

                this.riders[index].update(0L);
                if (index != 0) {
                    ((AiShip) this.riders[index]).updateLod(this.playerRider.progress, index);
                }
            }
        }
        if (loadStage == 6) {
            // Builds the 3D camera and the chase camera that follows the player model at distance
            // -413 and GameData.cameraHeight.
            this.sceneCamera = CameraNode.createCamera(GameData.screenWidth, GameData.screenHeight);
            GameData.sceneTraverser.setCamera(this.sceneCamera);
            this.camera = new ChaseCamera(GameData.screenWidth, GameData.screenHeight, LevelLoader.track, -413, GameData.cameraHeight, this.playerRider.model, this.sceneCamera);
            this.camera.updateCamera(playerRider.progress, playerRider.xPos, ((Ship) playerRider).speed, 0, 0.0F, 0.0F, false);

            // Starts at the base field of view of 500, the value runFrame eases back to when no
            // boost is active.
            this.camera.setFieldOfView(500);
            this.camera.render(0L);
            this.fieldOfView = 500;

            ChaseCamera.maxSpeed = this.playerRider.maxSpeed;

            this.physics = new PhysicsWorld();
            this.physics.setAttractRange(1000, (int) LevelLoader.track.getTotalLength());
            this.physics.setSeparation(2000, (int) LevelLoader.track.getTotalLength());
            this.physics.setBounceMargin(400, (int) LevelLoader.track.getTotalLength());

            // Every ship, the player included, becomes a physics body.
            for (int index = 0; index < this.riders.length; ++index) {
                this.physics.addBody(this.riders[index]);
            }
        }
        if (loadStage == 7) {
            if (GameData.musicEnabled && GameData.firstRun) {
                GameData.soundPlayer.stop();
                // Odd planets get the first in-game track and even planets the second; the pause
                // menu's music toggle uses the same rule.
                if (GameData.currentPlanet % 2 == 1) {
                    GameData.musicPath = "/DorteNor/content/sound/ingame.mid";
                } else {
                    GameData.musicPath = "/DorteNor/content/sound/ingame2.mid";
                }

                GameData.soundPlayer.play(GameData.musicPath);
            }

            this.loadingScreen = new BarTransition(GameData.screenWidth, GameData.screenHeight);
            this.loadingScreen.reset();
            this.phase = 0;

            // Starts the header offset at the full overlay height, the value stepSlideOut then
            // shrinks to zero.
            if (SlidePanel.overlayImage != null) {
                this.slideOffset = SlidePanel.overlayImage.getHeight();
            } else {
                this.slideOffset = 0;
            }

            this.catchUpRatio = GameData.currentPlanet < 6 ? 1.05F : 1.09F;

            // baseMaxSpeed keeps each unmodified top speed so that runFrame can apply or remove
            // the catch-up multiplier each frame without compounding it.
            this.playerRider.baseMaxSpeed = this.playerRider.maxSpeed;

            for (int i = 0; i < this.riders.length; ++i) {
                this.riders[i].baseMaxSpeed = this.riders[i].maxSpeed;
            }

            this.rankLabels = new RankLabelRenderer();
        }
        if (loadStage == 8) {
            // Shared label whose text index the pause actions switch between 0 and 47 to show what
            // the confirm page's yes will do; its own action does nothing and reports inactive.
            confirmLabel = new IndexedLabelItem(GameData.strings, 0, GameData.screenGraphics, new MenuAction() {
                public final void perform() {
                }

                public final boolean isActive() {
                    return false;
                }
            });

            pauseMenu = new PagedMenu();

            FocusManager pausePage = new FocusManager();
            FocusManager confirmPage = new FocusManager();
            FocusManager finishPage = new FocusManager();
            Widget pausePanel = new SlidePanel(13, GameData.screenWidth, GameData.screenHeight, GameData.screenGraphics);

            // Sets selectedOption to 1 and opens the confirm page, where yes then calls
            // GameData.screenManager.exit().
            pausePanel.addChild(new IndexedLabelItem(GameData.strings, 0, GameData.screenGraphics, new MenuAction() {
                public int value = 1;

                public final void perform() {
                    setSelected(RaceScene.this, value);
                    if (getSelected(RaceScene.this) == 0) {
                        getConfirmLabel(RaceScene.this).setIndex(47);
                    } else {
                        getConfirmLabel(RaceScene.this).setIndex(0);
                    }
                    getPauseMenu(RaceScene.this).showPage(1);
                }

                public final boolean isActive() {
                    return true;
                }
            }));

            // The two string indices are swapped according to the current setting so the label
            // starts on the state in force; either action flips sfxEnabled.
            if (GameData.sfxEnabled) {
                pausePanel.addChild(new ToggleTextItem(GameData.strings, 13, 14, GameData.screenGraphics, new MenuAction() {
                    public final void perform() {
                        if (GameData.sfxEnabled) {
                            GameData.sfxEnabled = false;
                        } else {
                            GameData.sfxEnabled = true;
                        }
                    }

                    public final boolean isActive() {
                        return true;
                    }
                }));
            } else {
                pausePanel.addChild(new ToggleTextItem(GameData.strings, 14, 13, GameData.screenGraphics, new MenuAction() {
                    public final void perform() {
                        if (GameData.sfxEnabled) {
                            GameData.sfxEnabled = false;
                        } else {
                            GameData.sfxEnabled = true;
                        }
                    }

                    public final boolean isActive() {
                        return true;
                    }
                }));
            }

            // The music toggle is offered only when firstRun is set.
            if (GameData.firstRun) {
                if (GameData.musicEnabled) {
                    pausePanel.addChild(new ToggleTextItem(GameData.strings, 86, 87, GameData.screenGraphics, new MenuAction() {
                        public final void perform() {
                            if (GameData.musicEnabled) {
                                GameData.musicEnabled = false;
                                GameData.soundPlayer.stop();
                            } else {
                                GameData.musicEnabled = true;
                                if (GameData.currentPlanet % 2 == 1) {
                                    GameData.musicPath = "/DorteNor/content/sound/ingame.mid";
                                } else {
                                    GameData.musicPath = "/DorteNor/content/sound/ingame2.mid";
                                }

                                GameData.soundPlayer.play(GameData.musicPath);
                            }

                        }

                        public final boolean isActive() {
                            return true;
                        }
                    }));
                } else {
                    pausePanel.addChild(new ToggleTextItem(GameData.strings, 87, 86, GameData.screenGraphics, new MenuAction() {
                        public final void perform() {
                            if (GameData.musicEnabled) {
                                GameData.musicEnabled = false;
                                GameData.soundPlayer.stop();
                            } else {
                                GameData.musicEnabled = true;
                                if (GameData.currentPlanet % 2 == 1) {
                                    GameData.musicPath = "/DorteNor/content/sound/ingame.mid";
                                } else {
                                    GameData.musicPath = "/DorteNor/content/sound/ingame2.mid";
                                }

                                GameData.soundPlayer.play(GameData.musicPath);
                            }

                        }

                        public final boolean isActive() {
                            return true;
                        }
                    }));
                }
            }

            // Sets selectedOption to 0, so confirming returns to screen 2 with timeTrial cleared.
            pausePanel.addChild(new IndexedLabelItem(GameData.strings, 47, GameData.screenGraphics, new MenuAction() {
                public int value = 0;

                public final void perform() {
                    setSelected(RaceScene.this, this.value);
                    if (getSelected(RaceScene.this) == 0) {
                        getConfirmLabel(RaceScene.this).setIndex(47);
                    } else {
                        getConfirmLabel(RaceScene.this).setIndex(0);
                    }
                    getPauseMenu(RaceScene.this).showPage(1);
                }

                public final boolean isActive() {
                    return true;
                }
            }));

            // Leaves for screen 0 without confirmation: starts the bar transition and puts the
            // menu in phase 5, where updateLoadingScreen waits for it to open.
            pausePanel.addChild(new IndexedLabelItem(GameData.strings, 45, GameData.screenGraphics, new MenuAction() {
                public final void perform() {
                    getLoadingScreen(RaceScene.this).start();
                    setNextScreenIndex(RaceScene.this, 0);
                    setPhase(RaceScene.this, (byte) 5);
                }

                public final boolean isActive() {
                    return true;
                }
            }));

            // Resume: restarts slideOffset at 1 for stepSlideDown to grow, nextPhase moves phase 2
            // to 3, and stageStart times the 500 ms slide.
            pausePanel.addChild(new IndexedLabelItem(GameData.strings, 46, GameData.screenGraphics, new MenuAction() {
                public final void perform() {
                    setSlideOffset(RaceScene.this, 1);
                    nextPhase(RaceScene.this);
                    setStageStart(RaceScene.this, System.currentTimeMillis());
                }

                public final boolean isActive() {
                    return true;
                }
            }));

            ((SlidePanel) pausePanel).addCell(new ImageSprite(softPlayIcon, ImageUtil.scaleXOf(5), 5, 10063872, (short) 0, new MenuAction() {
                // Same resume action, offered as a cell of the panel.
                public final void perform() {
                    setSlideOffset(RaceScene.this, 1);
                    nextPhase(RaceScene.this);
                    setStageStart(RaceScene.this, System.currentTimeMillis());
                }

                public final boolean isActive() {
                    return true;
                }
            }));

            // Attached first, so it is child 0 of the pause page, the index handleInput passes to
            // select when bit 0x4000 is set.
            pausePage.attachChild(new ImageSprite(softPlayIcon, ImageUtil.scaleXOf(5), 5, 10063872, (short) 0, new MenuAction() {
                public final void perform() {
                    RaceScene.setSlideOffset(RaceScene.this, 1);
                    RaceScene.nextPhase(RaceScene.this);
                    RaceScene.setStageStart(RaceScene.this, System.currentTimeMillis());
                }

                public final boolean isActive() {
                    return true;
                }
            }));

            pausePage.attachChild(pausePanel);
            Widget confirmPanel = new SlidePanel(13, GameData.screenWidth, GameData.screenHeight, GameData.screenGraphics);

            // Yes: selectedOption 0 returns to screen 2 through the loading bar with timeTrial
            // cleared; any other value calls GameData.screenManager.exit().
            confirmPanel.addChild(new IndexedLabelItem(GameData.strings, 33, GameData.screenGraphics, new MenuAction() {
                public final void perform() {
                    if (RaceScene.getSelected(RaceScene.this) == 0) {
                        RaceScene.getLoadingScreen(RaceScene.this).start();
                        RaceScene.setNextScreenIndex(RaceScene.this, 2);
                        GameData.timeTrial = false;
                        RaceScene.setPhase(RaceScene.this, (byte) 5);
                    } else {
                        GameData.screenManager.exit();
                    }

                }

                public final boolean isActive() {
                    return true;
                }
            }));

            // No: goes back to the finish page when the menu was opened from results (prevStage
            // 4), otherwise to the pause page.
            confirmPanel.addChild(new IndexedLabelItem(GameData.strings, 34, GameData.screenGraphics, new MenuAction() {
                public final void perform() {
                    if (prevStage == 4) {
                        RaceScene.getPauseMenu(RaceScene.this).showPage(2);
                    } else {
                        RaceScene.getPauseMenu(RaceScene.this).showPage(0);
                    }
                }

                public final boolean isActive() {
                    return true;
                }
            }));

            // The shared confirmLabel shows which action yes will take.
            confirmPanel.addChild(confirmLabel);
            ((SlidePanel) confirmPanel).addCell(new ImageSprite(softPlayIcon, ImageUtil.scaleXOf(5), 5, 10063872, (short) 0, new MenuAction() {
                public final void perform() {
                    if (prevStage == 4) {
                        RaceScene.getPauseMenu(RaceScene.this).showPage(2);
                    } else {
                        RaceScene.getPauseMenu(RaceScene.this).showPage(0);
                    }
                }

                public final boolean isActive() {
                    return true;
                }
            }));

            confirmPage.attachChild(new ImageSprite(softPlayIcon, ImageUtil.scaleXOf(5), 5, 10063872, (short) 0, new MenuAction() {
                public final void perform() {
                    if (prevStage == 4) {
                        RaceScene.getPauseMenu(RaceScene.this).showPage(2);
                    } else {
                        RaceScene.getPauseMenu(RaceScene.this).showPage(0);
                    }
                }

                public final boolean isActive() {
                    return true;
                }
            }));

            confirmPage.attachChild(confirmPanel);
            // Finish page, shown by updateResults after a single race outside a championship.
            Widget finishPanel = new SlidePanel(13, GameData.screenWidth, GameData.screenHeight, GameData.screenGraphics);
            finishPanel.addChild(new IndexedLabelItem(GameData.strings, 0, GameData.screenGraphics, new MenuAction() {
                public int value = 1;

                public final void perform() {
                    setSelected(RaceScene.this, value);
                    if (getSelected(RaceScene.this) == 0) {
                        getConfirmLabel(RaceScene.this).setIndex(47);
                    } else {
                        getConfirmLabel(RaceScene.this).setIndex(0);
                    }
                    getPauseMenu(RaceScene.this).showPage(1);
                }

                public final boolean isActive() {
                    return true;
                }
            }));

            // Returns to screen 2 at once, with timeTrial cleared and no confirmation step.
            finishPanel.addChild(new IndexedLabelItem(GameData.strings, 47, GameData.screenGraphics, new MenuAction() {
                public final void perform() {
                    getLoadingScreen(RaceScene.this).start();
                    setNextScreenIndex(RaceScene.this, 2);
                    GameData.timeTrial = false;
                    setPhase(RaceScene.this, (byte) 5);
                }

                public final boolean isActive() {
                    return true;
                }
            }));

            finishPanel.addChild(new IndexedLabelItem(GameData.strings, 45, GameData.screenGraphics, new MenuAction() {
                public final void perform() {
                    getLoadingScreen(RaceScene.this).start();
                    setNextScreenIndex(RaceScene.this, 0);
                    setPhase(RaceScene.this, (byte) 5);
                }

                public final boolean isActive() {
                    return true;
                }
            }));

            finishPage.attachChild(finishPanel);
            // Group order fixes the page numbers used by showPage: pausePage is 0, confirmPage 1
            // and finishPage 2.
            pauseMenu.addGroup(pausePage);
            pauseMenu.addGroup(confirmPage);
            pauseMenu.addGroup(finishPage);
            pauseMenu.open();
        }
        if (loadStage == 9) {
            // Final step: clears frameDelta and sets now and lastTime to the current time so the
            // first frame measures from here; running then unblocks runFrame and isLoaded.
            this.frameDelta = 0L;
            now = lastTime = System.currentTimeMillis();
            running = true;
        }
    }

    /**
     * Undoes load: saves progress, drops the cameras, menu and ships, releases level data,
     * switches to menu music if enabled, and requests garbage collection. Resetting loadStage lets
     * a later load start again at step 1. It expects load to have reached at least step 6, since
     * it calls physics.clear() and walks riders.
     */
    public final void release() {
        loadStage = 0;
        GameData.saveProgress();
        sceneCamera = null;
        confirmLabel = null;
        softPlayIcon = null;
        softPlayImage = null;

        awardBanner = null;

        physics.clear();
        physics = null;

        targetCameraPosition = null;
        targetCamera = null;
        modelTransform = null;
        orbitCamera = null;

        Hud.releaseImages();

        // Each ship releases its own resources before its slot is cleared.
        for (int index = 0; index < this.riders.length; ++index) {
            this.riders[index].release();
            this.riders[index] = null;
        }

        this.riders = null;

        countdownImages = null;
        rankings = null;

        this.loadingScreen = null;

        this.pauseMenu = null;

        LevelLoader.release();
        if (GameData.musicEnabled) {
            GameData.soundPlayer.stop();
            GameData.musicPath = "/DorteNor/content/sound/menu.mid";
            GameData.soundPlayer.play(GameData.musicPath);
        }

        // rankLabels is disposed only if load step 7 created it.
        if (this.rankLabels != null) {
            this.rankLabels.dispose();
            this.rankLabels = null;
        }

        // With running false, runFrame returns at once and isLoaded reports false.
        System.gc();
        running = false;
    }


    /**
     * Ranks riders still racing behind the ones that have finished. finishedPlace starts at 1 and
     * counts riders with progress above 3.0, so unfinished riders start at the first free place;
     * each pair of unfinished riders then adds one to the one behind, with equal progress counted
     * against the later slot. Finished riders keep the rank they had when they crossed. Example:
     * two finished and four racing at 2.9, 2.5, 2.5 and 1.0 get ranks 3, 4, 5 and 6.
     */
    private void computeRanking() {

        short finishedPlace = 1;

        for (int index = 0; index < this.riders.length; ++index) {
            if (this.riders[index].progress > 3.0F) {
                ++finishedPlace;
            }
        }

        for (int index = 0; index < this.riders.length; ++index) {
            if (this.riders[index].progress < 3.0F) {
                this.riders[index].rank = finishedPlace;
            }
        }

        for (int first = 0; first < this.riders.length; ++first) {
            if (this.riders[first].progress < 3.0F) {
                for (int second = first + 1; second < this.riders.length; ++second) {
                    if (this.riders[second].progress < 3.0F) {
                        if (this.riders[first].progress < this.riders[second].progress) {
                            ++this.riders[first].rank;
                        } else {
                            ++this.riders[second].rank;
                        }
                    }
                }
            }
        }

        // Only AI slots 1 to 5 are searched for the runner-up (rank 2) and the next-to-last (rank
        // riders.length - 1, which is 5), the rivals runFrame compares the player against for the
        // catch-up bonus.
        for (int index = 1; index < this.riders.length; ++index) {
            if (this.riders[index].rank == 2) {
                this.runnerUpIndex = (byte) index;
            } else if (this.riders[index].rank == this.riders.length - 1) {
                this.nextToLastIndex = (byte) index;
            }
        }


    }

    /**
     * True once load has run step 9 and until release runs.
     */
    public final boolean isLoaded() {
        return this.running;
    }

    /**
     * Gates the AI update in updateRace; this class sets it to true and does not change it.
     */
    private boolean ridersEnabled = true;
    /**
     * Whether the AI ships are drawn: set at load step 1 and cleared when the player finishes, so
     * the finish zoom and results show only the player.
     */
    private boolean rivalsVisible;

    /**
     * Runs one frame for the given input bit mask: measures frameDelta, updates the current stage,
     * eases the field of view, applies the catch-up speed bonus, moves the active camera, then
     * draws the scene and overlay and checks the pause bit. Nothing runs before load finishes, and
     * while paused the timestamps advance but nothing is updated or drawn. A stage update that
     * returns true has already switched screens, so the frame stops there.
     */
    public final void runFrame(int input) {
        if (!this.running) {
            return;
        }

        this.inputChanged = false;

        // inputChanged marks frames whose mask differs from the previous one and is passed to the
        // steering calls.
        if (this.lastInput != input) {
            this.inputChanged = true;
        }

        // Cleared at the start of each frame; playerRider.exploding is read after drawing to
        // decide on vibration.
        this.playerRider.exploding = false;
        GameConfig.dangerWarning = false;

        this.lastTime = this.now;
        this.now = System.currentTimeMillis();
        this.frameDelta = this.now - this.lastTime;
        // inputCooldown runs down by elapsed time in every stage, so a press made just before a
        // stage change is still debounced after it.
        this.inputCooldown -= this.frameDelta;

        // While paused, lastTime follows now and the update, drawing and pause check below are all
        // skipped.
        if (this.paused) {
            this.lastTime = this.now;
        } else {
            // Stage updates, the field of view, the catch-up bonus and camera moves run only when
            // GameConfig.sfxEnabled is set.
            if (GameConfig.sfxEnabled) {
                // The player and level keep animating in every stage except the pause menu.
                if (this.stage != 5) {
                    this.playerRider.update(this.frameDelta);
                    LevelLoader.update(this.frameDelta);
                }

                switch (this.stage) {
                    case 1:
                        this.updateIntro(input);
                        break;
                    case 2:
                        this.updateCountdown(input);
                        break;
                    case 3:
                        if (this.updateRace(input)) {
                            return;
                        }
                        break;
                    case 4:
                        if (this.updateResults(input)) {
                            return;
                        }
                        break;
                    case 5:
                        if (this.updatePauseMenu(input)) {
                            return;
                        }
                        break;
                    case 6:
                        this.updateZoom(input);
                }

                // Target field of view: 500 normally, 768 while boosting and 1200 when boostFull
                // is set, which takes priority. The value moves toward it at 0.3 per ms, e.g. 12
                // per 40 ms frame, and is clamped so it does not overshoot.
                int limit = 500;
                if (this.playerRider.boosting) {
                    limit = 768;
                }

                if (this.playerRider.boostFull) {
                    limit = 1200;
                }

                if (this.fieldOfView < limit) {
                    fieldOfView += (int) (frameDelta * 0.3F);
                    if (fieldOfView > limit) fieldOfView = limit;
                    camera.setFieldOfView(fieldOfView);
                }


                if (this.fieldOfView > limit) {
                    fieldOfView -= (int) (frameDelta * 0.3F);
                    if (fieldOfView < limit) fieldOfView = limit;
                    camera.setFieldOfView(fieldOfView);
                }

                // Catch-up bonus. When the player leads the runner-up by more than 0.01 of
                // progress, every AI top speed becomes baseMaxSpeed times catchUpRatio; when the
                // player is last and more than 0.01 behind the next-to-last, only the player gets
                // it. accelRate is set to maxSpeed / 20 in every branch. Example: base 100 with
                // ratio 1.05 gives maxSpeed 105 and accelRate 5.25.
                if (riders[0].rank == 1) {
                    if (riders[0].progress - riders[runnerUpIndex].progress > 0.01) {
                        for (int i = 1; i < riders.length; i++) {
                            riders[i].maxSpeed = riders[i].baseMaxSpeed * catchUpRatio;
                            riders[i].accelRate = riders[i].maxSpeed / 20.0F;
                        }
                    } else {
                        for (int i = 0; i < riders.length; i++) {
                            riders[i].maxSpeed = riders[i].baseMaxSpeed;
                            riders[i].accelRate = riders[i].maxSpeed / 20.0F;
                        }
                    }
                } else if (riders[0].rank == riders.length) {
                    // In this branch the AI speeds keep whatever an earlier frame set.
                    if (riders[nextToLastIndex].progress - riders[0].progress > 0.01) {
                        riders[0].maxSpeed = riders[0].baseMaxSpeed * catchUpRatio;
                    } else {
                        riders[0].maxSpeed = riders[0].baseMaxSpeed;
                    }
                    riders[0].accelRate = riders[0].maxSpeed / 20.0F;
                } else {
                    for (int i = 0; i < riders.length; i++) {
                        riders[i].maxSpeed = riders[i].baseMaxSpeed;
                        riders[i].accelRate = riders[i].maxSpeed / 20.0F;
                    }
                }

                // The results stage, and the pause menu opened from it, keep the orbit camera
                // turning; the finish zoom drives its own cameras in updateZoom; every other stage
                // renders the chase camera.
                if (this.stage == 4 || this.stage == 5 && prevStage == 4) {
                    this.orbitCamera.update(this.frameDelta);
                } else if (this.stage != 6) {
                    this.camera.render(this.frameDelta);
                }
            }

            // Clears the screen to black before the 3D pass and the 2D overlay.
            GameData.screenGraphics.setColor(0);
            GameData.screenGraphics.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
            this.render();
            this.renderOverlay();

            // Pause bit 16384 opens the menu only from stages 1 to 3; prevStage records where
            // stepFinish returns to, and stageStart restarts the stage clock.
            if ((input & 16384) != 0 && this.inputCooldown < 0L && this.stage != 5 && this.stage != 6 && this.stage != 4) {
                this.prevStage = this.stage;
                this.inputCooldown = 200L;
                this.stage = 5;
                this.stageStart = System.currentTimeMillis();
            }

            // Vibrates for 100 ms when the player exploded this frame and sfxEnabled is set.
            if (this.playerRider.exploding && GameData.sfxEnabled) {
                GameConfig.display.vibrate(100);
            }

            this.lastInput = input;
        }
    }

    /**
     * Flies the camera from far down the track back to the chase position over introTimer's 3000
     * ms, then starts the countdown. Bit 256 skips the rest by forcing introTimer below zero.
     */
    private void updateIntro(int input) {
        if (this.inputCooldown < 0L && (input & 256) != 0) {
            this.inputCooldown = 200L;
            this.introTimer = -1L;
            this.countdownDone = true;

            // On a skip, the AI LOD is refreshed once, as it is when the fly-in passes behind the
            // start.
            for (int index = 1; index < this.riders.length; ++index) {
                ((AiShip) this.riders[index]).updateLod(this.playerRider.progress, index);
            }
        }

        // Countdown setup: restores the chase distance and height, starts the 4000 ms countdown
        // and snaps the camera behind the player.
        if (this.introTimer < 0L) {
            this.stage = 2;
            this.camera.setFollowDistance(-413);
            this.camera.cameraHeight = GameData.cameraHeight;
            this.countdownTimer = 4000;
            this.camera.updateCamera(this.playerRider.progress, this.playerRider.xPos, ((Ship) this.playerRider).speed, 0, 0.0F, 0.0F, true);
        } else {
            // remaining falls from 1 to 0 over the intro, so distance runs from -413 + 9000 = 8587
            // down to -413.
            float remaining = this.introTimer / 3000.0F;

            int height = 0;

            int distance;
            // The first frame with distance below zero refreshes the AI LOD once, guarded by
            // countdownDone.
            if ((distance = (int) (-413.0F + remaining * 9000.0F)) < 0 && !this.countdownDone) {
                this.countdownDone = true;

                for (int index = 1; index < this.riders.length; ++index) {
                    ((AiShip) this.riders[index]).updateLod(this.playerRider.progress, index);
                }
            }

            // Converts distance into the track-fraction units that updateCamera takes.
            float trackPos = distance / LevelLoader.track.getTotalLength();

            // Behind the start the camera stays at track position 0; height comes out equal to
            // distance, so the offset passed is -413 - distance, e.g. distance -200 gives -213.
            if (trackPos < 0.0F) {
                height = (int) (distance / -413.0F * -413.0F);
                this.camera.setFollowDistance(-413);
                this.camera.updateCamera(0.0F, -413 - height, ((Ship) this.playerRider).speed, 0, 0.0F, 0.0F, true);
            } else {
                // Within the first 2000 units the height eases along a quarter cosine: 0 at
                // distance 2000, about -292 at 1000 and -413 at 0.
                if (trackPos < 2000.0F / LevelLoader.track.getTotalLength()) {
                    height = (int) (Math.cos(1.5707963267948966 * (distance / 2000.0F)) * -413.0);
                }

                this.camera.updateCamera(trackPos, height, ((Ship) this.playerRider).speed, 0, 0.0F, 0.0F, true);
            }

            this.introTimer -= this.frameDelta;
        }
    }


    /**
     * Counts down 4000 ms; when the timer falls below zero the grid is ranked and the race begins.
     * The images shown meanwhile are chosen in renderOverlay.
     */
    private void updateCountdown(int input) {
        this.countdownTimer -= this.frameDelta;

        if (this.countdownTimer < 0L) {
            this.computeRanking();
            this.stage = 3;
        }

    }

    /**
     * Applies player input, steps the AI and physics, ranks the field and detects the finish. It
     * returns false in every case.
     */
    private boolean updateRace(int input) {
        // Any of bits 256, 4194304 or 8388608 uses one item, checked in the order rockets, mines,
        // lasers, boost, so only the first one held is used.
        if (((input & 256) != 0 || (input & 4194304) != 0 || (input & 8388608) != 0) && this.inputCooldown < 0L) {
            this.inputCooldown = 200L;
            if (this.playerRider.hasRockets) {
                this.physics.fireRocket(this.playerRider, 0);
            } else if (this.playerRider.hasMines) {
                this.physics.dropMine(this.playerRider, 0);
            } else if (this.playerRider.hasLasers) {
                this.physics.fireLaser(this.playerRider, 0);
            } else if (this.playerRider.hasBoost) {
                this.physics.useBoost(this.playerRider, true);
            }
        }

        // Without a brake bit the player accelerates on its own.
        if ((input & 4096) != 0 || (input & 2048) != 0 || (input & GameData.downKey) != 0) {
            this.playerRider.brake(this.frameDelta);
        } else {
            this.playerRider.accelerate(this.frameDelta);
        }

        // Both steering bits can be applied in the same frame.
        if ((input & 32) != 0) {
            this.playerRider.steerRight(this.frameDelta, this.inputChanged);
        }

        if ((input & 4) != 0) {
            this.playerRider.steerLeft(this.frameDelta, this.inputChanged);
        }

        // AI ships move and refresh their LOD against the player's progress before the physics
        // step.
        if (this.ridersEnabled) {
            for (int index = 1; index < this.riders.length; ++index) {
                this.riders[index].update(this.frameDelta);
                ((AiShip) this.riders[index]).updateLod(this.playerRider.progress, index);
            }
        }

        this.physics.update(this.frameDelta);

        // AI collided flags are reset after the physics step so the next frame starts clear.
        for (int index = 1; index < this.riders.length; ++index) {
            this.riders[index].collided = false;
        }

        this.camera.updateCamera(this.playerRider.progress, this.playerRider.xPos, ((Ship) this.playerRider).speed, 0, 0.0F, 0.0F, false);
        this.computeRanking();
        // Finish: progress 3 means the third lap is done, as the HUD shows lap (int)progress + 1
        // of 3. Every rider is scored by rank into championshipPoints[level]: 10, 6, 4, 3, 2, 1
        // for ranks 1 to 6. introTimer is reused as the 3000 ms fade of the finish zoom.
        if ((int) this.riders[0].progress >= 3.0F) {
            for (int index = 0; index < this.riders.length; ++index) {
                GameData.championshipPoints[this.riders[index].level] += pointsTable[this.riders[index].rank - 1];
            }

            this.introTimer = 3000L;
            this.stage = 6;
            this.rivalsVisible = false;
        }

        return false;

    }

    /**
     * Plays the finish sequence: a target camera watches the player glide 1600 units from the
     * start over 4 s, then an orbit camera circles it. Bit 8192 or 256 moves on to results,
     * building the orbit camera first if the glide has not ended.
     */
    private void updateZoom(int input) {
        if (this.introTimer > 0L) {
            this.introTimer -= this.frameDelta;
        }

        // Setup frame: the camera is placed at track distance 600 and aimed at the player model,
        // the model's glide position starts at 0, and the player becomes a ghost.
        if (this.substage == 0) {
            this.substage = 1;
            this.targetCamera = new TargetCamera(GameData.screenWidth, GameData.screenHeight, this.sceneCamera);
            this.targetCamera.setTarget(this.playerRider.model);
            this.targetCameraPosition = LevelLoader.track.getPosition(600.0F / LevelLoader.track.getTotalLength(), 200, this.targetCameraPosition, 200);
            this.targetCamera.setPosition(this.targetCameraPosition.x, this.targetCameraPosition.y, this.targetCameraPosition.z);
            this.modelTrackPos = 0.0F;
            this.zoomTimer = 0L;
            this.playerRider.ghost = true;
        }

        if (this.substage == 1) {
            if (this.zoomTimer < 4000L) {
                this.zoomTimer += this.frameDelta;
                if (this.zoomTimer > 4000L) {
                    this.zoomTimer = 4000L;
                }

                // Eased glide: (1600 - (40 - t / 100)^2) units converted to a track fraction. t =
                // 0 gives 0, t = 2000 gives 1200 and t = 4000 gives 1600, so the ship slows to a
                // stop.
                this.modelTrackPos = (1600.0F - (40.0F - 0.01F * this.zoomTimer) * (40.0F - 0.01F * this.zoomTimer)) / LevelLoader.track.getTotalLength();
                this.modelTransform = LevelLoader.track.getTransform(this.modelTrackPos, this.modelTransform);
                // Multiplying by 25 and shifting right 12 bits takes 25/4096 of mainUp; the shadow
                // sits at that height and the model another 75/4096 above it.
                this.modelTransform.translate(LevelLoader.track.mainUp.x * 25 >> 12, LevelLoader.track.mainUp.y * 25 >> 12, LevelLoader.track.mainUp.z * 25 >> 12);
                this.playerRider.shadowMesh.setTransform2(this.modelTransform);
                this.modelTransform.translate(LevelLoader.track.mainUp.x * 75 >> 12, LevelLoader.track.mainUp.y * 75 >> 12, LevelLoader.track.mainUp.z * 75 >> 12);
                this.playerRider.model.setTransform2(this.modelTransform);
                this.playerRider.update(0L);
                this.targetCamera.update(this.frameDelta);
                // Once the model passes the camera's start at 600 units, the camera keeps pace
                // beside it.
                if (this.modelTrackPos > 600.0F / LevelLoader.track.getTotalLength()) {
                    this.targetCameraPosition = LevelLoader.track.getPosition(this.modelTrackPos, 200, this.targetCameraPosition, 200);
                    this.targetCamera.setPosition(this.targetCameraPosition.x, this.targetCameraPosition.y, this.targetCameraPosition.z);
                }
            } else {
                // Glide done: pins the model at its final spot and hands over to an orbit camera
                // of radius 200 around it.
                this.modelTransform = LevelLoader.track.getTransform(this.modelTrackPos, this.modelTransform);
                this.modelTransform.translate(LevelLoader.track.mainUp.x * 25 >> 12, LevelLoader.track.mainUp.y * 25 >> 12, LevelLoader.track.mainUp.z * 25 >> 12);
                this.playerRider.shadowMesh.setTransform2(this.modelTransform);
                this.modelTransform.translate(LevelLoader.track.mainUp.x * 75 >> 12, LevelLoader.track.mainUp.y * 75 >> 12, LevelLoader.track.mainUp.z * 75 >> 12);
                this.playerRider.model.setTransform2(this.modelTransform);
                this.playerRider.update(0L);
                this.orbitCamera = new OrbitCamera(GameData.screenWidth, GameData.screenHeight, LevelLoader.track, 200.0F, GameData.cameraHeight, this.sceneCamera);
                this.orbitCamera.setOrbit(modelTrackPos, 0, 200, 100);
                this.orbitCamera.setOrbitRadius(200.0F);
                this.orbitCamera.update(0L);
                this.substage = 2;
            }
        }

        if (this.substage == 2) {
            this.orbitCamera.update(this.frameDelta);
        }

        // Keeps the ship's segment in step with the track's current span, the value render()
        // passes to LevelLoader.render.
        if (this.playerRider != null) {
            this.playerRider.segmentIndex = LevelLoader.track.currentSpan;
        }

        // A skip does the same handover as the end of the glide when needed, so stage 4 has an
        // orbitCamera to update.
        if (((input & 8192) != 0 || (input & 256) != 0) && this.inputCooldown < 0L) {
            if (this.orbitCamera == null) {
                this.modelTransform = LevelLoader.track.getTransform(this.modelTrackPos, this.modelTransform);
                this.modelTransform.translate(LevelLoader.track.mainUp.x * 25 >> 12, LevelLoader.track.mainUp.y * 25 >> 12, LevelLoader.track.mainUp.z * 25 >> 12);
                this.playerRider.shadowMesh.setTransform2(this.modelTransform);
                this.modelTransform.translate(LevelLoader.track.mainUp.x * 75 >> 12, LevelLoader.track.mainUp.y * 75 >> 12, LevelLoader.track.mainUp.z * 75 >> 12);
                this.playerRider.model.setTransform2(this.modelTransform);
                this.playerRider.update(0L);
                this.orbitCamera = new OrbitCamera(GameData.screenWidth, GameData.screenHeight, LevelLoader.track, 200.0F, GameData.cameraHeight, this.sceneCamera);
                this.orbitCamera.setOrbit(modelTrackPos, 0, 200, 100);
                this.orbitCamera.setOrbitRadius(200.0F);
                this.orbitCamera.update(0L);
                this.substage = 2;
            }

            this.stage = 4;
            this.inputCooldown = 200L;
        }

    }

    /**
     * Steps the results screens, one sub-state per confirming press (bit 8192 or 256): 0 race
     * table, 1 championship standings, 2 series award banner, 3 trophy, 5 unlock notice, and 4 or
     * 6 while waiting for the loading bar. A single race leaves sub-state 0 for the finish page of
     * the pause menu. Returns true only once updateLoadingScreen has switched screens.
     */
    private boolean updateResults(int input) {
        this.introTimer -= this.frameDelta;
        // The player coasts to a stop while the results are shown.
        this.playerRider.boosting = false;
        this.playerRider.brake(this.frameDelta);

        // Up and down scroll the award banner only in sub-state 2.
        if ((input & GameData.downKey) != 0 && this.subState == 2 && this.inputCooldown < 0L) {
            this.inputCooldown = 200L;
            this.awardBanner.scrollDown();
        }

        if ((input & GameData.upKey) != 0 && this.subState == 2 && this.inputCooldown < 0L) {
            this.inputCooldown = 200L;
            this.awardBanner.scrollUp();
        }

        if (((input & 8192) != 0 || (input & 256) != 0) && this.inputCooldown < 0L) {
            this.inputCooldown = 200L;
            // Ranks championship totals into rankings: each slot starts at 0, the self-comparison
            // where second equals first adds 1, and each other pair adds 1 to the slot with fewer
            // points, ties counting against the later slot. Example: totals 20, 20 and 10 give
            // rankings 1, 2 and 3.
            if (this.subState == 0 && GameData.championship) {
                int first;
                for (first = 0; first < this.riders.length; ++first) {
                    this.rankings[first] = 0;
                }

                for (first = 0; first < this.riders.length; ++first) {
                    for (int second = first; second < this.riders.length; ++second) {
                        if (GameData.championshipPoints[this.riders[first].level] < GameData.championshipPoints[this.riders[second].level]) {
                            ++this.rankings[first];
                        } else {
                            ++this.rankings[second];
                        }
                    }
                }

                this.subState = 1;
            } else if (this.subState == 0 && !GameData.championship) {
                // Single race: opens the finish page as a pause menu entered at phase 1, with
                // prevStage 4 so the confirm page's no action returns there.
                this.inputCooldown = 200L;
                prevStage = 4;
                this.pauseMenu.showPage(2);
                this.stage = 5;
                this.stageStart = System.currentTimeMillis();
                this.subState = 4;
                this.phase = 1;
                return false;
            } else if (this.subState == 1 && GameData.currentPlanet % 5 == 0) {
                // The award banner follows the standings when currentPlanet is a multiple of 5;
                // string 53 is shown when the player in slot 0 is not first overall.
                this.subState = 2;
                if (this.rankings[0] != 1) {
                    this.awardBanner = new MessageBox(GameData.screenGraphics, GameData.strings, 53, ImageUtil.scaleXOf(10), 20, 20, GameData.screenWidth, GameData.screenHeight);
                } else {
                    if (GameData.currentPlanet == 5) {
                        // Rider 12 records its inner-league win in slot 6 and always gets string
                        // 51; other riders use their own index and get 54 on their first win.
                        if (GameData.selectedRider != 12 && !GameData.innerLeagueWon[GameData.selectedRider]) {
                            this.awardBanner = new MessageBox(GameData.screenGraphics, GameData.strings, 54, ImageUtil.scaleXOf(10), 20, 20, GameData.screenWidth, GameData.screenHeight);
                        } else {
                            this.awardBanner = new MessageBox(GameData.screenGraphics, GameData.strings, 51, ImageUtil.scaleXOf(10), 20, 20, GameData.screenWidth, GameData.screenHeight);
                        }

                        if (GameData.selectedRider == 12) {
                            GameData.innerLeagueWon[6] = true;
                        } else {
                            GameData.innerLeagueWon[GameData.selectedRider] = true;
                        }
                    }

                    if (GameData.currentPlanet == 10) {
                        this.awardBanner = new MessageBox(GameData.screenGraphics, GameData.strings, 52, ImageUtil.scaleXOf(10), 20, 20, GameData.screenWidth, GameData.screenHeight);
                        // Outer-league wins are stored per rider, with ids above 5 reduced by 6.
                        if (GameData.selectedRider > 5) {
                            GameData.outerLeagueWon[GameData.selectedRider - 6] = true;
                        } else {
                            GameData.outerLeagueWon[GameData.selectedRider] = true;
                        }
                    }
                }

                // Shows the banner and returns, so this press does not also advance it.
                this.awardBanner.enter(null);
                return false;
            } else if (this.subState == 1 && GameData.championship) {
                // Mid-championship: advances to the next planet, saves and loads screen 3 behind
                // the loading bar.
                ++GameData.currentPlanet;
                GameData.saveGame();
                this.nextScreenIndex = 3;
                GameData.championshipInProgress = true;
                this.loadingScreen.start();
                this.subState = 4;
                return false;
            } else if (this.subState == 2) {
                // Series over: clears planet and rider to -1 and saves. A champion stops here to
                // see the trophy; otherwise the same press falls through to the sub-state 3 step
                // below.
                GameData.currentPlanet = -1;
                GameData.selectedRider = -1;
                GameData.saveGame();

                this.subState = 3;
                this.spinAngle = 0;
                if (this.rankings[0] == 1) {
                    return false;
                }
            }

            if (this.subState == 3) {
                // Unlock check: when all six outer leagues are won and shadowUnlocked is not yet
                // set, message 39 is shown in a blinking box whose height is measured here for
                // renderOverlay.
                int allCompleted = 1;

                for (int index = 0; index < 6; ++index) {
                    if (!GameData.outerLeagueWon[index]) {
                        allCompleted = 0;
                    }
                }

                if (allCompleted != 0 && !GameData.shadowUnlocked) {
                    GameData.shadowUnlocked = true;
                    this.blinkTimer = 800L;
                    this.messageHeight = AnchoredGraphics.drawWrappedText(GameData.strings.getString(39), 0, 0, ImageUtil.scaleXOf(10), 0, TextRenderer.getFontSpacing(0), 0, false, 16774758);
                    this.subState = 5;
                } else {
                    this.nextScreenIndex = 2;
                    this.loadingScreen.start();
                    this.subState = 4;
                }

                return false;
            }

            // Leaving the unlock notice loads screen 2; sub-state 6 waits for the bar just as 4
            // does.
            if (this.subState == 5) {
                this.nextScreenIndex = 2;
                this.loadingScreen.start();
                this.subState = 6;
                return false;
            }
        }

        // Trophy bob: 180 per frame, brought back into range whenever it passes 4096.
        if (this.subState == 3) {
            this.spinAngle += 180;

            while (this.spinAngle > 4096) {
                this.spinAngle -= 4096;
            }
        }

        // Both exit sub-states wait for the bar transition and then switch screens.
        if (this.subState == 4 || this.subState == 6) {
            return this.updateLoadingScreen();
        }

        return false;
    }

    /**
     * Runs the pause menu by phase: 0 fades in, 1 shrinks the header offset to 0, 2 takes menu
     * input, 3 grows the offset past the overlay height, 4 fades out and returns to prevStage, 5
     * waits to leave the race.
     */
    private boolean updatePauseMenu(int input) {
        switch (this.phase) {
            case 0:
                this.stepSlideIn();
                break;
            case 1:
                this.stepSlideOut();
                break;
            case 2:
                this.handleInput(input);
                break;
            case 3:
                this.stepSlideDown();
                break;
            case 4:
                this.stepFinish();
                break;
            case 5:
                return this.updateLoadingScreen();
        }

        return false;
    }

    /**
     * Raises introTimer at eight times real speed, so reaching 3000 takes about 375 ms, with
     * Hud.drawIntro using it as the fade; then the header offset is reset to the overlay height
     * and the slide clock restarted.
     */
    private void stepSlideIn() {
        if (this.introTimer < 3000L) {
            this.introTimer += this.frameDelta << 3;
        } else {
            ++this.phase;
            this.introTimer = 3000L;

            if (SlidePanel.overlayImage != null) {
                this.slideOffset = SlidePanel.overlayImage.getHeight();
            } else {
                this.slideOffset = 0;
            }

            this.stageStart = System.currentTimeMillis();
        }
    }

    /**
     * Over 500 ms from stageStart the offset is multiplied by (1 - progress) each frame, so it
     * shrinks quickly and is 0 by the time progress reaches 1, which moves to phase 2.
     */
    private void stepSlideOut() {
        float progress;
        if ((progress = (this.now - this.stageStart) / 500.0F) > 1.0F) {
            progress = 1.0F;
        }

        this.slideOffset = (int) ((1.0F - progress) * this.slideOffset);
        if (this.slideOffset == 0) {
            ++this.phase;
        }

    }

    /**
     * Each accepted bit resets the 200 ms cooldown, so the later checks in the same call are
     * skipped and only one action runs per call.
     */
    private void handleInput(int input) {
        if (this.inputCooldown < 0L && (input & GameData.upKey) != 0) {
            this.inputCooldown = 200L;
            this.pauseMenu.moveUp();
        }

        if (this.inputCooldown < 0L && (input & GameData.downKey) != 0) {
            this.inputCooldown = 200L;
            this.pauseMenu.moveDown();
        }

        if (this.inputCooldown < 0L && (input & 0x2000) != 0) {
            this.inputCooldown = 200L;
            this.pauseMenu.select();
        }

        // Bit 0x4000 selects child 0, the soft-key sprite attached first on each page.
        if (this.inputCooldown < 0L && (input & 0x4000) != 0) {
            this.inputCooldown = 200L;
            this.pauseMenu.select((short) 0);
        }

        if (this.inputCooldown < 0L && (input & 0x100) != 0) {
            this.inputCooldown = 200L;
            this.pauseMenu.select();
        }
    }

    /**
     * Grows the offset by 5 times progress plus 1 each frame, starting from the 1 set by the
     * resume action, and moves to phase 4 once it passes the overlay height. Example: progress 0.5
     * with offset 10 gives 25 + 1 = 26.
     */
    private void stepSlideDown() {
        float progress;
        if ((progress = (this.now - this.stageStart) / 500.0F) > 1.0F) {
            progress = 1.0F;
        }

        this.slideOffset = (int) (5.0F * progress * this.slideOffset) + 1;
        if (this.slideOffset > SlidePanel.overlayImage.getHeight()) {
            ++this.phase;
        }
    }

    /**
     * Fades back out at eight times real speed, then restores prevStage and rewinds phase to 0 for
     * the next pause.
     */
    private void stepFinish() {
        if (this.introTimer > 0L) {
            this.introTimer -= this.frameDelta << 3;
        } else {
            this.phase = 0;
            this.stage = RaceScene.prevStage;
        }
    }

    /**
     * Once the bar transition is open, switches to GameData.screens[nextScreenIndex] and returns
     * true; screen 0 first gets the planet name drawn.
     */
    private boolean updateLoadingScreen() {
        if (this.loadingScreen.isOpen()) {
            if (this.nextScreenIndex == 0) {
                GameData.drawPlanetName();
            }

            GameData.screenManager.setScreen(GameData.screens[this.nextScreenIndex]);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Draws the 3D scene: level geometry from the player's segment, then, when renderLevel is
     * above 3, live mines, the player and the rivals if visible. The loading bar is drawn inside
     * the same pass while leaving. releaseTarget also runs on the error path, so the graphics
     * target does not stay bound.
     */
    private void render() {
        try {
            GameData.renderer.bindTarget(GameData.screenGraphics);
            LevelLoader.render(GameData.sceneTraverser, playerRider.segmentIndex);
            if (GameConfig.renderLevel > 3) {
                if (this.physics.mines != null) {
                    for (int index = 0; index < this.physics.mines.length; ++index) {
                        if (this.physics.mines[index] != null && this.physics.mines[index].isAlive()) {
                            this.physics.mines[index].submit(GameData.sceneTraverser);
                        }
                    }
                }

                if (GameConfig.musicEnabled) {
                    this.playerRider.render();
                } else {
                    this.playerRider.render();
                }

                if (this.rivalsVisible) {
                    for (int index = 1; index < this.riders.length; ++index) {
                        ((AiShip) this.riders[index]).render();
                    }
                }
            }

            if (this.phase == 5 || this.stage == 4 && (this.subState == 4 || this.subState == 6)) {
                this.loadingScreen.draw(GameData.screenGraphics);
            }

            // Advances scene animation to the current time before the target is released.
            GameData.sceneTraverser.update(System.currentTimeMillis());
            GameData.renderer.releaseTarget(GameData.screenGraphics);
        } catch (Exception error) {
            error.printStackTrace();
            GameData.renderer.releaseTarget(GameData.screenGraphics);
        }

    }

    /**
     * Draws the 2D layer for the current stage: intro fade, countdown digits, race HUD, finish
     * fade, results tables and trophy, or the pause menu header and items.
     */
    private void renderOverlay() {
        if (this.stage == 1) {
            // The fade value rises from 0 at the start of the intro to 1 as introTimer reaches 0.
            Hud.drawIntro(1.0F - (float) this.introTimer / 3000.0F);
        }

        if (this.stage == 2) {
            // Each 1000 ms band picks one image, from 3 down to go; nothing is drawn once the
            // timer is below zero.
            if (this.countdownTimer > 3000L) {
                GameData.screenGraphics.drawImage(this.countdownImages[3], (GameData.screenWidth >> 1) - (this.countdownImages[3].getWidth() >> 1), (GameData.screenHeight >> 1) - (this.countdownImages[3].getHeight() >> 1), 0);
            } else if (this.countdownTimer > 2000L) {
                GameData.screenGraphics.drawImage(this.countdownImages[2], (GameData.screenWidth >> 1) - (this.countdownImages[2].getWidth() >> 1), (GameData.screenHeight >> 1) - (this.countdownImages[2].getHeight() >> 1), 0);
            } else if (this.countdownTimer > 1000L) {
                GameData.screenGraphics.drawImage(this.countdownImages[1], (GameData.screenWidth >> 1) - (this.countdownImages[1].getWidth() >> 1), (GameData.screenHeight >> 1) - (this.countdownImages[1].getHeight() >> 1), 0);
            } else if (this.countdownTimer > 0L) {
                GameData.screenGraphics.drawImage(this.countdownImages[0], (GameData.screenWidth >> 1) - (this.countdownImages[0].getWidth() >> 1), (GameData.screenHeight >> 1) - (this.countdownImages[0].getHeight() >> 1), 0);
            }

            Hud.drawIntro(1.0F);
        }

        if (this.stage == 3) {
            // The lap shown is (int)progress + 1 of 3, clamped so a negative progress still shows
            // lap 1.
            Hud.drawHud(((Ship) this.playerRider).speed, this.playerRider.maxSpeed, ((Ship) this.playerRider).lives, this.playerRider.maxLife, this.riders[0].rank, this.riders.length, Math.max((int) this.riders[0].progress, 0) + 1, 3, this.playerRider, this.frameDelta, -1);
            Hud.drawPositionBar(this.riders, false, false, this.frameDelta);
            this.rankLabels.drawRivals(this.riders, this.sceneCamera);
        }

        if (this.stage == 6) {
            // Reverse fade from 1 to 0 while the finish zoom's 3000 ms run out.
            Hud.drawIntro((float) this.introTimer / 3000.0F);
            AnchoredGraphics.drawImageAligned(this.softPlayImage, ImageUtil.scaleXOf(5), 5, 11182080);
        }

        GameData.screenGraphics.setColor(16711680);
        int panelHeight;
        String subTitle;
        if (this.stage == 4) {
            TextRenderer.setFont(1);

            if (this.subState == 0) {
                // Table height: one row of 1.3 line spacings per rider plus two header lines.
                int rowsHeight = this.riders.length * (int) (TextRenderer.getSpacing() * 1.3F) + 2 * TextRenderer.getSpacing();
                GameData.screenGraphics.setColor(2193556);
                GameData.screenGraphics.fillRect(5, ImageUtil.scaleYOf(30), GameData.screenWidth - 10, rowsHeight);
                GameData.screenGraphics.setColor(1528421);
                GameData.screenGraphics.drawRect(5, ImageUtil.scaleYOf(30), GameData.screenWidth - 5, rowsHeight);
                GameData.screenGraphics.fillRect(5, ImageUtil.scaleYOf(30) + 2 * TextRenderer.getSpacing(), GameData.screenWidth - 10, 2);
                subTitle = null;

                // Picks the race title string for planets 1 to 10.
                switch (GameData.currentPlanet) {
                    case 1:
                        subTitle = GameData.strings.getString(23);
                        break;
                    case 2:
                        subTitle = GameData.strings.getString(24);
                        break;
                    case 3:
                        subTitle = GameData.strings.getString(25);
                        break;
                    case 4:
                        subTitle = GameData.strings.getString(26);
                        break;
                    case 5:
                        subTitle = GameData.strings.getString(27);
                        break;
                    case 6:
                        subTitle = GameData.strings.getString(28);
                        break;
                    case 7:
                        subTitle = GameData.strings.getString(29);
                        break;
                    case 8:
                        subTitle = GameData.strings.getString(30);
                        break;
                    case 9:
                        subTitle = GameData.strings.getString(31);
                        break;
                    case 10:
                        subTitle = GameData.strings.getString(32);
                        break;
                }

                TextRenderer.drawText(subTitle, GameData.screenWidth / 2 - TextRenderer.getTextWidth(subTitle) / 2, ImageUtil.scaleYOf(30));
                String header = GameData.strings.getString(48);
                TextRenderer.drawText(header, GameData.screenWidth / 2 - TextRenderer.getTextWidth(header) / 2, ImageUtil.scaleYOf(30) + TextRenderer.getSpacing());

                // Rows are drawn in rank order by finding the rider whose rank is row + 1; the
                // player in slot 0 uses font 2. Points below 10 get a leading zero, so 6 prints as
                // 06.
                for (int row = 0; row < this.riders.length; ++row) {
                    for (int index = 0; index < this.riders.length; ++index) {
                        if (this.riders[index].rank == row + 1) {
                            if (index == 0) {
                                TextRenderer.setFont(2);
                            } else {
                                TextRenderer.setFont(1);
                            }

                            subTitle = "" + this.riders[index].rank + ".";
                            TextRenderer.drawText(subTitle, 10, ImageUtil.scaleYOf(30) + 2 * TextRenderer.getSpacing() + row * (int) (TextRenderer.getSpacing() * 1.3F));
                            TextRenderer.drawText(this.riders[index].label, 10 + TextRenderer.getTextWidth("1.1"), ImageUtil.scaleYOf(30) + 2 * TextRenderer.getSpacing() + row * (int) (TextRenderer.getSpacing() * 1.3F));
                            if (pointsTable[row] < 10) {
                                subTitle = "0" + pointsTable[row];
                                TextRenderer.drawText(subTitle, GameData.screenWidth - 5 - TextRenderer.getTextWidth("100"), ImageUtil.scaleYOf(30) + 2 * TextRenderer.getSpacing() + row * (int) (TextRenderer.getSpacing() * 1.3F));
                            } else {
                                subTitle = "" + pointsTable[row];
                                TextRenderer.drawText(subTitle, GameData.screenWidth - 5 - TextRenderer.getTextWidth("100"), ImageUtil.scaleYOf(30) + 2 * TextRenderer.getSpacing() + row * (int) (TextRenderer.getSpacing() * 1.3F));
                            }
                        }
                    }
                }
            } else if (this.subState == 1) {
                // Same layout for the standings, ordered by rankings and showing each rider's
                // championship total; title 21 for planets up to 5 and 22 after.
                panelHeight = this.riders.length * (int) (TextRenderer.getSpacing() * 1.3F) + 2 * TextRenderer.getSpacing();
                GameData.screenGraphics.setColor(2193556);
                GameData.screenGraphics.fillRect(5, ImageUtil.scaleYOf(30), GameData.screenWidth - 10, panelHeight);
                GameData.screenGraphics.setColor(1528421);
                GameData.screenGraphics.drawRect(5, ImageUtil.scaleYOf(30), GameData.screenWidth - 5, panelHeight);
                GameData.screenGraphics.fillRect(5, ImageUtil.scaleYOf(30) + 2 * TextRenderer.getSpacing(), GameData.screenWidth - 10, 2);
                subTitle = GameData.strings.getString(21);
                if (GameData.currentPlanet > 5) {
                    subTitle = GameData.strings.getString(22);
                }

                TextRenderer.drawText(subTitle, GameData.screenWidth / 2 - TextRenderer.getTextWidth(subTitle) / 2, ImageUtil.scaleYOf(30));
                subTitle = GameData.strings.getString(49);
                TextRenderer.drawText(subTitle, GameData.screenWidth / 2 - TextRenderer.getTextWidth(subTitle) / 2, ImageUtil.scaleYOf(30) + TextRenderer.getSpacing());

                for (int row = 0; row < this.riders.length; ++row) {
                    for (int index = 0; index < this.rankings.length; ++index) {
                        if (this.rankings[index] == row + 1) {
                            if (index == 0) {
                                TextRenderer.setFont(2);
                            } else {
                                TextRenderer.setFont(1);
                            }

                            subTitle = "" + (row + 1) + ".";
                            TextRenderer.drawText(subTitle, 10, ImageUtil.scaleYOf(30) + 2 * TextRenderer.getSpacing() + row * (int) (TextRenderer.getSpacing() * 1.3F));
                            TextRenderer.drawText(this.riders[index].label, 10 + TextRenderer.getTextWidth("1.1"), ImageUtil.scaleYOf(30) + 2 * TextRenderer.getSpacing() + row * (int) (TextRenderer.getSpacing() * 1.3F));
                            if (GameData.championshipPoints[this.riders[index].level] < 10) {
                                subTitle = "0" + GameData.championshipPoints[this.riders[index].level];
                                TextRenderer.drawText(subTitle, GameData.screenWidth - 5 - TextRenderer.getTextWidth("100"), ImageUtil.scaleYOf(30) + 2 * TextRenderer.getSpacing() + row * (int) (TextRenderer.getSpacing() * 1.3F));
                            } else {
                                subTitle = "" + GameData.championshipPoints[this.riders[index].level];
                                TextRenderer.drawText(subTitle, GameData.screenWidth - 5 - TextRenderer.getTextWidth("100"), ImageUtil.scaleYOf(30) + 2 * TextRenderer.getSpacing() + row * (int) (TextRenderer.getSpacing() * 1.3F));
                            }
                        }
                    }
                }
            } else {
                if (this.subState == 2) {
                    this.awardBanner.tick();
                }

                int bounce;
                // One trophy image is centred when only winImage1 is loaded; with both, winImage1
                // is drawn over winImage2 and bobs by sin(spinAngle) * 5 / 4096, scaled to screen
                // height.
                if (this.subState == 3) {

                    if (winImage2 == null) {
                        if (winImage1 != null) {
                            GameData.screenGraphics.drawImage(winImage1, (GameData.screenWidth - winImage1.getWidth()) >> 1, (GameData.screenHeight - winImage1.getHeight()) >> 1, 0);
                        }
                    } else {
                        if (winImage1 != null && winImage2 != null) {
                            GameData.screenGraphics.drawImage(winImage2, (GameData.screenWidth - winImage2.getWidth()) >> 1, (GameData.screenHeight - (winImage1.getHeight() - winImage2.getHeight())) >> 1, 0);
                            bounce = ImageUtil.scaleYOf(MathUtil.sin(this.spinAngle) * 5 / 4096);
                            GameData.screenGraphics.drawImage(winImage1, ((GameData.screenWidth - winImage1.getWidth()) >> 1) - ImageUtil.scaleXOf(2),
                                    ((GameData.screenHeight - (winImage1.getHeight() + winImage2.getHeight())) >> 1) - bounce - ImageUtil.scaleYOf(10), 0);
                        }
                    }
                }

                // The unlock box shows while blinkTimer is above 400 of its 800 ms cycle, giving
                // 400 ms on and 400 ms off.
                if (this.subState == 5 && this.blinkTimer > 400L) {
                    TextRenderer.setFont(1);
                    GameData.screenGraphics.setColor(8912896);
                    AnchoredGraphics.fillRectAligned(0, 0, ImageUtil.scaleXOf(10), this.messageHeight + TextRenderer.getSpacing(), 16774758);
                    GameData.screenGraphics.setColor(16777215);
                    AnchoredGraphics.drawRectAligned(0, 0, ImageUtil.scaleXOf(10), this.messageHeight + TextRenderer.getSpacing(), 16774758);
                    AnchoredGraphics.drawWrappedText(GameData.strings.getString(39), 0, 0, ImageUtil.scaleXOf(20), this.messageHeight, TextRenderer.getSpacing(), 0, false, 16774758);
                }

                this.blinkTimer -= this.frameDelta;
                if (this.blinkTimer < 0L) {
                    this.blinkTimer = 800L;
                }
            }

            // The soft-key hint is hidden while the loading bar runs.
            if (this.subState != 4 && this.subState != 6) {
                AnchoredGraphics.drawImageAligned(this.softPlayImage, ImageUtil.scaleXOf(5), 5, 11182080);
            }
        }

        if (this.stage == 5) {
            // Pause overlay: the fade during phases 0 and 4, the header pieces shifted by
            // -slideOffset during 1, 3 and 5, and the live menu plus soft-key hint in phase 2.
            switch (this.phase) {
                case 0:
                case 4:
                    Hud.drawIntro(1.0F - (float) this.introTimer / 3000.0F);
                    return;
                case 1:
                case 3:
                case 5:
                    if (SlidePanel.barImage != null) {
                        AnchoredGraphics.drawImageAligned(SlidePanel.barImage, 0, -this.slideOffset + (13 - SlidePanel.barImage.getHeight() + 9 + 2), 12300288);
                        AnchoredGraphics.drawImageAligned(SlidePanel.arrowImages[0], -ImageUtil.scaleXOf(46), -this.slideOffset + 13 + 6 + 1 - 4 - (SlidePanel.arrowImages[0].getHeight() >> 1), 12300288);
                        AnchoredGraphics.drawImageAligned(SlidePanel.arrowImages[4], ImageUtil.scaleXOf(46), -this.slideOffset + 13 + 6 + 1 - 4 - (SlidePanel.arrowImages[4].getHeight() >> 1), 12300288);
                    }

                    if (SlidePanel.activeImage != null) {
                        AnchoredGraphics.drawImageAligned(SlidePanel.activeImage, 0, -this.slideOffset + (13 - (SlidePanel.activeImage.getHeight() >> 1) - 2), 12300288);
                    }

                    if (SlidePanel.overlayImage != null) {
                        AnchoredGraphics.drawImageAligned(SlidePanel.overlayImage, 0, -this.slideOffset, 12300288);
                        return;
                    }
                    break;
                case 2:
                    this.pauseMenu.update();
                    if (this.softPlayImage != null) {
                        AnchoredGraphics.drawImageAligned(this.softPlayImage, ImageUtil.scaleXOf(5), 5, 11182080);
                    }
                    break;
            }
        }

    }

    /**
     * External pause: the paused flag stops all updates and drawing, and sound is stopped; the
     * stage moves to the menu unless already there, with prevStage remembered.
     */
    public final void pause() {
        this.paused = true;
        if (this.stage != 5) {
            this.prevStage = this.stage;
            this.inputCooldown = 200L;
            this.stage = 5;
        }

        this.stageStart = System.currentTimeMillis();
        GameData.soundPlayer.stop();
    }

    /**
     * External resume: the finish zoom and results are restored directly, while any other stage
     * stays in the pause menu; sound resumes only when firstRun is set.
     */
    public final void resume() {
        this.paused = false;
        if (this.prevStage == 6 || this.prevStage == 4) {
            this.stage = this.prevStage;
        }

        this.stageStart = System.currentTimeMillis();
        if (GameData.firstRun) {
            GameData.soundPlayer.resume();
        }

    }


    // --- Frame timing ---
    private long now;
    /**
     * Milliseconds since the previous frame, recomputed at the top of runFrame.
     */
    private long frameDelta;

    // --- Scene components ---
    private CameraNode sceneCamera;
    /**
     * Chase camera that follows the player during the intro, countdown and race.
     */
    private ChaseCamera camera;

    // --- Effects ---
    private OrbitCamera orbitCamera;
    /**
     * The target camera watches the finish glide; the orbit camera circles the player afterwards
     * and through the results.
     */
    private TargetCamera targetCamera;

    // --- Zoom effect ---
    private float modelTrackPos;
    private FixedTransform modelTransform;
    /**
     * Elapsed glide time, capped at 4000 ms.
     */
    private long zoomTimer;
    private Vector3D targetCameraPosition;

    // --- Flag ---
    private boolean inputChanged;

    /**
     * Pages: 0 pause, 1 confirm, 2 finish.
     */
    private PagedMenu pauseMenu;
    // current step of the pause menu slide animation
    private byte phase;
    /**
     * Bar transition drawn while leaving; its isOpen tells updateLoadingScreen when to switch
     * screens.
     */
    private BarTransition loadingScreen;


    // leaderboard tracking
    private int[] rankings;

    /**
     * Index into GameData.screens of the screen to switch to.
     */
    private int nextScreenIndex;
    // vertical offset of the sliding pause menu header
    private int slideOffset;
    /**
     * Pending confirm choice: 0 returns to screen 2, any other value exits.
     */
    private int selectedOption;

    private IndexedLabelItem confirmLabel;

    /**
     * Height of the wrapped unlock text, measured once when the notice first appears.
     */
    private int messageHeight;

    /**
     * Blink clock of the unlock notice, counted down in renderOverlay and reset to 800 ms when it
     * drops below zero.
     */
    private long blinkTimer;
    /**
     * Set by pause() and cleared by resume(); runFrame skips updates and drawing while it is set.
     */
    private boolean paused = false;


    ///////////////////////////////////////////////////////////////////////////

    public static final int setSelected(RaceScene owner, int value) {
        // Static accessors used by the anonymous MenuAction classes in load to read and write this
        // scene's private menu state.
        return owner.selectedOption = value;
    }

    public static final int getSelected(RaceScene owner) {
        return owner.selectedOption;
    }

    public static final IndexedLabelItem getConfirmLabel(RaceScene owner) {
        return owner.confirmLabel;
    }

    public static final PagedMenu getPauseMenu(RaceScene owner) {
        return owner.pauseMenu;
    }

    public static final BarTransition getLoadingScreen(RaceScene owner) {
        return owner.loadingScreen;
    }

    public static final int setNextScreenIndex(RaceScene owner, int value) {
        return owner.nextScreenIndex = value;
    }

    public static final byte setPhase(RaceScene owner, byte value) {
        return owner.phase = value;
    }

    public static final int setSlideOffset(RaceScene owner, int value) {
        return owner.slideOffset = value;
    }

    public static final byte nextPhase(RaceScene owner) {
        // Post-increment: returns the old phase, e.g. 2, and leaves 3.
        return owner.phase++;
    }

    public static final long setStageStart(RaceScene owner, long value) {
        return owner.stageStart = value;
    }

    /**
     * Exposes the stage the pause menu returns to; prevStage is static, so it is shared by every
     * RaceScene.
     */
    public static final short getPrevStage() {
        return RaceScene.prevStage;
    }
}

/*
 * Runs a single-rider timed race on one track, from a staged load through the race to a menu that
 * resumes, restarts or leaves. load() is called repeatedly and does one slice of setup per call:
 * images, track, rider, chase camera, physics, music and the three-page pause menu. It sets
 * running only at the last stage, so isLoaded() gates play. runFrame() then steps the static phase
 * value: 1 camera sweep, 2 countdown, 3 timed racing, 4 post-finish braking, 5 menu overlay. Phase
 * 5 has its own transitionStage sub-sequence, and menu item actions drive it by changing
 * menuSelection, slideOffset, transitionStage and phaseStart. A shared 200 ms inputCooldown
 * throttles every key action.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class TimeTrialScreen extends BaseScreen {
        /**
         * Current phase of the frame loop, dispatched in runFrame as 1 to 5. It is static, so it
         * outlives release(), and load() sets it back to 1 at stage 2.
         */
        private static short phase;
        /**
         * Phase saved whenever phase 5 is entered and restored by updateHudIn. The back actions
         * read it through getPreviousPhase(), so a menu opened from phase 4 returns to the finish
         * page rather than the pause page.
         */
        private static short previousPhase;
        /**
         * Time in ms at which the current menu slide began; updateMenuIn and updateMenuOut turn
         * frameTime minus this into a 0..1 ratio over 500 ms.
         */
        private long phaseStart;
        /**
         * Does two jobs. In phase 1 it counts down from 3000 ms to below zero to drive the camera
         * sweep. In phase 5 it is the HUD fade amount, raised toward 3000 by updateHudOut and
         * lowered back to zero by updateHudIn.
         */
        private long introTimer;
        /**
         * Set to 4000 when phase 1 ends and lowered by frameDelta in phase 2. renderOverlay picks
         * a countdown image from its 1000 ms band, and phase 3 begins once it drops below zero.
         */
        private long goTimer;
        /**
         * Index 0 holds the go image and 1 to 3 the numbered images, so the index equals the band
         * drawn (goTimer above 3000 shows index 3, and so on).
         */
        private Image[] countdownImages;
        /**
         * softPlayImage drawn with transform code 3, which among the MIDP Sprite transforms is a
         * 180-degree rotation; the menus use it as their sprite cell image.
         */
        private Image playImage;
        private Image softPlayImage;
        /**
         * False until load() finishes stage 9 and after release(); runFrame returns at once while
         * it is false, and isLoaded() reports it.
         */
        private boolean running = false;
        /**
         * Race time in ms. It grows only inside updateRacing, so the countdown, the finish and any
         * pause never add to it.
         */
        private long elapsed;
        private long frameTime;
        private long lastFrameTime;
        /**
         * Milliseconds between the last two runFrame calls; every timer, the cooldown and the
         * field-of-view easing advance by it.
         */
        private long frameDelta;
        private CameraNode camera;
        private ChaseCamera riderView;
        /**
         * Milliseconds before another key action is accepted. Each frame lowers it by frameDelta,
         * and each accepted action sets it back to 200. Tests use < 0, so a press counts only once
         * a full 200 ms have passed since the last one.
         */
        private long inputCooldown = 200;
        public PlayerShip rider;
        /**
         * Stays 0 until the finish page has been opened from phase 4. Once set to 1 it blocks a
         * second opening and stops renderOverlay from checking or drawing the record.
         */
        private int skipCount = 0;
        private PhysicsWorld physicsWorld;
        private PagedMenu pauseMenu;
        /**
         * Sub-state of phase 5: 0 HUD fades out, 1 menu slides in, 2 menu takes input, 3 menu
         * slides out, 4 HUD fades back in, 5 screen wipe until a screen switch.
         */
        private byte transitionStage;
        /**
         * Vertical pixel offset of the menu bar images; they are drawn at minus this value, so
         * larger values push them further above the screen.
         */
        private int slideOffset;
        /**
         * Index into GameData.screens that updateScreenSwitch opens once the wipe reports open.
         */
        private int nextScreenIndex;
        private BarTransition screenWipe;
        private int lastInput = 0;
        /**
         * True when this frame's input bits differ from the last frame's; passed to the steering
         * calls.
         */
        private boolean inputChanged;
        private boolean newRecord;
        /**
         * Written by menu item actions just before they show the confirm page, as 1 or 0. The
         * confirm item then branches on it: 0 wipes to screen 2, anything else exits through the
         * screen manager. It also sets the confirm label's text index.
         */
        private int menuSelection = 0;
        /**
         * Label on the confirm page whose text index the menu actions switch between 47 and 0. Its
         * own action is never active.
         */
        private IndexedLabelItem confirmLabel;

        /**
         * Each call bumps loadStage first and runs only that stage, so the first call does stage 1
         * and calls past stage 9 do nothing. The caller keeps calling until isLoaded() turns true.
         * Stage 8 can do nothing and still use up its call.
         */
        public final void load() {
            loadStage++;

            if (loadStage == 1) {
            // Sound is stopped here only when music is on, a player exists and firstRun is false;
            // stage 8 covers the firstRun case by starting the level track.
            if (GameData.musicEnabled && GameData.soundPlayer != null && !GameData.firstRun) {
                GameData.soundPlayer.stop();
            }

                    this.newRecord = false;
                    this.skipCount = 0;
                    // Detail level is copied into GameConfig before the level loads in stage 3.
                    GameConfig.detailLevel = GameData.detailLevel;
            Hud.loadImages();
            }

            if (loadStage == 2) {
                    // phase is static, so it has to be reset here or a second run would start in
                    // whatever phase the last one ended in.
                    phase = 1;
                    // 3000 ms is the sweep length, and updateIntro and renderOverlay both divide
                    // by the same 3000.
                    this.introTimer = 3000L;
                    this.goTimer = 0L;
            this.countdownImages = new Image[4];

            // An exception here ends the remaining loads in this block and is swallowed, leaving
            // the later fields null; the draws of softPlayImage check for null.
            try {
                                this.countdownImages[0] = ImageUtil
                                                .loadEncryptedImage("/DorteNor/content/interface/countdown_go.png");
                                this.countdownImages[1] = ImageUtil
                                                .loadEncryptedImage("/DorteNor/content/interface/countdown1.png");
                                this.countdownImages[2] = ImageUtil
                                                .loadEncryptedImage("/DorteNor/content/interface/countdown2.png");
                                this.countdownImages[3] = ImageUtil
                                                .loadEncryptedImage("/DorteNor/content/interface/countdown3.png");
                                this.softPlayImage = ImageUtil
                                                .loadEncryptedImage("/DorteNor/content/interface/soft_play.png");
                                this.playImage = Image.createImage(this.softPlayImage,
                                                0, 0, this.softPlayImage.getWidth(),
                                                this.softPlayImage.getHeight(), 3);
                                ImageUtil
                                .loadEncryptedImage("/DorteNor/content/interface/soft_pause.png");
                        }catch (Exception e) {
            }

                    // Clears level-loader state before stage 3 loads the new track.
                    LevelLoader.release();
            }

            if (loadStage == 3) {
            // Track file by planet: 0 loads "01.prt", 10 loads "10.prt", and any other n loads "0"
            // + n. Planet 3, for example, gives levelPath + "03.prt". Planet 10 needs its own
            // branch because the general rule would build "010.prt".
            if (GameData.currentPlanet == 0) {
                    LevelLoader.loadResource(
                                    GameData.levelPath + "01.prt",
                                    true);
            } else if (GameData.currentPlanet == 10) {
                    LevelLoader.loadResource(
                                    GameData.levelPath + "10.prt",
                                    true);
            } else {
                    LevelLoader.loadResource(
                                    GameData.levelPath + "0" + GameData.currentPlanet + ".prt",
                                    true);
            }
            }

            if (loadStage == 4) {
                    // Finishing the level load is its own stage, so it runs on a later call than
                    // the resource load.
                    LevelLoader.finish();
            }

            if (loadStage == 5) {
                    this.rider = new PlayerShip();
                    this.rider.loadCar(
                                    "rider_" + GameData.selectedRider + "_setup",
                                    false, 0, 0, 190, 302, GameData.selectedRider, true, true);
                    // A zero-length update settles the rider's starting state before stage 6 reads
                    // its progress, xPos and speed to place the camera.
                    this.rider.update(0L);
            }

            if (loadStage == 6) {
                    // The camera has to exist and be set on the scene traverser before the
                    // ChaseCamera that moves it is built.
                    this.camera = CameraNode.createCamera(GameData.screenWidth, GameData.screenHeight);
                    GameData.sceneTraverser.setCamera(this.camera);
                    // -413 is the follow distance the camera sits at during the race; updateIntro
                    // sweeps toward it and sets it again when the sweep ends.
                    this.riderView = new ChaseCamera(GameData.screenWidth, GameData.screenHeight,
                                    LevelLoader.track, -413, GameData.cameraHeight,
                                    this.rider.model, this.camera);
                    // Places the camera on the rider once so the first rendered view is already
                    // aimed.
                    this.riderView.updateCamera(this.rider.progress, this.rider.xPos, ((Ship) this.rider).speed, 0,
                                    0.0F, 0.0F, false);
                    this.riderView.setFieldOfView(500);
                    this.riderView.render(0L);
                    // Keeps the field-of-view field in step with the camera so runFrame's easing
                    // starts from 500, its non-boost target.
                    this.fieldOfView = 500;
            }

            if (loadStage == 7) {
                    // The chase camera reads this static top speed, so it must be set from the
                    // rider before racing.
                    ChaseCamera.maxSpeed = this.rider.maxSpeed;
                    this.physicsWorld = new PhysicsWorld();
                    // All three ranges span the track's full length, and the rider is the only
                    // body the world gets.
                    this.physicsWorld.setAttractRange(1000,
                                    (int) LevelLoader.track.getTotalLength());
                    this.physicsWorld.setSeparation(2000,
                                    (int) LevelLoader.track.getTotalLength());
                    this.physicsWorld.setBounceMargin(400,
                                    (int) LevelLoader.track.getTotalLength());
                    this.physicsWorld.addBody(this.rider);
            }

            // Runs only with music on and firstRun set. Odd planets get ingame.mid and even ones
            // ingame2.mid, so planet 3 plays ingame.mid while planets 0 and 10 play ingame2.mid.
            if (loadStage == 8 && GameData.musicEnabled && GameData.firstRun) {
            GameData.soundPlayer.stop();
            if (GameData.currentPlanet % 2 == 1) {
                    GameData.musicPath =
                                    "/DorteNor/content/sound/ingame.mid";
            } else {
                    GameData.musicPath =
                                    "/DorteNor/content/sound/ingame2.mid";
            }

            GameData.soundPlayer.play(GameData.musicPath);
            }

            if (loadStage == 9) {
                    // The wipe is reset so transitionStage 5 later starts it from its first frame.
                    this.screenWipe = new BarTransition(GameData.screenWidth, GameData.screenHeight);
                    this.screenWipe.reset();
                    // Starting at 0 means the first entry into phase 5 begins with the HUD
                    // fade-out.
                    this.transitionStage = 0;
                    // The menu images start a full overlay height above the screen, hidden until
                    // updateMenuIn slides them down.
                    if (SlidePanel.overlayImage != null) {
                        this.slideOffset = SlidePanel.overlayImage.getHeight();
                    } else {
                        this.slideOffset = 0;
                    }

                    // Built before the pages because the item actions below call setIndex on it.
                    this.confirmLabel = new IndexedLabelItem(GameData.strings, 0,
                                    GameData.screenGraphics, new MenuAction() {

                                        @Override
                                        public final void perform() {
                                        }

                                        @Override
                                        public final boolean isActive() {
                                                return false;
                                        }
 });
                    // Three FocusManager pages are added in the order pause, confirm, finish, so
                    // showPage(0), showPage(1) and showPage(2) mean those pages in that order.
                    this.pauseMenu = new PagedMenu();
                    SlidePanel panel;
                    FocusManager pausePage = new FocusManager();
                    FocusManager finishPage = new FocusManager();
                    FocusManager confirmPage = new FocusManager();
                    (panel = new SlidePanel(13, GameData.screenWidth,
                                    GameData.screenHeight, GameData.screenGraphics))
                                    .addChild(new IndexedLabelItem(GameData.strings, 0,
                                                    GameData.screenGraphics, new MenuAction() {
                                                        // Copied into menuSelection when chosen, so this
                                                        // item reaches the confirm page with label index 0,
                                                        // and confirming then exits through the screen
                                                        // manager.
                                                        public int value = 1;

                                                        @Override
                                                        public final void perform() {
                                                    menuSelection = this.value;
                                                    if (menuSelection == 0) {
                                                            confirmLabel.setIndex(47);
                                                    } else {
                                                            confirmLabel.setIndex(0);
                                                    }

                                                    // Page 1 is the confirm page.
                                                    pauseMenu.showPage(1);
                                                        }

                                                        @Override
                                                        public final boolean isActive() {
                                                                return true;
                                                        }
                                    }));
            // Both branches add a toggle that flips sfxEnabled; only the order of its two string
            // indices changes, 13 then 14 when the setting is on and 14 then 13 when it is off.
            if (GameData.sfxEnabled) {
                    panel.addChild(new ToggleTextItem(GameData.strings, 13,
                                    14, GameData.screenGraphics, new MenuAction() {

                                        @Override
                                        public final void perform() {
                                                if (GameData.sfxEnabled) {
                                                        GameData.sfxEnabled = false;
                                                } else {
                                                        GameData.sfxEnabled = true;
                                                }

                                        }

                                        @Override
                                        public final boolean isActive() {
                                                return true;
                                        }
                                    }));
            } else {
                    panel.addChild(new ToggleTextItem(GameData.strings, 14,
                                    13, GameData.screenGraphics, new MenuAction() {

                                        @Override
                                        public final void perform() {
                                                if (GameData.sfxEnabled) {
                                                        GameData.sfxEnabled = false;
                                                } else {
                                                        GameData.sfxEnabled = true;
                                                }

                                        }

                                        @Override
                                        public final boolean isActive() {
                                                return true;
                                        }
                                    }));
            }

            // The music toggle is added only when firstRun is set. Switching music on picks the
            // track by the same odd/even planet rule as load stage 8.
            if (GameData.firstRun) {
                    if (GameData.musicEnabled) {
                            panel.addChild(
                                            new ToggleTextItem(GameData.strings, 86, 87,
                                                            GameData.screenGraphics, new MenuAction() {

                                                                @Override
                                                                public final void perform() {
                                                                        if (GameData.musicEnabled) {
                                                                                GameData.musicEnabled = false;
                                                                                GameData.soundPlayer.stop();
                                                                        } else {
                                                                                GameData.musicEnabled = true;
                                                                                if (GameData.currentPlanet % 2 == 1) {
                                                                                        GameData.musicPath =
                                                                                                        "/DorteNor/content/sound/ingame.mid";
                                                                                } else {
                                                                                        GameData.musicPath =
                                                                                                        "/DorteNor/content/sound/ingame2.mid";
                                                                                }

                                                                                GameData.soundPlayer
                                                                                                .play(GameData.musicPath);
                                                                        }

                                                                }

                                                                @Override
                                                                public final boolean isActive() {
                                                                        return true;
                                                                }
                                                            }));
                    } else {
                            panel.addChild(
                                            new ToggleTextItem(GameData.strings, 87, 86,
                                                            GameData.screenGraphics, new MenuAction() {

                                                                @Override
                                                                public final void perform() {
                                                                        if (GameData.musicEnabled) {
                                                                                GameData.musicEnabled = false;
                                                                                GameData.soundPlayer.stop();
                                                                        } else {
                                                                                GameData.musicEnabled = true;
                                                                                if (GameData.currentPlanet % 2 == 1) {
                                                                                        GameData.musicPath =
                                                                                                        "/DorteNor/content/sound/ingame.mid";
                                                                                } else {
                                                                                        GameData.musicPath =
                                                                                                        "/DorteNor/content/sound/ingame2.mid";
                                                                                }

                                                                                GameData.soundPlayer
                                                                                                .play(GameData.musicPath);
                                                                        }

                                                                }

                                                                @Override
                                                                public final boolean isActive() {
                                                                        return true;
                                                                }
                                                            }));
                    }
            }

            panel.addChild(new IndexedLabelItem(GameData.strings, 47,
                            GameData.screenGraphics, new MenuAction() {
                                // With value 0 the confirm label shows index 47, and confirming
                                // wipes to screen 2 with timeTrial cleared.
                                public int value = 0;

                                @Override
                                public final void perform() {
                                        menuSelection = this.value;
                                        if (menuSelection == 0) {
                                                confirmLabel.setIndex(47);
                                        } else {
                                                confirmLabel.setIndex(0);
                                        }

                                        pauseMenu.showPage(1);
                                }

                                @Override
                                public final boolean isActive() {
                                        return true;
                                }
            }));
            // Starts the wipe to screen 7 and jumps straight to transitionStage 5, skipping the
            // slide-out and the HUD fade-in.
            panel.addChild(new IndexedLabelItem(GameData.strings, 45,
                            GameData.screenGraphics, new MenuAction() {

                                @Override
                                public final void perform() {
                                        screenWipe.start();
                                        setNextScreenIndex(TimeTrialScreen.this, 7);
                                        transitionStage = 5;
                                }

                                @Override
                                public final boolean isActive() {
                                        return true;
                                }
            }));
            // Resume: slideOffset 1 is the seed that updateMenuOut grows from. Stage 2 moves on to
            // 3, and phaseStart restarts the 500 ms slide clock.
            panel.addChild(new IndexedLabelItem(GameData.strings, 46,
                            GameData.screenGraphics, new MenuAction() {

                                @Override
                                public final void perform() {
                                        slideOffset = 1;
                                        transitionStage++;
                                        phaseStart = System.currentTimeMillis();
                                }

                                @Override
                                public final boolean isActive() {
                                        return true;
                                }
            }));
            // The panel's image cell carries the same resume action as the item above.
            panel.addCell(new ImageSprite(this.playImage, ImageUtil
                            .scaleXOf(5), 5, 10063872, (short) 0, new MenuAction() {

                                @Override
                                public final void perform() {
                                        slideOffset = 1;
                                        transitionStage++;
                                        phaseStart = System.currentTimeMillis();
                                }

                                @Override
                                public final boolean isActive() {
                                        return true;
                                }
                            }));
            // A second sprite with the resume action sits on the pause page itself, outside the
            // panel.
            pausePage.attachChild(new ImageSprite(this.playImage, ImageUtil
                            .scaleXOf(5), 5, 10063872, (short) 0, new MenuAction() {

                                @Override
                                public final void perform() {
                                        slideOffset = 1;
                                        transitionStage++;
                                        phaseStart = System.currentTimeMillis();
                                }

                                @Override
                                public final boolean isActive() {
                                        return true;
                                }
                            }));
            pausePage.attachChild(panel);
            (panel = new SlidePanel(13, GameData.screenWidth,
                            GameData.screenHeight, GameData.screenGraphics))
                            .addChild(new IndexedLabelItem(GameData.strings, 33,
                                            GameData.screenGraphics, new MenuAction() {

                                                // Confirm page's accept item, acting on whichever
                                                // choice set menuSelection.
                                                @Override
                                                public final void perform() {
                                                        // With selection 0 the wipe runs toward screen 2 and
                                                        // timeTrial is cleared first; any other selection
                                                        // exits the app.
                                                        if (menuSelection == 0) {
                                                                screenWipe.start();
                                                                setNextScreenIndex(TimeTrialScreen.this, 2);
                                                                GameData.timeTrial = false;
                                                                transitionStage = 5;
                                                        } else {
                                                                GameData.screenManager.exit();
                                                        }
                                                }

                                                @Override
                                                public final boolean isActive() {
                                                        return true;
                                                }
            }));
            // Back goes to the finish page if the menu was opened from phase 4 and to the pause
            // page otherwise.
            panel.addChild(new IndexedLabelItem(GameData.strings, 34,
                            GameData.screenGraphics, new MenuAction() {

                                @Override
                                public final void perform() {
                                        if (getPreviousPhase() == 4) {
                                                pauseMenu.showPage(2);
                                        } else {
                                                pauseMenu.showPage(0);
                                        }

                                }

                                @Override
                                public final boolean isActive() {
                                        return true;
                                }
                            }));
            // The shared label is the third entry, after accept and back.
            panel.addChild(this.confirmLabel);
            // The image cell here and the page sprite below both repeat the back action.
            panel.addCell(new ImageSprite(this.playImage,
                            ImageUtil.scaleXOf(5), 5, 10063872, (short) 0, new MenuAction() {

                                @Override
                                public final void perform() {
                                        if (getPreviousPhase() == 4) {
                                                pauseMenu.showPage(2);
                                        } else {
                                                pauseMenu.showPage(0);
                                        }

                                }

                                @Override
                                public final boolean isActive() {
                                        return true;
                                }
                            }));
            confirmPage.attachChild(new ImageSprite(this.playImage, ImageUtil
                            .scaleXOf(5), 5, 10063872, (short) 0, new MenuAction() {

                                @Override
                                public final void perform() {
                                        if (getPreviousPhase() == 4) {
                                                pauseMenu.showPage(2);
                                        } else {
                                                pauseMenu.showPage(0);
                                        }

                                }

                                @Override
                                public final boolean isActive() {
                                        return true;
                                }
                            }));
            confirmPage.attachChild(panel);
            (panel = new SlidePanel(13, GameData.screenWidth,
                            GameData.screenHeight, GameData.screenGraphics))
                            .addChild(new IndexedLabelItem(GameData.strings, 0,
                                            GameData.screenGraphics, new MenuAction() {
                                                // The finish page panel offers the same selection
                                                // items and the move to screen 7 as the pause panel,
                                                // but no sound toggles and no resume.
                                                public int value = 1;

                                                @Override
                                                public final void perform() {
                                                    menuSelection = this.value;
                                                    if (menuSelection == 0) {
                                                            confirmLabel.setIndex(47);
                                                    } else {
                                                            confirmLabel.setIndex(0);
                                                    }

                                                    pauseMenu.showPage(1);
                                                }

                                                @Override
                                                public final boolean isActive() {
                                                        return true;
                                                }
                                    }));
            panel.addChild(new IndexedLabelItem(GameData.strings, 47,
                            GameData.screenGraphics, new MenuAction() {
                                public int value = 0;

                                @Override
                                public final void perform() {
                                        menuSelection = this.value;
                                        if (menuSelection == 0) {
                                                confirmLabel.setIndex(47);
                                        } else {
                                                confirmLabel.setIndex(0);
                                        }

                                        pauseMenu.showPage(1);
                                }

                                @Override
                                public final boolean isActive() {
                                        return true;
                                }
            }));
            panel.addChild(new IndexedLabelItem(GameData.strings, 45,
                            GameData.screenGraphics, new MenuAction() {

                                @Override
                                public final void perform() {
                                        screenWipe.start();
                                        setNextScreenIndex(TimeTrialScreen.this, 7);
                                        transitionStage = 5;
                                }

                                @Override
                                public final boolean isActive() {
                                        return true;
                                }
            }));
            finishPage.attachChild(panel);
            // Adding the pages in this order fixes their indices for every showPage call.
            this.pauseMenu.addGroup(pausePage);
            this.pauseMenu.addGroup(confirmPage);
            this.pauseMenu.addGroup(finishPage);
            this.pauseMenu.open();
            // frameTime and lastFrameTime both start at now, so the first frameDelta is one
            // frame's length rather than the whole clock value.
            this.elapsed = 0L;
            this.frameDelta = 0L;
            this.frameTime = this.lastFrameTime = System.currentTimeMillis();
            // Set last, so isLoaded() is true only once the menus exist.
            this.running = true;
            }
        }

        @Override
        public final void release() {
            this.loadStage = 0;
            this.confirmLabel = null;
            this.playImage = null;
            this.softPlayImage = null;
            this.physicsWorld.clear();
            this.physicsWorld = null;
            Hud.releaseImages();
            if (this.rider != null) {
                    this.rider.release();
                    this.rider = null;
            }

            this.countdownImages = null;
            this.screenWipe = null;
            this.pauseMenu = null;
            LevelLoader.release();
            if (GameData.musicEnabled) {
                GameData.soundPlayer.stop();
                GameData.musicPath =
                                "/DorteNor/content/sound/menu.mid";
                GameData.soundPlayer.play(GameData.musicPath);
            }

            // Asks the VM to collect the objects just dropped before the next screen loads.
            System.gc();
            this.running = false;
        }

        @Override
        public final boolean isLoaded() {
            return this.running;
        }

        @Override
        public final void runFrame(int input) {
            if (!this.running) {
            return;
            }
            this.inputChanged = false;
            if (this.lastInput != input) {
            this.inputChanged = true;
            }

            // Cleared at the start of each frame, so the vibration check near the end sees only
            // what this frame's updates set.
            this.rider.exploding = false;
            this.lastFrameTime = this.frameTime;
            this.frameTime = System.currentTimeMillis();
            // With frames at 1000 ms and 1040 ms, frameDelta is 40, and the cooldown and every
            // timer move by 40 this frame.
            this.frameDelta = this.frameTime - this.lastFrameTime;
            this.inputCooldown -= this.frameDelta;
            if (GameConfig.sfxEnabled) {
            // In phase 5 neither the rider nor the level is updated, so the world stays still
            // behind the menu while the camera still renders.
            if (phase != 5) {
                    this.rider.update(this.frameDelta);
                    LevelLoader.update(this.frameDelta);
            }

            switch (phase) {
            case 1:
                    this.updateIntro(input);
                    break;
            case 2:
                    this.updateGo(input);
                    break;
            case 3:
                    this.updateRacing(input);
                    break;
            case 4:
                    if (this.updateRaceEnd(input)) {
                        return;
                    }
                    break;
            case 5:
                    // A true result means the screen manager has just switched screens, so the
                    // rest of this frame is skipped.
                    if (this.updateTransition(input)) {
                        return;
                    }
            default:
                    break;
            }

            // Target field of view is 500 by default, 768 while boosting and 1200 when boostFull
            // is set; boostFull wins when both are true.
            int target = 500;
            if (this.rider.boosting) {
                    target = 768;
            }

            if (this.rider.boostFull) {
                    target = 1200;
            }

            if (this.fieldOfView < target) {
                    // It eases by 0.3 per ms and is clamped at the target. At 40 ms frames it
                    // moves 12 a frame, so 500 to 768 takes about 23 frames.
                    this.fieldOfView += (int) (this.frameDelta * 0.3F);
                    if (this.fieldOfView > target) {
                        this.fieldOfView = target;
                    }

                    this.riderView.setFieldOfView(this.fieldOfView);
            }

            if (this.fieldOfView > target) {
                    this.fieldOfView -= (int) (this.frameDelta * 0.3F);
                    if (this.fieldOfView < target) {
                        this.fieldOfView = target;
                    }

                    this.riderView.setFieldOfView(this.fieldOfView);
            }

            this.riderView.render(this.frameDelta);
            }

            // The screen is cleared to black each frame before the 3D scene is drawn.
            GameData.screenGraphics.setColor(0);
            GameData.screenGraphics.fillRect(0, 0, GameData.screenWidth,
                            GameData.screenHeight);
            this.renderScene();
            this.renderOverlay();
            // The 16384 bit opens the pause page from any phase but 5 once the cooldown has run
            // out. transitionStage is left as is; after a full menu cycle updateHudIn has already
            // put it back to 0.
            if ((input & 16384) != 0 && this.inputCooldown < 0L
                            && phase != 5) {
                    previousPhase = phase;
                    this.inputCooldown = 200L;
                    this.pauseMenu.showPage(0);
                    phase = 5;
                    this.phaseStart = System.currentTimeMillis();
            }

            // A 100 ms vibration goes with any frame in which the rider exploded while sfx is on.
            if (this.rider.exploding && GameData.sfxEnabled) {
                GameConfig.display.vibrate(100);
            }

            // Stored for next frame's inputChanged test.
            this.lastInput = input;
        }

        /**
         * The 256 bit skips the sweep by forcing introTimer below zero. Otherwise the ratio goes
         * from 1 to 0 as the timer runs out. The camera's sideways offset shrinks from half the
         * track's mainScale to 0, and its follow distance moves from 826 to -413.
         */
        private void updateIntro(int input) {
            if (this.inputCooldown < 0L && (input & 256) != 0) {
                    this.inputCooldown = 200L;
                    // Any negative value ends the sweep on the check just below, within this same
                    // call.
                    this.introTimer = -1L;
            }

            if (this.introTimer < 0L) {
                    phase = 2;
                    // When the sweep ends the camera snaps to the race distance and the rider's
                    // real xPos, and the 4000 ms countdown begins.
                    this.riderView.setFollowDistance(-413);
                    this.goTimer = 4000L;
                    this.riderView.updateCamera(this.rider.progress, this.rider.xPos, ((Ship) this.rider).speed, 0,
                                    0.0F, 0.0F, true);
            } else {
                    float ratio = (float) this.introTimer / 3000.0F;
                    int xOffset = (int) (ratio
                                    * (LevelLoader.track.mainScale >> 1));
                    // Distance is -413 + 1239 * ratio: 826 at ratio 1, 206 at ratio 0.5, -413 at
                    // ratio 0.
                    this.riderView.setFollowDistance((int) (-413.0F - ratio
                                    * -1239.0F));
                    this.riderView.updateCamera(this.rider.progress, xOffset, ((Ship) this.rider).speed, 0,
                                    0.0F, 0.0F, true);
                    this.introTimer -= this.frameDelta;
            }

        }

        /**
         * The countdown lasts 4000 ms of frame time, then racing starts; input is not read here.
         */
        private void updateGo(int input) {
                this.goTimer -= this.frameDelta;
                if (this.goTimer < 0L) {
                        phase = 3;
                }

        }

        /**
         * Throttle is automatic: the rider accelerates every frame unless the 4194304 bit or the
         * down key is held, which brakes instead. Steering bits 32 and 4 are tested on their own,
         * so both can apply in one frame. Physics runs after the input, then the camera follows.
         */
        private void updateRacing(int input) {
                // The race clock only moves in this phase.
                this.elapsed += this.frameDelta;
                if ((input & 4194304) != 0 || (input & GameData.downKey) != 0) {
                        this.rider.brake(this.frameDelta);
                } else {
                        this.rider.accelerate(this.frameDelta);
                }

                if ((input & 32) != 0) {
                        this.rider.steerRight(this.frameDelta, this.inputChanged);
                }

                if ((input & 4) != 0) {
                        this.rider.steerLeft(this.frameDelta, this.inputChanged);
                }

                this.physicsWorld.update(this.frameDelta);
                // collided is cleared after the physics step, so it never carries over into the
                // next frame.
                this.rider.collided = false;
                this.riderView.updateCamera(this.rider.progress, this.rider.xPos, ((Ship) this.rider).speed, 0,
                                0.0F, 0.0F, false);
                // The cast truncates, so progress 0.99 gives 0 and keeps racing, while 1.0 or more
                // gives 1 and ends the race.
                if ((int) this.rider.progress >= 1.0F) {
                        phase = 4;
                }

        }

        /**
         * After the finish, boost is turned off and the rider brakes every frame. The 8192 or 256
         * bit opens the finish page once, guarded by skipCount. The result is always false.
         */
        private boolean updateRaceEnd(int input) {
                this.rider.boosting = false;
                this.rider.brake(this.frameDelta);
                if (((input & 8192) != 0 || (input & 256) != 0)
                                && this.inputCooldown < 0L && this.skipCount == 0) {
                        this.inputCooldown = 200L;
                        previousPhase = phase;
                        this.pauseMenu.showPage(2);
                        phase = 5;
                        this.phaseStart = System.currentTimeMillis();
                        this.skipCount = 1;
                }

                return false;
        }

        /**
         * Only stage 5 can return true, and only once the wipe has opened and the screen has
         * switched.
         */
        private boolean updateTransition(int input) {
                switch (this.transitionStage) {
                case 0:
                        this.updateHudOut();
                        break;
                case 1:
                        this.updateMenuIn();
                        break;
                case 2:
                        this.handlePauseInput(input);
                        break;
                case 3:
                        this.updateMenuOut();
                        break;
                case 4:
                        this.updateHudIn();
                        break;
                case 5:
                        return this.updateScreenSwitch();
                default:
                        break;
                }

                return false;
        }

        /**
         * introTimer climbs at eight times frame speed, so with 40 ms frames it gains 320 a frame
         * and reaches 3000 from about 0 in ten frames. It is then pinned at 3000, and the menu
         * images are put back above the screen for the slide-in.
         */
        private void updateHudOut() {
                if (this.introTimer < 3000L) {
                    this.introTimer += this.frameDelta << 3;
                } else {
                    this.transitionStage++;
                    this.introTimer = 3000L;
                if (SlidePanel.overlayImage != null) {
                        this.slideOffset = SlidePanel.overlayImage.getHeight();
                } else {
                        this.slideOffset = 0;
                }

                this.phaseStart = System.currentTimeMillis();
                }

        }

        /**
         * Each frame the current offset is scaled by 1 - ratio, so the shrink compounds. From 60,
         * a frame at ratio 0.2 gives 48 and one at 0.6 gives 19. It reaches 0 once the int cast
         * truncates to 0 or the ratio hits 1, and then menu input begins.
         */
        private void updateMenuIn() {
                float ratio = (float) (this.frameTime - this.phaseStart) / 500.0F;
                if (ratio > 1.0F) {
                        ratio = 1.0F;
                }

                this.slideOffset = (int) ((1.0F - ratio) * this.slideOffset);
                if (this.slideOffset == 0) {
                        this.transitionStage++;
                }

        }

        /**
         * Every test rechecks the cooldown, and each accepted key resets it to 200. At most one
         * action fires per frame, with priority up, down, the 8192 select, the 16384 select(0),
         * then the 256 select.
         */
        private void handlePauseInput(int input) {
                if (this.inputCooldown < 0L && (input & GameData.upKey) != 0) {
                        this.inputCooldown = 200L;
                        this.pauseMenu.moveUp();
                }

                if (this.inputCooldown < 0L && (input & GameData.downKey) != 0) {
                        this.inputCooldown = 200L;
                        this.pauseMenu.moveDown();
                }

                if (this.inputCooldown < 0L && (input & 8192) != 0) {
                        this.inputCooldown = 200L;
                        this.pauseMenu.select();
                }

                if (this.inputCooldown < 0L && (input & 16384) != 0) {
                        this.inputCooldown = 200L;
                        this.pauseMenu.select((short) 0);
                }

                if (this.inputCooldown < 0L && (input & 256) != 0) {
                        this.inputCooldown = 200L;
                        this.pauseMenu.select();
                }

        }

        /**
         * The offset is rebuilt as ratio * 5 * offset + 1, seeded at 1 by the resume actions. At
         * ratio 0 it stays 1, at 0.2 it gives 2, and at 0.4 it gives 5; once the ratio is 1 it
         * grows fivefold plus one each frame. The stage advances when it passes the overlay
         * height.
         */
        private void updateMenuOut() {
                float ratio = (float) (this.frameTime - this.phaseStart) / 500.0F;
                if (ratio > 1.0F) {
                        ratio = 1.0F;
                }

                this.slideOffset = (int) (ratio * 5.0F * this.slideOffset) + 1;
                if (this.slideOffset > SlidePanel.overlayImage.getHeight()) {
                        this.transitionStage++;
                }

        }

        /**
         * introTimer falls at eight times frame speed to zero or below, then phase returns to
         * where it was. A pause during phase 1 therefore ends the camera sweep straight after
         * resuming.
         */
        private void updateHudIn() {
                if (this.introTimer > 0L) {
                    this.introTimer -= this.frameDelta << 3;
                } else {
                    this.transitionStage = 0;
                    phase = previousPhase;
                }

        }

        /**
         * Waits each frame until the wipe reports open. Screen 7 gets the planet name drawn before
         * the switch, and true tells runFrame to stop this frame.
         */
        private boolean updateScreenSwitch() {
                if (this.screenWipe.isOpen()) {
                        if (this.nextScreenIndex == 7) {
                                GameData.drawPlanetName();
                        }

                        GameData.screenManager.setScreen(GameData.screens[this.nextScreenIndex]);
                        return true;
                } else {
                        return false;
                }
        }

        /**
         * All 3D drawing happens between bindTarget and releaseTarget. The wipe is drawn inside
         * that pair when transitionStage is 5. The catch still releases the target, so a failed
         * frame does not leave the graphics bound.
         */
        private void renderScene() {
                try {
                        GameData.renderer.bindTarget(GameData.screenGraphics);
                        // Level drawing starts from the rider's current segment.
                        LevelLoader.render(GameData.sceneTraverser, this.rider.segmentIndex);
                        if (GameConfig.renderLevel > 3) {
                                if (GameConfig.musicEnabled) {
                                        this.rider.render();
                                } else {
                                        this.rider.render();
                                }
                        }

                        if (this.transitionStage == 5) {
                                this.screenWipe.draw(GameData.screenGraphics);
                        }

                        // The scene traverser is advanced with the wall clock rather than
                        // frameDelta.
                        GameData.sceneTraverser.update(System.currentTimeMillis());
                        GameData.renderer.releaseTarget(GameData.screenGraphics);
                } catch (Exception e) {
                        e.printStackTrace();
                        GameData.renderer.releaseTarget(GameData.screenGraphics);
                }

            }

            /**
             * Draws the 2D layer for the current phase on top of the scene: fades, countdown
             * images, HUD readouts, the finish text and the menu panels.
             */
            private void renderOverlay() {
                    // planet 0 races planet 1's track (see the level's loading), and so its best time
                    int bestTimeIndex = GameData.currentPlanet == 0 ? 0 : GameData.currentPlanet - 1;
                    // The fade argument rises from 0 to 1 as the sweep runs; introTimer 1500 gives
                    // 0.5.
                    if (phase == 1) {
                            Hud.drawOutro(
                                            1.0F - (float) this.introTimer / 3000.0F);
                    }

                    if (phase == 2) {
                            // Bands go from top down: above 3000 shows image 3, above 2000 image
                            // 2, above 1000 image 1, above 0 image 0. goTimer 2500 shows image 2,
                            // and each image is centred using half its width and height.
                            if (this.goTimer > 3000L) {
                                GameData.screenGraphics.drawImage(this.countdownImages[3],
                                                (GameData.screenWidth >> 1)
                                                                - (this.countdownImages[3]
                                                                                .getWidth() >> 1),
                                                (GameData.screenHeight >> 1)
                                                                - (this.countdownImages[3]
                                                                                .getHeight() >> 1),
                                                0);
                            } else {
                            if (this.goTimer > 2000L) {
                                    GameData.screenGraphics.drawImage(this.countdownImages[2],
                                                    (GameData.screenWidth >> 1)
                                                                    - (this.countdownImages[2]
                                                                                    .getWidth() >> 1),
                                                    (GameData.screenHeight >> 1)
                                                                    - (this.countdownImages[2]
                                                                                    .getHeight() >> 1),
                                                    0);
                            } else if (this.goTimer > 1000L) {
                                GameData.screenGraphics.drawImage(this.countdownImages[1],
                                                (GameData.screenWidth >> 1)
                                                                - (this.countdownImages[1]
                                                                                .getWidth() >> 1),
                                                (GameData.screenHeight >> 1)
                                                                - (this.countdownImages[1]
                                                                                .getHeight() >> 1),
                                                0);
                            } else if (this.goTimer > 0L) {
                                GameData.screenGraphics.drawImage(this.countdownImages[0],
                                                (GameData.screenWidth >> 1)
                                                                - (this.countdownImages[0]
                                                                                .getWidth() >> 1),
                                                (GameData.screenHeight >> 1)
                                                                - (this.countdownImages[0]
                                                                                .getHeight() >> 1),
                                                0);
                            }
                        }

                            // Fade is held at 1 for the whole countdown.
                            Hud.drawOutro(1.0F);
                    }

                    if (phase == 3) {
                            // Speed, lives and times are drawn against the stored best for this
                            // track, and the gap indicator uses the rider's progress.
                            Hud.drawSpeedAndTimes(((Ship) this.rider).speed,
                                            this.rider.maxSpeed, ((Ship) this.rider).lives,
                                            this.rider.maxLife, this.elapsed,
                                            GameData.bestTimes[bestTimeIndex]);
                            Hud.drawGapIndicator(this.rider.progress, this.elapsed,
                                            GameData.bestTimes[bestTimeIndex]);
                    }

                    GameData.screenGraphics.setColor(16711680);

                    if (phase == 4) {
                    Hud.drawSpeedAndTimes(((Ship) this.rider).speed,
                                    this.rider.maxSpeed, ((Ship) this.rider).lives, this.rider.maxLife,
                                    this.elapsed, GameData.bestTimes[bestTimeIndex]);
                    // Progress is pinned at 1.0 after the finish, so the indicator stays at the
                    // end.
                    Hud.drawGapIndicator(1.0F, this.elapsed,
                                    GameData.bestTimes[bestTimeIndex]);
                    // The record check waits until the rider has stopped and the finish page has
                    // not yet been opened. A stored best of 0 counts as unset, so any time
                    // replaces it. After the store elapsed equals the best, so later frames leave
                    // it alone, while newRecord stays true.
                    if (((Ship) this.rider).speed <= 0.0F) {
                            TextRenderer.setFont(1);
                            if (this.skipCount == 0) {
                                    if (this.elapsed < GameData.bestTimes[bestTimeIndex]
                                                    || GameData.bestTimes[bestTimeIndex] == 0L) {
                                            GameData.bestTimes[bestTimeIndex] = this.elapsed;
                                            this.newRecord = true;
                                    }

                                if (this.newRecord) {
                                        String text;
                                        // String 59 is centred using its measured width at scaled
                                        // y 30.
                                        TextRenderer.drawText(
                                                        text = GameData.strings
                                                                        .getString(59),
                                                        GameData.screenWidth / 2
                                                                        - TextRenderer
                                                                                        .getTextWidth(text) / 2,
                                                        ImageUtil.scaleYOf(30));
                                }

                                if (this.softPlayImage != null) {
                                    AnchoredGraphics.drawImageAligned(
                                                    this.softPlayImage, ImageUtil
                                                                    .scaleXOf(5),
                                                    5, 11182080);
                                }
                            }
                        }
                    }

                    if (phase == 5) {
                            // Stages 0 and 4 draw the HUD fade, stages 1, 3 and 5 draw the sliding
                            // panel images, and stage 2 draws the live menu.
                            switch (this.transitionStage) {
                            case 0:
                            case 4:
                                    Hud.drawOutro(
                                                    1.0F - (float) this.introTimer / 3000.0F);
                                    break;
                            case 1:
                            case 3:
                            case 5:
                                    if (SlidePanel.barImage != null) {
                                        // Bar y is 13 - barHeight + 11 - slideOffset. With a
                                        // 20-pixel bar and offset 0 that is 4, and a larger offset
                                        // lifts it further.
                                        AnchoredGraphics.drawImageAligned(
                                                        SlidePanel.barImage, 0,
                                                        -this.slideOffset
                                                                        + (13
                                                                                        - SlidePanel.barImage
                                                                                                        .getHeight()
                                                                                        + 9 + 2),
                                                        12300288);
                                    }

                                    if (SlidePanel.activeImage != null) {
                                        AnchoredGraphics.drawImageAligned(
                                                        SlidePanel.activeImage, 0,
                                                        -this.slideOffset
                                                                        + (13
                                                                                        - (SlidePanel.activeImage
                                                                                                        .getHeight()
                                                                                                        >> 1)
                                                                                        - 2),
                                                        12300288);
                                    }

                                    if (SlidePanel.overlayImage != null) {
                                        AnchoredGraphics.drawImageAligned(
                                                        SlidePanel.overlayImage,
                                                        0, -this.slideOffset, 12300288);
                                    }
                                    break;
                            case 2:
                                    // The menu is updated only while it takes input, so it does
                                    // not redraw during the slides.
                                    this.pauseMenu.update();
                                    if (this.softPlayImage != null) {
                                        AnchoredGraphics.drawImageAligned(
                                                        this.softPlayImage, ImageUtil
                                                                        .scaleXOf(5),
                                                        5, 11182080);
                                    }
                                    break;
                            default:
                                    break;
                            }

                        }
                    }

            @Override
            public final void pause() {
                previousPhase = phase;
                this.inputCooldown = 200L;
                phase = 5;
                this.phaseStart = System.currentTimeMillis();
                GameData.soundPlayer.stop();
            }

            @Override
            public final void resume() {
                this.phaseStart = System.currentTimeMillis();
                if (GameData.firstRun) {
                        GameData.soundPlayer.resume();
                }

            }

            /**
             * These static accessors take the screen as a parameter; setNextScreenIndex is called
             * this way from the menu actions above.
             */
            public static final int setMenuSelection(TimeTrialScreen screen, int value) {
            return screen.menuSelection = value;
            }

            public static final int getMenuSelection(TimeTrialScreen screen) {
            return screen.menuSelection;
            }

            public static final IndexedLabelItem getConfirmLabel(
                            TimeTrialScreen screen) {
            return screen.confirmLabel;
            }

            public static final PagedMenu getPauseMenu(TimeTrialScreen screen) {
            return screen.pauseMenu;
            }

            public static final BarTransition getScreenWipe(TimeTrialScreen screen) {
            return screen.screenWipe;
            }

            public static final int setNextScreenIndex(TimeTrialScreen screen, int value) {
            return screen.nextScreenIndex = value;
            }

            public static final byte setTransitionStage(TimeTrialScreen screen,
                            byte value) {
            return screen.transitionStage = value;
            }

            public static final int setSlideOffset(TimeTrialScreen screen, int value) {
            return screen.slideOffset = value;
            }

            public static final byte nextTransitionStage(TimeTrialScreen screen) {
            return screen.transitionStage++;
            }

            public static final long setPhaseStart(TimeTrialScreen screen, long value) {
            return screen.phaseStart = value;
            }

            /**
             * Static because previousPhase is static, which lets the back actions read it without
             * a screen reference.
             */
            public static final short getPreviousPhase() {
            return previousPhase;
            }
}

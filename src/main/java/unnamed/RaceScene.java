package unnamed;

import javax.microedition.lcdui.Image;

public final class RaceScene extends Actor {

    public Ship riders[];

    public Car playerRider;

    // AI riders ranked first and next-to-last, used for the catch-up speed bonus
    private byte leaderIndex;
    private byte lastIndex;
    private float catchUpRatio;

    // Trophy images shown after the last race of a series
    private Image winImage1;
    private Image winImage2;

    //Scoring points based on rankings
    private static final int[] pointsTable = {10, 6, 4, 3, 2, 1, 0, 0, 0, 0, 0};
    // Stage to return to when the pause menu closes.
    private static short prevStage;
    //Stage the game is on.
    private static short stage;
    //Stage start time
    private long stageStart;

    private long countdownTimer;

    // angle of the bobbing trophy animation
    private int spinAngle;

    // --- Intro and fade timer ---
    private long introTimer;

    // --- Countdown ---
    private boolean countdownDone;
    private Image[] countdownImages;

    // --- HUD ---
    private RankLabelRenderer hud;


    // --- Race state ---
    private boolean running;
    private long lastTime;
    private long inputCooldown = 200;

    private Image softPlayIcon;
    private Image softPlayImage;

    // --- Finish sequence ---

    private MessageBox awardBanner;

    // phase of the finish camera zoom
    private int substage;

    // step of the results screen
    private int subState;
    private TouchLayout scoreboard;

    private int lastInput;

    public final void reset() {
        // loading is spread over several calls, one step per call
        counter++;

        if (counter == 1) {
            if (GameConfig.musicEnabled && GameConfig.soundPlayer != null && !GameConfig.firstRun) {
                GameConfig.soundPlayer.stop();
            }
            sceneReady = true;
            viewport = new Vector3();
            cameraMatrix = new Transform2();
            substage = 0;
            subState = 0;
            Platform.score = GameConfig.difficulty;
            HudRenderer.init();
        }

        if (counter == 2) {


            final int[] emptyRankings = new int[6];
            this.rankings = emptyRankings;

            stage = 1; // INTRO

            introTimer = 3000;
            countdownTimer = 0;
            countdownDone = false;

            countdownImages = new Image[4];
            try {
                countdownImages[0] = ImageUtil.loadImage("/DorteNor/content/interface/countdown_go.png");
                countdownImages[1] = ImageUtil.loadImage("/DorteNor/content/interface/countdown1.png");
                countdownImages[2] = ImageUtil.loadImage("/DorteNor/content/interface/countdown2.png");
                countdownImages[3] = ImageUtil.loadImage("/DorteNor/content/interface/countdown3.png");

                softPlayImage = ImageUtil.loadImage("/DorteNor/content/interface/soft_play.png");
                softPlayIcon = Image.createImage(softPlayImage, 0, 0, softPlayImage.getWidth(), softPlayImage.getHeight(), 3);

                winImage1 = null;
                winImage2 = null;

                if (GameConfig.currentPlanet == 5) {
                    winImage1 = ImageUtil.loadRawImage("/DorteNor/content/interface/win1.png");
                } else if (GameConfig.currentPlanet == 10) {
                    winImage1 = ImageUtil.loadRawImage("/DorteNor/content/interface/win2a.png");
                    winImage2 = ImageUtil.loadRawImage("/DorteNor/content/interface/win2b.png");
                }

            } catch (Exception ignored) {
            }

            RaceManager.release();
        }

        if (counter == 3) {
            boolean stillLoading;
            if (GameConfig.currentPlanet == 0) {
                stillLoading = RaceManager.isLoading(new StringBuffer().append(GameConfig.levelPath).append("01.prt").toString(), false);
            } else if (GameConfig.currentPlanet == 10) {
                stillLoading = RaceManager.isLoading(new StringBuffer().append(GameConfig.levelPath).append("10.prt").toString(), false);
            } else {
                stillLoading = RaceManager.isLoading(new StringBuffer().append(GameConfig.levelPath).append("0").append(GameConfig.currentPlanet).append(".prt").toString(), false);
            }

            if (stillLoading) {
                --this.counter;
            }
        }
        if (counter == 4) {
            RaceManager.finishLoading();
        }
        if (counter == 5) {
            riders = new Ship[6];
            riders[0] = new Car();
            playerRider = (Car) riders[0];
            playerRider.setup(new StringBuffer().append("rider_").append(GameConfig.selectedRace).append("_setup").toString(), false, 0, 0, 190, 302, GameConfig.selectedRace, true, false);
            int riderId = GameConfig.currentPlanet < 6 ? 0 : 6;
            float aiSpeedFactor = 1.0F;
            if (GameConfig.currentPlanet > 5) {
                aiSpeedFactor = (GameConfig.currentPlanet - 6) / 30.0F + 1.0F;
            }

            for (int slot = 0; slot < this.riders.length - 1; ++slot) {
                if (slot == (GameConfig.selectedRace < 6 ? GameConfig.selectedRace : GameConfig.selectedRace - 6)) {
                    ++riderId;
                }

                this.riders[slot + 1] = new CarModel();
                ((CarModel) this.riders[slot + 1]).setup(new StringBuffer().append("rider_").append(riderId).append("_setup").toString(), true, 6800 - slot * 1400, slot % 2 == 0 ? 200 : -200, 190, 302, riderId < 6 ? riderId : riderId - 6, false, true, aiSpeedFactor);
                ++riderId;
            }

            for (int index = 0; index < this.riders.length; ++index) {
                if (this.riders[index].sparks != null) {
                    this.riders[index].sparks.attach(this.riders, index);
                }

                if (this.riders[index].smoke != null) {
                    this.riders[index].smoke.attach(this.riders, index);
                }

                this.riders[index].update(0L);
                if (index != 0) {
                    ((CarModel) this.riders[index]).updateAi(this.playerRider.progress, index);
                }
            }
        }
        if (counter == 6) {
            this.world = Scene3D.create(GameConfig.displayWidth, GameConfig.displayHeight);
            GameConfig.currentScreen.setWorld(this.world);
            this.camera = new RiderView(GameConfig.displayWidth, GameConfig.displayHeight, RaceManager.sceneBuilder, -413, GameConfig.boostLimit, this.playerRider.model, this.world);
            this.camera.setTarget(playerRider.progress, playerRider.xPos, ((Ship) playerRider).speed, 0, 0.0F, 0.0F, false);

            this.camera.setDistance(500);
            this.camera.update(0L);
            this.state = 500;

            RiderView.maxSpeed = this.playerRider.maxSpeed;

            this.scoreboard = new TouchLayout();
            this.scoreboard.setNearRange(1000, (int) RaceManager.sceneBuilder.getUnitLength());
            this.scoreboard.setFarRange(2000, (int) RaceManager.sceneBuilder.getUnitLength());
            this.scoreboard.setSpacing(400, (int) RaceManager.sceneBuilder.getUnitLength());

            for (int index = 0; index < this.riders.length; ++index) {
                this.scoreboard.addRider(this.riders[index]);
            }
        }
        if (counter == 7) {
            if (GameConfig.musicEnabled && GameConfig.firstRun) {
                GameConfig.soundPlayer.stop();
                if (GameConfig.currentPlanet % 2 == 1) {
                    GameConfig.pendingLevel = "/DorteNor/content/sound/ingame.mid";
                } else {
                    GameConfig.pendingLevel = "/DorteNor/content/sound/ingame2.mid";
                }

                GameConfig.soundPlayer.play(GameConfig.pendingLevel);
            }

            this.loadingScreen = new FadeOverlay(GameConfig.displayWidth, GameConfig.displayHeight);
            this.loadingScreen.reset();
            this.phase = 0;

            if (ImagePanel.frameImage != null) {
                this.screenHeightLocal = ImagePanel.frameImage.getHeight();
            } else {
                this.screenHeightLocal = 0;
            }

            this.catchUpRatio = GameConfig.currentPlanet < 6 ? 1.05F : 1.09F;

            this.playerRider.boostLimit = this.playerRider.maxSpeed;

            for (int i = 0; i < this.riders.length; ++i) {
                this.riders[i].boostLimit = this.riders[i].maxSpeed;
            }

            this.hud = new RankLabelRenderer();
        }
        if (counter == 8) {
            rootMenu = new ButtonMenu(GameConfig.currentGame, 0, GameConfig.screenGraphics, new ButtonAction() {
                public final void tick() {
                }

                public final boolean isActive() {
                    return false;
                }
            });

            resultsMenu = new MenuStack();

            MenuGroup winSequence = new MenuGroup();
            MenuGroup gameOver = new MenuGroup();
            MenuGroup screen = new MenuGroup();
            MenuPanel soundMenu = new ImagePanel(13, GameConfig.displayWidth, GameConfig.displayHeight, GameConfig.screenGraphics);

            soundMenu.add(new ButtonMenu(GameConfig.currentGame, 0, GameConfig.screenGraphics, new ButtonAction() {
                public int value = 1;

                public final void tick() {
                    setSelected(RaceScene.this, value);
                    if (getSelected(RaceScene.this) == 0) {
                        getRootMenu(RaceScene.this).setLabel(47);
                    } else {
                        getRootMenu(RaceScene.this).setLabel(0);
                    }
                    getResultsMenu(RaceScene.this).selectGroup(1);
                }

                public final boolean isActive() {
                    return true;
                }
            }));

            if (GameConfig.sfxEnabled) {
                soundMenu.add(new ToggleButton(GameConfig.currentGame, 13, 14, GameConfig.screenGraphics, new ButtonAction() {
                    public final void tick() {
                        if (GameConfig.sfxEnabled) {
                            GameConfig.sfxEnabled = false;
                        } else {
                            GameConfig.sfxEnabled = true;
                        }
                    }

                    public final boolean isActive() {
                        return true;
                    }
                }));
            } else {
                soundMenu.add(new ToggleButton(GameConfig.currentGame, 14, 13, GameConfig.screenGraphics, new ButtonAction() {
                    public final void tick() {
                        if (GameConfig.sfxEnabled) {
                            GameConfig.sfxEnabled = false;
                        } else {
                            GameConfig.sfxEnabled = true;
                        }
                    }

                    public final boolean isActive() {
                        return true;
                    }
                }));
            }

            if (GameConfig.firstRun) {
                if (GameConfig.musicEnabled) {
                    soundMenu.add(new ToggleButton(GameConfig.currentGame, 86, 87, GameConfig.screenGraphics, new ButtonAction() {
                        public final void tick() {
                            if (GameConfig.musicEnabled) {
                                GameConfig.musicEnabled = false;
                                GameConfig.soundPlayer.stop();
                            } else {
                                GameConfig.musicEnabled = true;
                                if (GameConfig.currentPlanet % 2 == 1) {
                                    GameConfig.pendingLevel = "/DorteNor/content/sound/ingame.mid";
                                } else {
                                    GameConfig.pendingLevel = "/DorteNor/content/sound/ingame2.mid";
                                }

                                GameConfig.soundPlayer.play(GameConfig.pendingLevel);
                            }

                        }

                        public final boolean isActive() {
                            return true;
                        }
                    }));
                } else {
                    soundMenu.add(new ToggleButton(GameConfig.currentGame, 87, 86, GameConfig.screenGraphics, new ButtonAction() {
                        public final void tick() {
                            if (GameConfig.musicEnabled) {
                                GameConfig.musicEnabled = false;
                                GameConfig.soundPlayer.stop();
                            } else {
                                GameConfig.musicEnabled = true;
                                if (GameConfig.currentPlanet % 2 == 1) {
                                    GameConfig.pendingLevel = "/DorteNor/content/sound/ingame.mid";
                                } else {
                                    GameConfig.pendingLevel = "/DorteNor/content/sound/ingame2.mid";
                                }

                                GameConfig.soundPlayer.play(GameConfig.pendingLevel);
                            }

                        }

                        public final boolean isActive() {
                            return true;
                        }
                    }));
                }
            }

            soundMenu.add(new ButtonMenu(GameConfig.currentGame, 47, GameConfig.screenGraphics, new ButtonAction() {
                public int value = 0;

                public final void tick() {
                    setSelected(RaceScene.this, this.value);
                    if (getSelected(RaceScene.this) == 0) {
                        getRootMenu(RaceScene.this).setLabel(47);
                    } else {
                        getRootMenu(RaceScene.this).setLabel(0);
                    }
                    getResultsMenu(RaceScene.this).selectGroup(1);
                }

                public final boolean isActive() {
                    return true;
                }
            }));

            soundMenu.add(new ButtonMenu(GameConfig.currentGame, 45, GameConfig.screenGraphics, new ButtonAction() {
                public final void tick() {
                    getLoadingScreen(RaceScene.this).start();
                    setNextScreenIndex(RaceScene.this, 0);
                    setPhase(RaceScene.this, (byte) 5);
                }

                public final boolean isActive() {
                    return true;
                }
            }));

            soundMenu.add(new ButtonMenu(GameConfig.currentGame, 46, GameConfig.screenGraphics, new ButtonAction() {
                public final void tick() {
                    setSlideOffset(RaceScene.this, 1);
                    nextPhase(RaceScene.this);
                    setStageStart(RaceScene.this, System.currentTimeMillis());
                }

                public final boolean isActive() {
                    return true;
                }
            }));

            ((ImagePanel) soundMenu).setSoftButton(new ImageButton(softPlayIcon, ImageUtil.scaleX(5), 5, 10063872, (short) 0, new ButtonAction() {
                public final void tick() {
                    setSlideOffset(RaceScene.this, 1);
                    nextPhase(RaceScene.this);
                    setStageStart(RaceScene.this, System.currentTimeMillis());
                }

                public final boolean isActive() {
                    return true;
                }
            }));

            winSequence.setSoftButton(new ImageButton(softPlayIcon, ImageUtil.scaleX(5), 5, 10063872, (short) 0, new ButtonAction() {
                public final void tick() {
                    RaceScene.setSlideOffset(RaceScene.this, 1);
                    RaceScene.nextPhase(RaceScene.this);
                    RaceScene.setStageStart(RaceScene.this, System.currentTimeMillis());
                }

                public final boolean isActive() {
                    return true;
                }
            }));

            winSequence.add(soundMenu);
            MenuPanel exitMenu = new ImagePanel(13, GameConfig.displayWidth, GameConfig.displayHeight, GameConfig.screenGraphics);

            exitMenu.add(new ButtonMenu(GameConfig.currentGame, 33, GameConfig.screenGraphics, new ButtonAction() {
                public final void tick() {
                    if (RaceScene.getSelected(RaceScene.this) == 0) {
                        RaceScene.getLoadingScreen(RaceScene.this).start();
                        RaceScene.setNextScreenIndex(RaceScene.this, 2);
                        GameConfig.loading = false;
                        RaceScene.setPhase(RaceScene.this, (byte) 5);
                    } else {
                        GameConfig.levelLoader.exit();
                    }

                }

                public final boolean isActive() {
                    return true;
                }
            }));

            exitMenu.add(new ButtonMenu(GameConfig.currentGame, 34, GameConfig.screenGraphics, new ButtonAction() {
                public final void tick() {
                    if (prevStage == 4) {
                        RaceScene.getResultsMenu(RaceScene.this).openGroup(2);
                    } else {
                        RaceScene.getResultsMenu(RaceScene.this).openGroup(0);
                    }
                }

                public final boolean isActive() {
                    return true;
                }
            }));

            exitMenu.add(rootMenu);
            ((ImagePanel) exitMenu).setSoftButton(new ImageButton(softPlayIcon, ImageUtil.scaleX(5), 5, 10063872, (short) 0, new ButtonAction() {
                public final void tick() {
                    if (prevStage == 4) {
                        RaceScene.getResultsMenu(RaceScene.this).openGroup(2);
                    } else {
                        RaceScene.getResultsMenu(RaceScene.this).openGroup(0);
                    }
                }

                public final boolean isActive() {
                    return true;
                }
            }));

            gameOver.setSoftButton(new ImageButton(softPlayIcon, ImageUtil.scaleX(5), 5, 10063872, (short) 0, new ButtonAction() {
                public final void tick() {
                    if (prevStage == 4) {
                        RaceScene.getResultsMenu(RaceScene.this).openGroup(2);
                    } else {
                        RaceScene.getResultsMenu(RaceScene.this).openGroup(0);
                    }
                }

                public final boolean isActive() {
                    return true;
                }
            }));

            gameOver.add(exitMenu);
            MenuPanel exitSoundMenu = new ImagePanel(13, GameConfig.displayWidth, GameConfig.displayHeight, GameConfig.screenGraphics);
            exitSoundMenu.add(new ButtonMenu(GameConfig.currentGame, 0, GameConfig.screenGraphics, new ButtonAction() {
                public int value = 1;

                public final void tick() {
                    setSelected(RaceScene.this, value);
                    if (getSelected(RaceScene.this) == 0) {
                        getRootMenu(RaceScene.this).setLabel(47);
                    } else {
                        getRootMenu(RaceScene.this).setLabel(0);
                    }
                    getResultsMenu(RaceScene.this).selectGroup(1);
                }

                public final boolean isActive() {
                    return true;
                }
            }));

            exitSoundMenu.add(new ButtonMenu(GameConfig.currentGame, 47, GameConfig.screenGraphics, new ButtonAction() {
                public final void tick() {
                    getLoadingScreen(RaceScene.this).start();
                    setNextScreenIndex(RaceScene.this, 2);
                    GameConfig.loading = false;
                    setPhase(RaceScene.this, (byte) 5);
                }

                public final boolean isActive() {
                    return true;
                }
            }));

            exitSoundMenu.add(new ButtonMenu(GameConfig.currentGame, 45, GameConfig.screenGraphics, new ButtonAction() {
                public final void tick() {
                    getLoadingScreen(RaceScene.this).start();
                    setNextScreenIndex(RaceScene.this, 0);
                    setPhase(RaceScene.this, (byte) 5);
                }

                public final boolean isActive() {
                    return true;
                }
            }));

            screen.add(exitSoundMenu);
            resultsMenu.addGroup(winSequence);
            resultsMenu.addGroup(gameOver);
            resultsMenu.addGroup(screen);
            resultsMenu.layout();
        }
        if (counter == 9) {
            this.frameDelta = 0L;
            now = lastTime = System.currentTimeMillis();
            running = true;
        }
    }

    public final void update() {
        counter = 0;
        GameConfig.saveProgress();
        world = null;
        rootMenu = null;
        softPlayIcon = null;
        softPlayImage = null;

        awardBanner = null;

        scoreboard.clear();
        scoreboard = null;

        viewport = null;
        trailEffect = null;
        cameraMatrix = null;
        crashEffect = null;

        HudRenderer.release();

        for (int index = 0; index < this.riders.length; ++index) {
            this.riders[index].dispose();
            this.riders[index] = null;
        }

        this.riders = null;

        countdownImages = null;
        rankings = null;

        this.loadingScreen = null;

        this.resultsMenu = null;

        RaceManager.release();
        if (GameConfig.musicEnabled) {
            GameConfig.soundPlayer.stop();
            GameConfig.pendingLevel = "/DorteNor/content/sound/menu.mid";
            GameConfig.soundPlayer.play(GameConfig.pendingLevel);
        }

        if (this.hud != null) {
            this.hud.dispose();
            this.hud = null;
        }

        System.gc();
        running = false;
    }


    private void computeRanking() {

        short finishedPlace = 1;

        for (int index = 0; index < this.riders.length; ++index) {
            if (this.riders[index].progress > 3.0F) {
                ++finishedPlace;
            }
        }

        for (int index = 0; index < this.riders.length; ++index) {
            if (this.riders[index].progress < 3.0F) {
                this.riders[index].burstCount = finishedPlace;
            }
        }

        for (int first = 0; first < this.riders.length; ++first) {
            if (this.riders[first].progress < 3.0F) {
                for (int second = first + 1; second < this.riders.length; ++second) {
                    if (this.riders[second].progress < 3.0F) {
                        if (this.riders[first].progress < this.riders[second].progress) {
                            ++this.riders[first].burstCount;
                        } else {
                            ++this.riders[second].burstCount;
                        }
                    }
                }
            }
        }

        for (int index = 1; index < this.riders.length; ++index) {
            if (this.riders[index].burstCount == 1) {
                this.leaderIndex = (byte) index;
            } else if (this.riders[index].burstCount == this.riders.length - 1) {
                this.lastIndex = (byte) index;
            }
        }


    }

    public final boolean isActive() {
        return this.running;
    }

    private boolean ridersEnabled = true;
    private boolean sceneReady;

    public final void setMode(int input) {
        if (!this.running) {
            return;
        }

        this.inputChanged = false;

        if (this.lastInput != input) {
            this.inputChanged = true;
        }

        this.playerRider.leftSoundFlag = false;
        Platform.loading = false;

        this.lastTime = this.now;
        this.now = System.currentTimeMillis();
        this.frameDelta = this.now - this.lastTime;
        this.inputCooldown -= this.frameDelta;

        if (this.paused) {
            this.lastTime = this.now;
        } else {
            if (Platform.sfxEnabled) {
                if (this.stage != 5) {
                    this.playerRider.update(this.frameDelta);
                    RaceManager.update(this.frameDelta);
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
                        if (this.updateEnd(input)) {
                            return;
                        }
                        break;
                    case 6:
                        this.updateZoom(input);
                }

                int limit = 500;
                if (this.playerRider.boosting) {
                    limit = 768;
                }

                if (this.playerRider.boostFull) {
                    limit = 1200;
                }

                if (this.state < limit) {
                    state += (int) (frameDelta * 0.3F);
                    if (state > limit) state = limit;
                    camera.setDistance(state);
                }


                if (this.state > limit) {
                    state -= (int) (frameDelta * 0.3F);
                    if (state < limit) state = limit;
                    camera.setDistance(state);
                }

                if (riders[0].burstCount == 1) {
                    if (riders[0].progress - riders[leaderIndex].progress > 0.01) {
                        for (int i = 1; i < riders.length; i++) {
                            riders[i].maxSpeed = riders[i].boostLimit * catchUpRatio;
                            ((Ship) riders[i]).turnRate = riders[i].maxSpeed / 20.0F;
                        }
                    } else {
                        for (int i = 0; i < riders.length; i++) {
                            riders[i].maxSpeed = riders[i].boostLimit;
                            ((Ship) riders[i]).turnRate = riders[i].maxSpeed / 20.0F;
                        }
                    }
                } else if (riders[0].burstCount == riders.length) {
                    if (riders[lastIndex].progress - riders[0].progress > 0.01) {
                        riders[0].maxSpeed = riders[0].boostLimit * catchUpRatio;
                    } else {
                        riders[0].maxSpeed = riders[0].boostLimit;
                    }
                    ((Ship) riders[0]).turnRate = riders[0].maxSpeed / 20.0F;
                }

                if (this.stage == 4 || this.stage == 5 && prevStage == 4) {
                    this.crashEffect.update(this.frameDelta);
                } else if (this.stage != 6) {
                    this.camera.update(this.frameDelta);
                }
            }

            GameConfig.screenGraphics.setColor(0);
            GameConfig.screenGraphics.fillRect(0, 0, GameConfig.displayWidth, GameConfig.displayHeight);
            this.render();
            this.renderOverlay();

            if ((input & 16384) != 0 && this.inputCooldown < 0L && this.stage != 5 && this.stage != 6 && this.stage != 4) {
                this.prevStage = this.stage;
                this.inputCooldown = 200L;
                this.stage = 5;
                this.stageStart = System.currentTimeMillis();
            }

            if (this.playerRider.leftSoundFlag && GameConfig.sfxEnabled) {
                Platform.display.vibrate(100);
            }

            this.lastInput = input;
        }
    }

    private void updateIntro(int input) {
        if (this.inputCooldown < 0L && (input & 256) != 0) {
            this.inputCooldown = 200L;
            this.introTimer = -1L;
            this.countdownDone = true;

            for (int index = 1; index < this.riders.length; ++index) {
                ((CarModel) this.riders[index]).updateAi(this.playerRider.progress, index);
            }
        }

        if (this.introTimer < 0L) {
            this.stage = 2;
            this.camera.setHeight(-413);
            this.camera.boostLimit = GameConfig.boostLimit;
            this.countdownTimer = 4000;
            this.camera.setTarget(this.playerRider.progress, this.playerRider.xPos, ((Ship) this.playerRider).speed, 0, 0.0F, 0.0F, true);
        } else {
            float remaining = this.introTimer / 3000.0F;

            int height = 0;

            int distance;
            if ((distance = (int) (-413.0F + remaining * 9000.0F)) < 0 && !this.countdownDone) {
                this.countdownDone = true;

                for (int index = 1; index < this.riders.length; ++index) {
                    ((CarModel) this.riders[index]).updateAi(this.playerRider.progress, index);
                }
            }

            float trackPos = distance / RaceManager.sceneBuilder.getUnitLength();

            if (trackPos < 0.0F) {
                height = (int) (distance / -413.0F * -413.0F);
                this.camera.setHeight(-413);
                this.camera.setTarget(0.0F, -413 - height, ((Ship) this.playerRider).speed, 0, 0.0F, 0.0F, true);
            } else {
                if (trackPos < 2000.0F / RaceManager.sceneBuilder.getUnitLength()) {
                    height = (int) (Math.cos(1.5707963267948966 * (distance / 2000.0F)) * -413.0);
                }

                this.camera.setTarget(trackPos, height, ((Ship) this.playerRider).speed, 0, 0.0F, 0.0F, true);
            }

            this.introTimer -= this.frameDelta;
        }
    }


    private void updateCountdown(int input) {
        this.countdownTimer -= this.frameDelta;

        if (this.countdownTimer < 0L) {
            this.computeRanking();
            this.stage = 3;
        }

    }

    private boolean updateRace(int input) {
        if (((input & 256) != 0 || (input & 4194304) != 0 || (input & 8388608) != 0) && this.inputCooldown < 0L) {
            this.inputCooldown = 200L;
            if (this.playerRider.wasHit) {
                this.scoreboard.launchMissile(this.playerRider, 0);
            } else if (this.playerRider.hasTarget) {
                this.scoreboard.launchHoming(this.playerRider, 0);
            } else if (this.playerRider.locked) {
                this.scoreboard.launchShock(this.playerRider, 0);
            } else if (this.playerRider.reversed) {
                this.scoreboard.dropMine(this.playerRider, true);
            }
        }

        if ((input & 4096) != 0 || (input & 2048) != 0 || (input & 64) != 0) {
            this.playerRider.brake(this.frameDelta);
        } else {
            this.playerRider.accelerate(this.frameDelta);
        }

        if ((input & 32) != 0) {
            this.playerRider.steerRight(this.frameDelta, this.inputChanged);
        }

        if ((input & 4) != 0) {
            this.playerRider.steerLeft(this.frameDelta, this.inputChanged);
        }

        if (this.ridersEnabled) {
            for (int index = 1; index < this.riders.length; ++index) {
                this.riders[index].update(this.frameDelta);
                ((CarModel) this.riders[index]).updateAi(this.playerRider.progress, index);
            }
        }

        this.scoreboard.update(this.frameDelta);

        for (int index = 1; index < this.riders.length; ++index) {
            this.riders[index].armed = false;
        }

        this.camera.setTarget(this.playerRider.progress, this.playerRider.xPos, ((Ship) this.playerRider).speed, 0, 0.0F, 0.0F, false);
        this.computeRanking();
        if ((int) this.riders[0].progress >= 3.0F) {
            for (int index = 0; index < this.riders.length; ++index) {
                GameConfig.medals[this.riders[index].level] += pointsTable[this.riders[index].burstCount - 1];
            }

            this.introTimer = 3000L;
            this.stage = 6;
            this.sceneReady = false;
        }

        return false;

    }

    private void updateZoom(int input) {
        if (this.introTimer > 0L) {
            this.introTimer -= this.frameDelta;
        }

        if (this.substage == 0) {
            this.substage = 1;
            this.trailEffect = new Camera3D(GameConfig.displayWidth, GameConfig.displayHeight, this.world);
            this.trailEffect.setTarget(this.playerRider.model);
            this.viewport = RaceManager.sceneBuilder.getPosition(600.0F / RaceManager.sceneBuilder.getUnitLength(), 200, this.viewport, 200);
            this.trailEffect.setPosition(this.viewport.x, this.viewport.y, this.viewport.z);
            this.cameraDistance = 0.0F;
            this.zoomTimer = 0L;
            this.playerRider.ghost = true;
        }

        if (this.substage == 1) {
            if (this.zoomTimer < 4000L) {
                this.zoomTimer += this.frameDelta;
                if (this.zoomTimer > 4000L) {
                    this.zoomTimer = 4000L;
                }

                this.cameraDistance = (1600.0F - (40.0F - 0.01F * this.zoomTimer) * (40.0F - 0.01F * this.zoomTimer)) / RaceManager.sceneBuilder.getUnitLength();
                this.cameraMatrix = RaceManager.sceneBuilder.getTransform(this.cameraDistance, this.cameraMatrix);
                this.cameraMatrix.translate(RaceManager.sceneBuilder.tangent.x * 25 >> 12, RaceManager.sceneBuilder.tangent.y * 25 >> 12, RaceManager.sceneBuilder.tangent.z * 25 >> 12);
                this.playerRider.baseModel.setTransform(this.cameraMatrix);
                this.cameraMatrix.translate(RaceManager.sceneBuilder.tangent.x * 75 >> 12, RaceManager.sceneBuilder.tangent.y * 75 >> 12, RaceManager.sceneBuilder.tangent.z * 75 >> 12);
                this.playerRider.model.setTransform(this.cameraMatrix);
                this.playerRider.update(0L);
                this.trailEffect.update(this.frameDelta);
                if (this.cameraDistance > 600.0F / RaceManager.sceneBuilder.getUnitLength()) {
                    this.viewport = RaceManager.sceneBuilder.getPosition(this.cameraDistance, 200, this.viewport, 200);
                    this.trailEffect.setPosition(this.viewport.x, this.viewport.y, this.viewport.z);
                }
            } else {
                this.cameraMatrix = RaceManager.sceneBuilder.getTransform(this.cameraDistance, this.cameraMatrix);
                this.cameraMatrix.translate(RaceManager.sceneBuilder.tangent.x * 25 >> 12, RaceManager.sceneBuilder.tangent.y * 25 >> 12, RaceManager.sceneBuilder.tangent.z * 25 >> 12);
                this.playerRider.baseModel.setTransform(this.cameraMatrix);
                this.cameraMatrix.translate(RaceManager.sceneBuilder.tangent.x * 75 >> 12, RaceManager.sceneBuilder.tangent.y * 75 >> 12, RaceManager.sceneBuilder.tangent.z * 75 >> 12);
                this.playerRider.model.setTransform(this.cameraMatrix);
                this.playerRider.update(0L);
                this.crashEffect = new CrashEffect(GameConfig.displayWidth, GameConfig.displayHeight, RaceManager.sceneBuilder, 200.0F, GameConfig.boostLimit, this.world);
                this.crashEffect.setTarget(cameraDistance, 0, 200, 100);
                this.crashEffect.setDistance(200.0F);
                this.crashEffect.update(0L);
                this.substage = 2;
            }
        }

        if (this.substage == 2) {
            this.crashEffect.update(this.frameDelta);
        }

        if (this.playerRider != null) {
            this.playerRider.spinAngle = RaceManager.sceneBuilder.currentSegment;
        }

        if (((input & 8192) != 0 || (input & 256) != 0) && this.inputCooldown < 0L) {
            if (this.crashEffect == null) {
                this.cameraMatrix = RaceManager.sceneBuilder.getTransform(this.cameraDistance, this.cameraMatrix);
                this.cameraMatrix.translate(RaceManager.sceneBuilder.tangent.x * 25 >> 12, RaceManager.sceneBuilder.tangent.y * 25 >> 12, RaceManager.sceneBuilder.tangent.z * 25 >> 12);
                this.playerRider.baseModel.setTransform(this.cameraMatrix);
                this.cameraMatrix.translate(RaceManager.sceneBuilder.tangent.x * 75 >> 12, RaceManager.sceneBuilder.tangent.y * 75 >> 12, RaceManager.sceneBuilder.tangent.z * 75 >> 12);
                this.playerRider.model.setTransform(this.cameraMatrix);
                this.playerRider.update(0L);
                this.crashEffect = new CrashEffect(GameConfig.displayWidth, GameConfig.displayHeight, RaceManager.sceneBuilder, 200.0F, GameConfig.boostLimit, this.world);
                this.crashEffect.setTarget(cameraDistance, 0, 200, 100);
                this.crashEffect.setDistance(200.0F);
                this.crashEffect.update(0L);
                this.substage = 2;
            }

            this.stage = 4;
            this.inputCooldown = 200L;
        }

    }

    private boolean updateResults(int input) {
        this.introTimer -= this.frameDelta;
        this.playerRider.boosting = false;
        this.playerRider.brake(this.frameDelta);

        if ((input & 64) != 0 && this.subState == 2 && this.inputCooldown < 0L) {
            this.inputCooldown = 200L;
            this.awardBanner.scrollDown();
        }

        if ((input & 2) != 0 && this.subState == 2 && this.inputCooldown < 0L) {
            this.inputCooldown = 200L;
            this.awardBanner.scrollUp();
        }

        if (((input & 8192) != 0 || (input & 256) != 0) && this.inputCooldown < 0L) {
            this.inputCooldown = 200L;
            if (this.subState == 0 && GameConfig.hasSession) {
                int first;
                for (first = 0; first < this.riders.length; ++first) {
                    this.rankings[first] = 0;
                }

                for (first = 0; first < this.riders.length; ++first) {
                    for (int second = first; second < this.riders.length; ++second) {
                        if (GameConfig.medals[this.riders[first].level] < GameConfig.medals[this.riders[second].level]) {
                            ++this.rankings[first];
                        } else {
                            ++this.rankings[second];
                        }
                    }
                }

                this.subState = 1;
            } else if (this.subState == 0 && !GameConfig.hasSession) {
                this.inputCooldown = 200L;
                prevStage = 4;
                this.resultsMenu.selectGroup(2);
                this.stage = 5;
                this.stageStart = System.currentTimeMillis();
                this.subState = 4;
                this.phase = 1;
                return false;
            } else if (this.subState == 1 && GameConfig.currentPlanet % 5 == 0) {
                this.subState = 2;
                if (this.rankings[0] != 1) {
                    this.awardBanner = new MessageBox(GameConfig.screenGraphics, GameConfig.currentGame, 53, ImageUtil.scaleX(10), 20, 20, GameConfig.displayWidth, GameConfig.displayHeight);
                } else {
                    if (GameConfig.currentPlanet == 5) {
                        if (GameConfig.selectedRace != 12 && !GameConfig.unlockedLevels[GameConfig.selectedRace]) {
                            this.awardBanner = new MessageBox(GameConfig.screenGraphics, GameConfig.currentGame, 54, ImageUtil.scaleX(10), 20, 20, GameConfig.displayWidth, GameConfig.displayHeight);
                        } else {
                            this.awardBanner = new MessageBox(GameConfig.screenGraphics, GameConfig.currentGame, 51, ImageUtil.scaleX(10), 20, 20, GameConfig.displayWidth, GameConfig.displayHeight);
                        }

                        if (GameConfig.selectedRace == 12) {
                            GameConfig.unlockedLevels[6] = true;
                        } else {
                            GameConfig.unlockedLevels[GameConfig.selectedRace] = true;
                        }
                    }

                    if (GameConfig.currentPlanet == 10) {
                        this.awardBanner = new MessageBox(GameConfig.screenGraphics, GameConfig.currentGame, 52, ImageUtil.scaleX(10), 20, 20, GameConfig.displayWidth, GameConfig.displayHeight);
                        if (GameConfig.selectedRace > 5) {
                            GameConfig.completedLevels[GameConfig.selectedRace - 6] = true;
                        } else {
                            GameConfig.completedLevels[GameConfig.selectedRace] = true;
                        }
                    }
                }

                this.awardBanner.open(null);
                return false;
            } else if (this.subState == 1 && GameConfig.hasSession) {
                ++GameConfig.currentPlanet;
                GameConfig.saveGame();
                this.nextScreenIndex = 3;
                GameConfig.dirty = true;
                this.loadingScreen.start();
                this.subState = 4;
                return false;
            } else if (this.subState == 2) {
                GameConfig.currentPlanet = -1;
                GameConfig.selectedRace = -1;
                GameConfig.saveGame();

                this.subState = 3;
                this.spinAngle = 0;
                if (this.rankings[0] == 1) {
                    return false;
                }
            }

            if (this.subState == 3) {
                int allCompleted = 1;

                for (int index = 0; index < 6; ++index) {
                    if (!GameConfig.completedLevels[index]) {
                        allCompleted = 0;
                    }
                }

                if (allCompleted != 0 && !GameConfig.paused) {
                    GameConfig.paused = true;
                    this.blinkTimer = 800L;
                    this.messageHeight = DrawUtil.drawWrappedText(GameConfig.currentGame.getText(39), 0, 0, ImageUtil.scaleX(10), 0, FontRenderer.getFontHeight(0), 0, false, 16774758);
                    this.subState = 5;
                } else {
                    this.nextScreenIndex = 2;
                    this.loadingScreen.start();
                    this.subState = 4;
                }

                return false;
            }

            if (this.subState == 5) {
                this.nextScreenIndex = 2;
                this.loadingScreen.start();
                this.subState = 6;
                return false;
            }
        }

        if (this.subState == 3) {
            this.spinAngle += 180;

            while (this.spinAngle > 4096) {
                this.spinAngle -= 4096;
            }
        }

        if (this.subState == 4 || this.subState == 6) {
            return this.updateLoadingScreen();
        }

        return false;
    }

    private boolean updateEnd(int input) {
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

    private void stepSlideIn() {
        if (this.introTimer < 3000L) {
            this.introTimer += this.frameDelta << 3;
        } else {
            ++this.phase;
            this.introTimer = 3000L;

            if (ImagePanel.frameImage != null) {
                this.screenHeightLocal = ImagePanel.frameImage.getHeight();
            } else {
                this.screenHeightLocal = 0;
            }

            this.stageStart = System.currentTimeMillis();
        }
    }

    private void stepSlideOut() {
        float progress;
        if ((progress = (this.now - this.stageStart) / 500.0F) > 1.0F) {
            progress = 1.0F;
        }

        this.screenHeightLocal = (int) ((1.0F - progress) * this.screenHeightLocal);
        if (this.screenHeightLocal == 0) {
            ++this.phase;
        }

    }

    private void handleInput(int input) {
        if (this.inputCooldown < 0L && (input & 2) != 0) {
            this.inputCooldown = 200L;
            this.resultsMenu.moveUp();
        }

        if (this.inputCooldown < 0L && (input & 0x40) != 0) {
            this.inputCooldown = 200L;
            this.resultsMenu.moveDown();
        }

        if (this.inputCooldown < 0L && (input & 0x2000) != 0) {
            this.inputCooldown = 200L;
            this.resultsMenu.select();
        }

        if (this.inputCooldown < 0L && (input & 0x4000) != 0) {
            this.inputCooldown = 200L;
            this.resultsMenu.back((short) 0);
        }

        if (this.inputCooldown < 0L && (input & 0x100) != 0) {
            this.inputCooldown = 200L;
            this.resultsMenu.select();
        }
    }

    private void stepSlideDown() {
        float progress;
        if ((progress = (this.now - this.stageStart) / 500.0F) > 1.0F) {
            progress = 1.0F;
        }

        this.screenHeightLocal = (int) (5.0F * progress * this.screenHeightLocal) + 1;
        if (this.screenHeightLocal > ImagePanel.frameImage.getHeight()) {
            ++this.phase;
        }
    }

    private void stepFinish() {
        if (this.introTimer > 0L) {
            this.introTimer -= this.frameDelta << 3;
        } else {
            this.phase = 0;
            this.stage = RaceScene.prevStage;
        }
    }

    private boolean updateLoadingScreen() {
        if (this.loadingScreen.isDone()) {
            if (this.nextScreenIndex == 0) {
                GameConfig.drawPlanetName();
            }

            GameConfig.levelLoader.setScreen(GameConfig.racers[this.nextScreenIndex]);
            return true;
        } else {
            return false;
        }
    }

    private void render() {
        try {
            GameConfig.cameraMatrix.bindTarget(GameConfig.screenGraphics);
            RaceManager.render(GameConfig.currentScreen, playerRider.spinAngle);
            if (Platform.frameSkip > 3) {
                if (this.scoreboard.projectiles != null) {
                    for (int index = 0; index < this.scoreboard.projectiles.length; ++index) {
                        if (this.scoreboard.projectiles[index] != null && this.scoreboard.projectiles[index].isActive()) {
                            this.scoreboard.projectiles[index].render(GameConfig.currentScreen);
                        }
                    }
                }

                if (Platform.musicEnabled) {
                    this.playerRider.render();
                } else {
                    this.playerRider.render();
                }

                if (this.sceneReady) {
                    for (int index = 1; index < this.riders.length; ++index) {
                        ((CarModel) this.riders[index]).render();
                    }
                }
            }

            if (this.phase == 5 || this.stage == 4 && (this.subState == 4 || this.subState == 6)) {
                this.loadingScreen.draw(GameConfig.screenGraphics);
            }

            GameConfig.currentScreen.render(System.currentTimeMillis());
            GameConfig.cameraMatrix.releaseTarget(GameConfig.screenGraphics);
        } catch (Exception error) {
            error.printStackTrace();
            GameConfig.cameraMatrix.releaseTarget(GameConfig.screenGraphics);
        }

    }

    private void renderOverlay() {
        if (this.stage == 1) {
            HudRenderer.drawFade(1.0F - (float) this.introTimer / 3000.0F);
        }

        if (this.stage == 2) {
            if (this.countdownTimer > 3000L) {
                GameConfig.screenGraphics.drawImage(this.countdownImages[3], (GameConfig.displayWidth >> 1) - (this.countdownImages[3].getWidth() >> 1), (GameConfig.displayHeight >> 1) - (this.countdownImages[3].getHeight() >> 1), 0);
            } else if (this.countdownTimer > 2000L) {
                GameConfig.screenGraphics.drawImage(this.countdownImages[2], (GameConfig.displayWidth >> 1) - (this.countdownImages[2].getWidth() >> 1), (GameConfig.displayHeight >> 1) - (this.countdownImages[2].getHeight() >> 1), 0);
            } else if (this.countdownTimer > 1000L) {
                GameConfig.screenGraphics.drawImage(this.countdownImages[1], (GameConfig.displayWidth >> 1) - (this.countdownImages[1].getWidth() >> 1), (GameConfig.displayHeight >> 1) - (this.countdownImages[1].getHeight() >> 1), 0);
            } else if (this.countdownTimer > 0L) {
                GameConfig.screenGraphics.drawImage(this.countdownImages[0], (GameConfig.displayWidth >> 1) - (this.countdownImages[0].getWidth() >> 1), (GameConfig.displayHeight >> 1) - (this.countdownImages[0].getHeight() >> 1), 0);
            }

            HudRenderer.drawFade(1.0F);
        }

        if (this.stage == 3) {
            HudRenderer.drawHud(((Ship) this.playerRider).speed, this.playerRider.maxSpeed, ((Ship) this.playerRider).boostLevel, this.playerRider.boostCapacity, this.riders[0].burstCount, this.riders.length, Math.max((int) this.riders[0].progress, 0) + 1, 3, this.playerRider, this.frameDelta, -1);
            HudRenderer.drawRiderMarkers(this.riders, false, false, this.frameDelta);
            this.hud.draw(this.riders, this.world);
        }

        if (this.stage == 6) {
            HudRenderer.drawFade((float) this.introTimer / 3000.0F);
            DrawUtil.drawSoftKey(this.softPlayImage, ImageUtil.scaleX(5), 5, 11182080);
        }

        GameConfig.screenGraphics.setColor(16711680);
        int panelHeight;
        String subTitle;
        if (this.stage == 4) {
            FontRenderer.setFont(1);

            if (this.subState == 0) {
                int rowsHeight = this.riders.length * (int) (FontRenderer.getHeight() * 1.3F) + 2 * FontRenderer.getHeight();
                GameConfig.screenGraphics.setColor(2193556);
                GameConfig.screenGraphics.fillRect(5, ImageUtil.scaleY(30), GameConfig.displayWidth - 10, rowsHeight);
                GameConfig.screenGraphics.setColor(1528421);
                GameConfig.screenGraphics.drawRect(5, ImageUtil.scaleY(30), GameConfig.displayWidth - 5, rowsHeight);
                GameConfig.screenGraphics.fillRect(5, ImageUtil.scaleY(30) + 2 * FontRenderer.getHeight(), GameConfig.displayWidth - 10, 2);
                subTitle = null;

                switch (GameConfig.currentPlanet) {
                    case 1:
                        subTitle = GameConfig.currentGame.getText(23);
                        break;
                    case 2:
                        subTitle = GameConfig.currentGame.getText(24);
                        break;
                    case 3:
                        subTitle = GameConfig.currentGame.getText(25);
                        break;
                    case 4:
                        subTitle = GameConfig.currentGame.getText(26);
                        break;
                    case 5:
                        subTitle = GameConfig.currentGame.getText(27);
                        break;
                    case 6:
                        subTitle = GameConfig.currentGame.getText(28);
                        break;
                    case 7:
                        subTitle = GameConfig.currentGame.getText(29);
                        break;
                    case 8:
                        subTitle = GameConfig.currentGame.getText(30);
                        break;
                    case 9:
                        subTitle = GameConfig.currentGame.getText(31);
                        break;
                    case 10:
                        subTitle = GameConfig.currentGame.getText(32);
                        break;
                }

                FontRenderer.drawString(subTitle, GameConfig.displayWidth / 2 - FontRenderer.getWidth(subTitle) / 2, ImageUtil.scaleY(30));
                String header = GameConfig.currentGame.getText(48);
                FontRenderer.drawString(header, GameConfig.displayWidth / 2 - FontRenderer.getWidth(header) / 2, ImageUtil.scaleY(30) + FontRenderer.getHeight());

                for (int row = 0; row < this.riders.length; ++row) {
                    for (int index = 0; index < this.riders.length; ++index) {
                        if (this.riders[index].burstCount == row + 1) {
                            if (index == 0) {
                                FontRenderer.setFont(2);
                            } else {
                                FontRenderer.setFont(1);
                            }

                            subTitle = new StringBuffer().append("").append(this.riders[index].burstCount).append(".").toString();
                            FontRenderer.drawString(subTitle, 10, ImageUtil.scaleY(30) + 2 * FontRenderer.getHeight() + row * (int) (FontRenderer.getHeight() * 1.3F));
                            FontRenderer.drawString(this.riders[index].label, 10 + FontRenderer.getWidth("1.1"), ImageUtil.scaleY(30) + 2 * FontRenderer.getHeight() + row * (int) (FontRenderer.getHeight() * 1.3F));
                            if (pointsTable[row] < 10) {
                                subTitle = new StringBuffer().append("0").append(pointsTable[row]).toString();
                                FontRenderer.drawString(subTitle, GameConfig.displayWidth - 5 - FontRenderer.getWidth("100"), ImageUtil.scaleY(30) + 2 * FontRenderer.getHeight() + row * (int) (FontRenderer.getHeight() * 1.3F));
                            } else {
                                subTitle = new StringBuffer().append("").append(pointsTable[row]).toString();
                                FontRenderer.drawString(subTitle, GameConfig.displayWidth - 5 - FontRenderer.getWidth("100"), ImageUtil.scaleY(30) + 2 * FontRenderer.getHeight() + row * (int) (FontRenderer.getHeight() * 1.3F));
                            }
                        }
                    }
                }
            } else if (this.subState == 1) {
                panelHeight = this.riders.length * (int) (FontRenderer.getHeight() * 1.3F) + 2 * FontRenderer.getHeight();
                GameConfig.screenGraphics.setColor(2193556);
                GameConfig.screenGraphics.fillRect(5, ImageUtil.scaleY(30), GameConfig.displayWidth - 10, panelHeight);
                GameConfig.screenGraphics.setColor(1528421);
                GameConfig.screenGraphics.drawRect(5, ImageUtil.scaleY(30), GameConfig.displayWidth - 5, panelHeight);
                GameConfig.screenGraphics.fillRect(5, ImageUtil.scaleY(30) + 2 * FontRenderer.getHeight(), GameConfig.displayWidth - 10, 2);
                subTitle = GameConfig.currentGame.getText(21);
                if (GameConfig.currentPlanet > 5) {
                    subTitle = GameConfig.currentGame.getText(22);
                }

                FontRenderer.drawString(subTitle, GameConfig.displayWidth / 2 - FontRenderer.getWidth(subTitle) / 2, ImageUtil.scaleY(30));
                subTitle = GameConfig.currentGame.getText(49);
                FontRenderer.drawString(subTitle, GameConfig.displayWidth / 2 - FontRenderer.getWidth(subTitle) / 2, ImageUtil.scaleY(30) + FontRenderer.getHeight());

                for (int row = 0; row < this.riders.length; ++row) {
                    for (int index = 0; index < this.rankings.length; ++index) {
                        if (this.rankings[index] == row + 1) {
                            if (index == 0) {
                                FontRenderer.setFont(2);
                            } else {
                                FontRenderer.setFont(1);
                            }

                            subTitle = new StringBuffer().append("").append(row + 1).append(".").toString();
                            FontRenderer.drawString(subTitle, 10, ImageUtil.scaleY(30) + 2 * FontRenderer.getHeight() + row * (int) (FontRenderer.getHeight() * 1.3F));
                            FontRenderer.drawString(this.riders[index].label, 10 + FontRenderer.getWidth("1.1"), ImageUtil.scaleY(30) + 2 * FontRenderer.getHeight() + row * (int) (FontRenderer.getHeight() * 1.3F));
                            if (GameConfig.medals[this.riders[index].level] < 10) {
                                subTitle = new StringBuffer().append("0").append(GameConfig.medals[this.riders[index].level]).toString();
                                FontRenderer.drawString(subTitle, GameConfig.displayWidth - 5 - FontRenderer.getWidth("100"), ImageUtil.scaleY(30) + 2 * FontRenderer.getHeight() + row * (int) (FontRenderer.getHeight() * 1.3F));
                            } else {
                                subTitle = new StringBuffer().append("").append(GameConfig.medals[this.riders[index].level]).toString();
                                FontRenderer.drawString(subTitle, GameConfig.displayWidth - 5 - FontRenderer.getWidth("100"), ImageUtil.scaleY(30) + 2 * FontRenderer.getHeight() + row * (int) (FontRenderer.getHeight() * 1.3F));
                            }
                        }
                    }
                }
            } else {
                if (this.subState == 2) {
                    this.awardBanner.draw();
                }

                int bounce;
                if (this.subState == 3) {

                    if (winImage2 == null) {
                        if (winImage1 != null) {
                            GameConfig.screenGraphics.drawImage(winImage1, (GameConfig.displayWidth - winImage1.getWidth()) >> 1, (GameConfig.displayHeight - winImage1.getHeight()) >> 1, 0);
                        }
                    } else {
                        if (winImage1 != null && winImage2 != null) {
                            GameConfig.screenGraphics.drawImage(winImage2, (GameConfig.displayWidth - winImage2.getWidth()) >> 1, (GameConfig.displayHeight - (winImage1.getHeight() - winImage2.getHeight())) >> 1, 0);
                            bounce = ImageUtil.scaleY(FixedMath.sin(this.spinAngle) * 5 / 4096);
                            GameConfig.screenGraphics.drawImage(winImage1, ((GameConfig.displayWidth - winImage1.getWidth()) >> 1) - ImageUtil.scaleX(2),
                                    ((GameConfig.displayHeight - (winImage1.getHeight() + winImage2.getHeight())) >> 1) - bounce - ImageUtil.scaleY(10), 0);
                        }
                    }
                }

                if (this.subState == 5 && this.blinkTimer > 400L) {
                    FontRenderer.setFont(1);
                    GameConfig.screenGraphics.setColor(8912896);
                    DrawUtil.fillBox(0, 0, ImageUtil.scaleX(10), this.messageHeight + FontRenderer.getHeight(), 16774758);
                    GameConfig.screenGraphics.setColor(16777215);
                    DrawUtil.drawBox(0, 0, ImageUtil.scaleX(10), this.messageHeight + FontRenderer.getHeight(), 16774758);
                    DrawUtil.drawWrappedText(GameConfig.currentGame.getText(39), 0, 0, ImageUtil.scaleX(20), this.messageHeight, FontRenderer.getHeight(), 0, false, 16774758);
                }

                this.blinkTimer -= this.frameDelta;
                if (this.blinkTimer < 0L) {
                    this.blinkTimer = 800L;
                }
            }

            if (this.subState != 4 && this.subState != 6) {
                DrawUtil.drawSoftKey(this.softPlayImage, ImageUtil.scaleX(5), 5, 11182080);
            }
        }

        if (this.stage == 5) {
            switch (this.phase) {
                case 0:
                case 4:
                    HudRenderer.drawFade(1.0F - (float) this.introTimer / 3000.0F);
                    return;
                case 1:
                case 3:
                case 5:
                    if (ImagePanel.headerImage != null) {
                        DrawUtil.drawSoftKey(ImagePanel.headerImage, 0, -this.screenHeightLocal + (13 - ImagePanel.headerImage.getHeight() + 9 + 2), 12300288);
                        DrawUtil.drawSoftKey(ImagePanel.arrowImages[0], -ImageUtil.scaleX(46), -this.screenHeightLocal + 13 + 6 + 1 - 4 - (ImagePanel.arrowImages[0].getHeight() >> 1), 12300288);
                        DrawUtil.drawSoftKey(ImagePanel.arrowImages[4], ImageUtil.scaleX(46), -this.screenHeightLocal + 13 + 6 + 1 - 4 - (ImagePanel.arrowImages[4].getHeight() >> 1), 12300288);
                    }

                    if (ImagePanel.titleImage != null) {
                        DrawUtil.drawSoftKey(ImagePanel.titleImage, 0, -this.screenHeightLocal + (13 - (ImagePanel.titleImage.getHeight() >> 1) - 2), 12300288);
                    }

                    if (ImagePanel.frameImage != null) {
                        DrawUtil.drawSoftKey(ImagePanel.frameImage, 0, -this.screenHeightLocal, 12300288);
                        return;
                    }
                    break;
                case 2:
                    this.resultsMenu.draw();
                    if (this.softPlayImage != null) {
                        DrawUtil.drawSoftKey(this.softPlayImage, ImageUtil.scaleX(5), 5, 11182080);
                    }
                    break;
            }
        }

    }

    public final void start() {
        this.paused = true;
        if (this.stage != 5) {
            this.prevStage = this.stage;
            this.inputCooldown = 200L;
            this.stage = 5;
        }

        this.stageStart = System.currentTimeMillis();
        GameConfig.soundPlayer.pause();
    }

    public final void stop() {
        this.paused = false;
        if (this.prevStage == 6 || this.prevStage == 4) {
            this.stage = this.prevStage;
        }

        this.stageStart = System.currentTimeMillis();
        if (GameConfig.firstRun) {
            GameConfig.soundPlayer.resume();
        }

    }


    // --- Frame timing ---
    private long now;
    private long frameDelta;

    // --- Scene components ---
    private Scene3D world;
    private RiderView camera;

    // --- Effects ---
    private CrashEffect crashEffect;
    private Camera3D trailEffect;

    // --- Zoom effect ---
    private float cameraDistance;
    private Transform2 cameraMatrix;
    private long zoomTimer;
    private Vector3 viewport;

    // --- Flag ---
    private boolean inputChanged;

    private MenuStack resultsMenu;
    // current step of the pause menu slide animation
    private byte phase;
    private FadeOverlay loadingScreen;


    // leaderboard tracking
    private int[] rankings;

    private int nextScreenIndex;
    // vertical offset of the sliding pause menu header
    private int screenHeightLocal;
    private int selectedOption;

    private ButtonMenu rootMenu;

    private int messageHeight;

    private long blinkTimer;
    private boolean paused = false;


    ///////////////////////////////////////////////////////////////////////////

    public static final int setSelected(RaceScene owner, int value) {
        return owner.selectedOption = value;
    }

    public static final int getSelected(RaceScene owner) {
        return owner.selectedOption;
    }

    public static final ButtonMenu getRootMenu(RaceScene owner) {
        return owner.rootMenu;
    }

    public static final MenuStack getResultsMenu(RaceScene owner) {
        return owner.resultsMenu;
    }

    public static final FadeOverlay getLoadingScreen(RaceScene owner) {
        return owner.loadingScreen;
    }

    public static final int setNextScreenIndex(RaceScene owner, int value) {
        return owner.nextScreenIndex = value;
    }

    public static final byte setPhase(RaceScene owner, byte value) {
        return owner.phase = value;
    }

    public static final int setSlideOffset(RaceScene owner, int value) {
        return owner.screenHeightLocal = value;
    }

    public static final byte nextPhase(RaceScene owner) {
        return owner.phase++;
    }

    public static final long setStageStart(RaceScene owner, long value) {
        return owner.stageStart = value;
    }

    public static final short getPrevStage() {
        return RaceScene.prevStage;
    }
}

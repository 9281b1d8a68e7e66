package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class TitleScreen extends BaseScreen {

    private CameraRig renderer;
    private Scene3D backBuffer;
    private PauseMenu menu;
    private long frameTime, lastFrameTime, frameDelta;
    private long startTime;
    private long actionCooldown;
    private Image logoPart1;
    private Image logoPart2;
    private Image bottomBarImage;
    private Image softPlayImage, softPlayRaw;
    public boolean paused = false;
    private static boolean introVisible;
    private int logoOffset, logoX, logoGap;
    private boolean running;
    private FadeOverlay introAnimation;
    private boolean logoExpanding;
    private int selectedIndex;

    public TitleScreen() {
        introVisible = true;
        startTime = System.currentTimeMillis();
    }

    // Loads the title screen in stages, one stage per call.
    public final void reset() {
        counter++;
        if (counter == 1) {
            running = false;
            Globals.dirty = false;
            Globals.levelIndex = 0;
            Globals.loading = false;
            GameState.score = 3;
            RaceManager.release();
        }
        if (counter == 2) {
            Random r = new Random();
            int idx = r.nextInt(10) + 1;
            if (idx == 10) {
                RaceManager.loadResource(Globals.levelPath + "10" + ".prt", false);
            } else {
                RaceManager.loadResource(Globals.levelPath + "0" + idx + ".prt", false);
            }
        }
        if (counter == 3) {
            RaceManager.finish();
        }
        if (counter == 4) {
            backBuffer = Scene3D.createCamera(Globals.screenWidth, Globals.screenHeight);
            Globals.currentScreen.setScene(backBuffer);
            if (GameState.score > 2) {
                renderer = new CameraRig(10, 32000, 0x26b, Globals.screenWidth, Globals.screenHeight, RaceManager.sceneBuilder, backBuffer);
            } else {
                renderer = new CameraRig(10, 20000, 0x26b, Globals.screenWidth, Globals.screenHeight, RaceManager.sceneBuilder, backBuffer);
            }
            renderer.update(0);
        }
        if (counter == 5) {
            try {
                introAnimation = new FadeOverlay(Globals.screenWidth, Globals.screenHeight);
                if (introVisible) {
                    introAnimation.start();
                }
                bottomBarImage = ImageLoader.loadImage("/DorteNor/content/interface/menu/balken_unten.png", false);
                bottomBarImage = Image.createImage(bottomBarImage, 0, 0, bottomBarImage.getWidth(), bottomBarImage.getHeight(), 1);
                logoPart1 = ImageLoader.loadImage("/DorteNor/content/interface/logo/logo_part1.png", true);
                logoPart2 = ImageLoader.loadImage("/DorteNor/content/interface/logo/logo_part2.png", true);
                Globals.physicsRate = logoPart1.getHeight() + logoPart2.getHeight() + 1;
                softPlayRaw = ImageLoader.loadImageDirect("/DorteNor/content/interface/soft_play.png");
                softPlayImage = Image.createImage(softPlayRaw, 0, 0, softPlayRaw.getWidth(), softPlayRaw.getHeight(), 3);
            } catch (Exception exception) {
            }
        }
        if (counter == 6) {
            menu = new PauseMenu();

            MenuGroup mainMenu = new MenuGroup();
            MenuGroup exitMenu = new MenuGroup();
            MenuGroup loadMenu = new MenuGroup();
            MenuGroup helpMenu = new MenuGroup();
            MenuGroup optionsMenu = new MenuGroup();
            MenuGroup secondHelpMenu = new MenuGroup();
            MenuGroup firstHelpMenu = new MenuGroup();
            MenuGroup aboutMenu = new MenuGroup();
            MenuGroup languagesMenu = new MenuGroup();
            MenuGroup overwriteMenu = new MenuGroup();
            MenuGroup multiPlayerMenu = new MenuGroup();
            MenuGroup playMenu = new MenuGroup();
            
            MenuPanel menuPanel = new ImagePanel(13, Globals.screenWidth, Globals.screenHeight, Globals.screenGraphics);
            menuPanel.addItem(new ButtonMenu(Globals.currentGame, 0x0, Globals.screenGraphics, new CallbackTask(menu, 1)));
            menuPanel.addItem(new ButtonMenu(Globals.currentGame, 0x9, Globals.screenGraphics, new CallbackTask(menu, 6)));
            menuPanel.addItem(new ButtonMenu(Globals.currentGame, 0x3, Globals.screenGraphics, new CallbackTask(menu, 3)));
            menuPanel.addItem(new ButtonMenu(Globals.currentGame, 0xb, Globals.screenGraphics, new CallbackTask(menu, 4)));
            menuPanel.addItem(new ButtonMenu(Globals.currentGame, 0x37, Globals.screenGraphics, new CallbackTask(menu, 11)));
            mainMenu.attachChild(menuPanel);
            
            menuPanel = new ImagePanel(13, Globals.screenWidth, Globals.screenHeight, Globals.screenGraphics);
            if (Globals.unlockedAll) {
                menuPanel.addItem(new ButtonMenu(Globals.currentGame, 0x53, Globals.screenGraphics, new ButtonAction() {

                    public final boolean isActive() { return true; }

                    public final void tick() {
                        setSelectedIndex(TitleScreen.this, 8);
                        setLogoExpanding(TitleScreen.this, true);
                        setLogoX(TitleScreen.this, 1);
                    }
                }));
            }
            if (Globals.bluetoothAvailable) {
                menuPanel.addItem(new ButtonMenu("BLUETOOTH", Globals.screenGraphics, new CallbackTask(menu, 10)));
            }
            menuPanel.addItem(new ButtonMenu(Globals.currentGame, 0x38, Globals.screenGraphics, new ButtonAction() {

                public final boolean isActive() { return true; }

                public final void tick() {
                    Globals.hasSession = false;
                    Globals.loading = true;
                    setSelectedIndex(TitleScreen.this, 3);
                    setLogoExpanding(TitleScreen.this, true);
                    setLogoX(TitleScreen.this, 1);
                }
            }));
            menuPanel.addItem(new ButtonMenu(Globals.currentGame, 0x12, Globals.screenGraphics, new ButtonAction() {

                public final boolean isActive() { return true; }

                public final void tick() {
                    if (Globals.selection[0] == -1) {
                        Globals.hasSession = true;
                        setSelectedIndex(TitleScreen.this, 3);
                        setLogoExpanding(TitleScreen.this, true);
                        setLogoX(TitleScreen.this, 1);
                    } else {
                        getMenu(TitleScreen.this).setMode(2);
                    }
                }
            }));
            menuPanel.addItem(new ButtonMenu(Globals.currentGame, 0x11, Globals.screenGraphics, new ButtonAction() {

                public final boolean isActive() { return true; }

                public final void tick() {
                    Globals.hasSession = false;
                    setSelectedIndex(TitleScreen.this, 3);
                    Globals.dirty = false;
                    setLogoExpanding(TitleScreen.this, true);
                    setLogoX(TitleScreen.this, 1);
                }
            }));
            if (!Globals.unlockedAll) {
                menuPanel.addItem(new ButtonMenu(Globals.currentGame, 0x53, Globals.screenGraphics, new ButtonAction() {

                    public final boolean isActive() { return true; }

                    public final void tick() {
                        setSelectedIndex(TitleScreen.this, 8);
                        setLogoExpanding(TitleScreen.this, true);
                        setLogoX(TitleScreen.this, 1);
                    }
                }));
            }
            ((ImagePanel) menuPanel).addCell(new ImageSprite(softPlayImage, ImageLoader.scaleXOf(5), 5, 0x999000, (short) 0, new CallbackTask(menu, 0)));
            
            playMenu.attachChild((new ImageSprite(softPlayImage, ImageLoader.scaleXOf(5), 5, 0x999000, (short) 0, new CallbackTask(menu, 0))));
            playMenu.attachChild(menuPanel);
            
            menuPanel = new ImagePanel(13, Globals.screenWidth, Globals.screenHeight, Globals.screenGraphics);
            menuPanel.addItem(new ButtonMenu(Globals.currentGame, 0x21, Globals.screenGraphics, new ButtonAction() {

                public final boolean isActive() { return true; }

                public final void tick() {
                    Globals.levelLoader.finish();
                }
            }));
            
            menuPanel.addItem(new ButtonMenu(Globals.currentGame, 0x22, Globals.screenGraphics, new CallbackTask(menu, 0)));
            menuPanel.addItem(new ButtonMenu(Globals.currentGame, 0x0, Globals.screenGraphics, new ButtonAction() {

                public final boolean isActive() { return false; }

                public final void tick() {
                }
            }));
            ((ImagePanel) menuPanel).addCell(new ImageSprite(softPlayImage, ImageLoader.scaleXOf(5), 5, 0x999000, (short) 0, new CallbackTask(menu, 0)));
            exitMenu.attachChild((new ImageSprite(softPlayImage, ImageLoader.scaleXOf(5), 5, 0x999000, (short) 0, new CallbackTask(menu, 0))));
            exitMenu.attachChild(menuPanel);
            
            menuPanel = new ImagePanel(13, Globals.screenWidth, Globals.screenHeight, Globals.screenGraphics);
            if (Globals.selection[0] != -1) {
                menuPanel.addItem(new ButtonMenu(Globals.currentGame, 0x29, Globals.screenGraphics, new ButtonAction() {

                    public final boolean isActive() {
                        if (Globals.selection[0] == -1) {
                            return false;
                        } else {
                            return true;
                        }
                    }

                    public final void tick() {
                        Globals.loadSelection();
                        Globals.currentPlanet = Globals.selection[0];
                        Globals.selectedRace = Globals.selection[1];
                        Globals.hasSession = true;
                        Globals.dirty = true;
                        setSelectedIndex(TitleScreen.this, 3);
                        setLogoExpanding(TitleScreen.this, true);
                        setLogoX(TitleScreen.this, 1);
                    }
                }));
            }
            if (Globals.selection[0] == -1) {
                menuPanel.addItem(new ButtonMenu(Globals.currentGame, 0x28, Globals.screenGraphics, new ButtonAction() {

                    public final boolean isActive() { return true; }

                    public final void tick() {
                        Globals.hasSession = true;
                        setSelectedIndex(TitleScreen.this, 3);
                        setLogoExpanding(TitleScreen.this, true);
                        setLogoX(TitleScreen.this, 1);
                        Globals.currentPlanet = -1;
                        Globals.selectedRace = -1;
                        Globals.saveGame();
                    }
                }));
            } else {
                menuPanel.addItem(new ButtonMenu(Globals.currentGame, 0x28, Globals.screenGraphics, new CallbackTask(menu, 9)));
            }
            ((ImagePanel) menuPanel).addCell(new ImageSprite(softPlayImage, ImageLoader.scaleXOf(5), 5, 0x999000, (short) 0, new CallbackTask(menu, 11)));
            loadMenu.attachChild((new ImageSprite(softPlayImage, ImageLoader.scaleXOf(5), 5, 0x999000, (short) 0, new CallbackTask(menu, 11))));
            loadMenu.attachChild(menuPanel);
            
            menuPanel = new ImagePanel(13, Globals.screenWidth, Globals.screenHeight, Globals.screenGraphics);
            menuPanel.addItem(new ButtonMenu(Globals.currentGame, 0x7, Globals.screenGraphics, new CallbackTask(menu, 7)));
            menuPanel.addItem(new ButtonMenu(Globals.currentGame, 0x4, Globals.screenGraphics, new CallbackTask(menu, 8)));
            ((ImagePanel) menuPanel).addCell(new ImageSprite(softPlayImage, ImageLoader.scaleXOf(5), 5, 0x999000, (short) 0, new CallbackTask(menu, 0)));

            helpMenu.attachChild((new ImageSprite(softPlayImage, ImageLoader.scaleXOf(5), 5, 0x999000, (short) 0, new CallbackTask(menu, 0))));
            helpMenu.attachChild(menuPanel);
            
            menuPanel = new ImagePanel(13, Globals.screenWidth, Globals.screenHeight, Globals.screenGraphics);
            menuPanel.addItem(new ButtonMenu(Globals.currentGame, 0xc, Globals.screenGraphics, new CallbackTask(menu, 5)));
            if (Globals.difficulty < 3) {
                if (Globals.difficulty == 2) {
                    menuPanel.addItem(new ToggleButton(Globals.currentGame, 0xf, 0x10, Globals.screenGraphics, new ButtonAction() {

                        public final boolean isActive() { return true; }

                        public final void tick() {
                            if (Globals.difficulty == 2) {
                                Globals.difficulty = 1;
                            } else {
                                Globals.difficulty = 2;
                            }
                        }
                    }));
                } else {
                    menuPanel.addItem(new ToggleButton(Globals.currentGame, 0x10, 0xf, Globals.screenGraphics, new ButtonAction() {

                        public final boolean isActive() { return true; }

                        public final void tick() {
                            if (Globals.difficulty == 2) {
                                Globals.difficulty = 1;
                            } else {
                                Globals.difficulty = 2;
                            }
                        }
                    }));
                }
            }
            if (Globals.sfxEnabled) {
                menuPanel.addItem(new ToggleButton(Globals.currentGame, 0xd, 0xe, Globals.screenGraphics, new ButtonAction() {

                    public final boolean isActive() { return true; }

                    public final void tick() {
                        if (Globals.sfxEnabled) {
                            Globals.sfxEnabled = false;
                        } else {
                            Globals.sfxEnabled = true;
                        }
                        Globals.saveProgress();
                    }
                }));
            } else {
                menuPanel.addItem(new ToggleButton(Globals.currentGame, 0xe, 0xd, Globals.screenGraphics, new ButtonAction() {

                    public final boolean isActive() { return true; }

                    public final void tick() {
                        if (Globals.sfxEnabled) {
                            Globals.sfxEnabled = false;
                        } else {
                            Globals.sfxEnabled = true;
                        }
                        Globals.saveProgress();
                    }
                }));
            }
            if (Globals.musicEnabled) {
                menuPanel.addItem(new ToggleButton(Globals.currentGame, 0x56, 0x57, Globals.screenGraphics, new ButtonAction() {

                    public final boolean isActive() { return true; }

                    public final void tick() {
                        if (Globals.musicEnabled) {
                            Globals.musicEnabled = false;
                            Globals.soundPlayer.stop();
                        } else {
                            Globals.musicEnabled = true;
                            Globals.soundPlayer.stop();
                            Globals.pendingLevel = "/DorteNor/content/sound/menu.mid";
                            Globals.soundPlayer.play(Globals.pendingLevel);
                        }
                    }
                }));
            } else {
                menuPanel.addItem(new ToggleButton(Globals.currentGame, 0x57, 0x56, Globals.screenGraphics, new ButtonAction() {

                    public final boolean isActive() {
                        return true;
                    }

                    public final void tick() {
                        if (Globals.musicEnabled) {
                            Globals.musicEnabled = false;
                            Globals.soundPlayer.stop();
                        } else {
                            Globals.musicEnabled = true;
                            Globals.soundPlayer.stop();
                            Globals.pendingLevel = "/DorteNor/content/sound/menu.mid";
                            Globals.soundPlayer.play(Globals.pendingLevel);
                        }
                    }
                }));
            }
            ((ImagePanel) menuPanel).addCell(new ImageSprite(softPlayImage, ImageLoader.scaleXOf(5), 5, 0x999000, (short) 0, new CallbackTask(menu, 0)));
            
            optionsMenu.attachChild((new ImageSprite(softPlayImage, ImageLoader.scaleXOf(5), 5, 0x999000, (short) 0, new CallbackTask(menu, 0))));
            optionsMenu.attachChild(menuPanel);
            
            menuPanel = new ImagePanel(13, Globals.screenWidth, Globals.screenHeight, Globals.screenGraphics);
            menuPanel.addItem(new ButtonMenu("Espa\u00f1ol", Globals.screenGraphics, new ButtonAction() {
                public int value = 4;
                public final boolean isActive() { return true; }

                public final void tick() {
                    Globals.credits = value;

                    Globals.currentGame.setLanguage(value);
                    Globals.saveProgress();
                    getMenu(TitleScreen.this).setMode(4);
                }
            }));

            menuPanel.addItem(new ButtonMenu("Italiano", Globals.screenGraphics, new ButtonAction() {
                public int value = 3;
                public final boolean isActive() { return true; }

                public final void tick() {
                    Globals.credits = value;

                    Globals.currentGame.setLanguage(value);
                    Globals.saveProgress();
                    getMenu(TitleScreen.this).setMode(4);
                }
            }));

            menuPanel.addItem(new ButtonMenu("Fran\u00e7ais", Globals.screenGraphics, new ButtonAction() {
                public int value = 2;
                public final boolean isActive() { return true; }

                public final void tick() {
                    Globals.credits = value;

                    Globals.currentGame.setLanguage(value);
                    Globals.saveProgress();
                    getMenu(TitleScreen.this).setMode(4);
                }
            }));

            menuPanel.addItem(new ButtonMenu("English", Globals.screenGraphics, new ButtonAction() {
                public int value = 1;
                public final boolean isActive() { return true; }

                public final void tick() {
                    Globals.credits = value;

                    Globals.currentGame.setLanguage(value);
                    Globals.saveProgress();
                    getMenu(TitleScreen.this).setMode(4);
                }
            }));
            menuPanel.addItem(new ButtonMenu("Русский", Globals.screenGraphics, new ButtonAction() {
                public int value = 0;
                public final boolean isActive() { return true; }

                public final void tick() {
                    Globals.credits = value;

                    Globals.currentGame.setLanguage(value);
                    Globals.saveProgress();
                    getMenu(TitleScreen.this).setMode(4);
                }
            }));
            
            ((ImagePanel) menuPanel).addCell(new ImageSprite(softPlayImage, ImageLoader.scaleXOf(5), 5, 0x999000, (short) 0, new CallbackTask(menu, 4)));
            
            
            languagesMenu.attachChild((new ImageSprite(softPlayImage, ImageLoader.scaleXOf(5), 5, 0x999000, (short) 0, new CallbackTask(menu, 4))));
            languagesMenu.attachChild(menuPanel);
            
            menuPanel = new AnimatedMenu(13, Globals.screenWidth, Globals.screenHeight, Globals.screenGraphics);
            menuPanel.addItem(new MessageBox(Globals.screenGraphics, Globals.currentGame, 8, -2, Globals.physicsRate + 13 + 5, 13, Globals.screenWidth, Globals.screenHeight - 10));
            ((AnimatedMenu) menuPanel).addSlot((new ImageSprite(softPlayImage, ImageLoader.scaleXOf(5), 5, 0x999000, (short) 0, new CallbackTask(menu, 3))));
            
            firstHelpMenu.attachChild((new ImageSprite(softPlayImage, ImageLoader.scaleXOf(5), 5, 0x999000, (short) 0, new CallbackTask(menu, 3))));
            firstHelpMenu.attachChild(menuPanel);
            
            menuPanel = new AnimatedMenu(13, Globals.screenWidth, Globals.screenHeight, Globals.screenGraphics);
            menuPanel.addItem(new MessageBox(Globals.screenGraphics, Globals.currentGame, 0xa, "\nv." + ((MIDlet) Globals.midlet).getAppProperty("MIDlet-Version"), -2, Globals.physicsRate + 13 + 5, 13, Globals.screenWidth, Globals.screenHeight - 10));
            
            ((AnimatedMenu) menuPanel).addSlot((new ImageSprite(softPlayImage, ImageLoader.scaleXOf(5), 5, 0x999000, (short) 0, new CallbackTask(menu, 0))));

            
            aboutMenu.attachChild((new ImageSprite(softPlayImage, ImageLoader.scaleXOf(5), 5, 0x999000, (short) 0, new CallbackTask(menu, 0))));
            aboutMenu.attachChild(menuPanel);
            
            menuPanel = new AnimatedMenu(13, Globals.screenWidth, Globals.screenHeight, Globals.screenGraphics);
            if (Globals.bluetoothAvailable) {
                menuPanel.addItem(new MessageBox(Globals.screenGraphics, Globals.currentGame, 5, 6, -2, Globals.physicsRate + 13 + 5, 13, Globals.screenWidth, Globals.screenHeight - 10));
            } else {
                menuPanel.addItem(new MessageBox(Globals.screenGraphics, Globals.currentGame, 5, -2, Globals.physicsRate + 13 + 5, 13, Globals.screenWidth, Globals.screenHeight - 10));
            }
            ((AnimatedMenu) menuPanel).addSlot((new ImageSprite(softPlayImage, ImageLoader.scaleXOf(5), 5, 0x999000, (short) 0, new CallbackTask(menu, 3))));
            secondHelpMenu.attachChild((new ImageSprite(softPlayImage, ImageLoader.scaleXOf(5), 5, 0x999000, (short) 0, new CallbackTask(menu, 3))));
            secondHelpMenu.attachChild(menuPanel);
            
            menuPanel = new ImagePanel(13, Globals.screenWidth, Globals.screenHeight, Globals.screenGraphics);
            menuPanel.addItem(new ButtonMenu(Globals.currentGame, 0x22, Globals.screenGraphics, new CallbackTask(menu, 2)));
            menuPanel.addItem(new ButtonMenu(Globals.currentGame, 0x21, Globals.screenGraphics, new ButtonAction() {

                public final boolean isActive() { return true; }

                public final void tick() {
                    Globals.hasSession = true;
                    setSelectedIndex(TitleScreen.this, 3);
                    setLogoExpanding(TitleScreen.this, true);
                    setLogoX(TitleScreen.this, 1);
                    Globals.currentPlanet = -1;
                    Globals.selectedRace = -1;
                    Globals.saveGame();
                }
            }));
            menuPanel.addItem(new ButtonMenu(Globals.currentGame, 0x2c, Globals.screenGraphics, new ButtonAction() {

                public final boolean isActive() { return false; }

                public final void tick() {
                }
            }));
            menuPanel.addItem(new ButtonMenu(Globals.currentGame, 0x2b, Globals.screenGraphics, new ButtonAction() {

                public final boolean isActive() { return false; }

                public final void tick() {
                }
            }));
            menuPanel.addItem(new ButtonMenu(Globals.currentGame, 0x2a, Globals.screenGraphics, new ButtonAction() {

                public final boolean isActive() { return false; }

                public final void tick() {
                }
            }));
            ((ImagePanel) menuPanel).addCell(new ImageSprite(softPlayImage, ImageLoader.scaleXOf(5), 5, 0x999000, (short) 0, new CallbackTask(menu, 2)));
            overwriteMenu.attachChild((new ImageSprite(softPlayImage, ImageLoader.scaleXOf(5), 5, 0x999000, (short) 0, new CallbackTask(menu, 2))));
            overwriteMenu.attachChild(menuPanel);

            menuPanel = new ImagePanel(13, Globals.screenWidth, Globals.screenHeight, Globals.screenGraphics);
            menuPanel.addItem(new ButtonMenu("Client", Globals.screenGraphics, new ButtonAction() {
                public int value = 1;
                public final boolean isActive() { return true; }

                public final void tick() {
                    Globals.levelIndex = 2;
                    ((RaceScreen) Globals.racers[6]).setPlayerSide(value);
                    if (value == 0) {
                        setSelectedIndex(TitleScreen.this, 3);
                    } else {
                        setSelectedIndex(TitleScreen.this, 4);
                    }
                    setLogoExpanding(TitleScreen.this, true);
                    setLogoX(TitleScreen.this, 1);
                }
            }));
            menuPanel.addItem(new ButtonMenu("Server", Globals.screenGraphics, new ButtonAction() {
                public int value = 0;
                public final boolean isActive() { return true; }

                public final void tick() {
                    Globals.levelIndex = 2;
                    ((RaceScreen) Globals.racers[6]).setPlayerSide(value);
                    if (value == 0) {
                        setSelectedIndex(TitleScreen.this, 3);
                    } else {
                        setSelectedIndex(TitleScreen.this, 4);
                    }
                    setLogoExpanding(TitleScreen.this, true);
                    setLogoX(TitleScreen.this, 1);
                }
            }));
            menuPanel.addItem(new ButtonMenu("BLUETOOTH", Globals.screenGraphics, new ButtonAction() {
               public final boolean isActive() { return false; }

                public final void tick() {
                }
           }));
           ((ImagePanel) menuPanel).addCell(new ImageSprite(softPlayImage, ImageLoader.scaleXOf(5), 5, 0x999000, (short) 0, new CallbackTask(menu, 0xb)));
           multiPlayerMenu.attachChild((new ImageSprite(softPlayImage, ImageLoader.scaleXOf(5), 5, 0x999000, (short) 0, new CallbackTask(menu, 0xb))));
           multiPlayerMenu.attachChild(menuPanel);

            // The order of the groups gives the indices used by CallbackTask.
            menu.addGroup(mainMenu);
            menu.addGroup(exitMenu);
            menu.addGroup(loadMenu);
            menu.addGroup(helpMenu);
            menu.addGroup(optionsMenu);
            menu.addGroup(languagesMenu);
            menu.addGroup(aboutMenu);
            menu.addGroup(firstHelpMenu);
            menu.addGroup(secondHelpMenu);
            menu.addGroup(overwriteMenu);
            menu.addGroup(multiPlayerMenu);
            menu.addGroup(playMenu);
            menu.open();
        }
        if (counter == 7) {
            if (introVisible) {
                logoOffset = bottomBarImage.getHeight();
            } else {
                logoOffset = 0;
            }
            logoX = Globals.screenWidth + logoPart1.getWidth();
            logoGap = 15;
            actionCooldown = 0;
            lastFrameTime = System.currentTimeMillis();
            frameTime = lastFrameTime;
            startTime = System.currentTimeMillis();
            logoExpanding = false;
            selectedIndex = -1;
            Globals.frameRate = Globals.screenHeight >> 2;
            running = true;
        }
    }
    
    public final boolean isActive() {
        return running;
    }

    public final void setMode(int mode) {
        if (!running) {
            return;
        }
        lastFrameTime = frameTime;
        frameTime = System.currentTimeMillis();
        frameDelta = frameTime - lastFrameTime;
        actionCooldown -= frameDelta;
        if (paused) {
            lastFrameTime = frameTime;
            return;
        }
        RaceManager.update(frameDelta);
        renderer.update(frameDelta);
        // Keys are only handled once the cooldown has run out.
        if (actionCooldown < 0 && (mode & Globals.trackChunkSize) != 0) {
            actionCooldown = 200;
            menu.moveNext();
        } else if (actionCooldown < 0 && (mode & Globals.lapCount) != 0) {
            actionCooldown = 200;
            menu.movePrevious();
        } else if (actionCooldown < 0 && ((mode & 0x100) != 0 || (mode & 0x2000) != 0)) {
            actionCooldown = 200;
            menu.confirm();
        } else if (actionCooldown < 0 && (mode & 0x4000) != 0) {
            actionCooldown = 200;
            menu.select((short) 0);
        } else if (actionCooldown < 0 && (mode & 0x2000) != 0) {
            actionCooldown = 200;
            menu.select((short) 2);
        }
        if (!running) {
            return;
        }
        redraw();
    }

    private void renderFrame(boolean flag) {
        animateLogo();
        drawScene();
        drawOverlay();
        if (logoPart1 != null && selectedIndex != -1) {
            if (logoX > Globals.screenWidth + logoPart1.getWidth() && !introAnimation.isComplete() && !introAnimation.isActive()) {
                introAnimation.advance();
            }
            if (introAnimation.isActive()) {
                if (selectedIndex == 0) {
                    Globals.drawPlanetName();
                }
                Globals.levelLoader.loadRaceScreen(Globals.racers[selectedIndex]);
            }
        }
    }
    private void redraw() {
        renderFrame(true);
    }

    private void animateLogo() {
        float delta = (float) (frameTime - startTime) / 1000;
        if (delta > 1.0f) {
            delta = 1.0f;
        }
        if (!logoExpanding) {
            if (logoOffset != 0) {
                logoOffset = (int) ((1.0f - delta) * (float) logoOffset);
            }
            if (logoOffset == 0) {
                if (logoX != 0) {
                    logoX = (int) ((1.0f - delta) * (float) logoX);
                } else {
                    introVisible = false;
                }
                if (logoGap != 0) {
                    logoGap = (int) ((1.0f - delta) * (float) 15);
                }
            }
        } else if (logoPart1 != null) {
            if (logoX <= Globals.screenWidth + logoPart1.getWidth()) {
                logoX <<= 1;
            }
        }
    }

    private void drawScene() {
        Globals.screenGraphics.setColor(0);
        Globals.screenGraphics.fillRect(0, 0, Globals.screenWidth, Globals.screenHeight);
        try {
            Globals.menuScreen.render(Globals.screenGraphics);
            RaceManager.render(Globals.currentScreen, renderer.heading);
            introAnimation.render(Globals.screenGraphics);
            Globals.currentScreen.update(System.currentTimeMillis());
            Globals.menuScreen.renderOverlay(Globals.screenGraphics);
        } catch (Exception exception) {
            exception.printStackTrace();
            Globals.menuScreen.renderOverlay(Globals.screenGraphics);
        }
    }

    private void drawOverlay() {
        if (introVisible || logoExpanding) {
            if (ImagePanel.barImage != null) {
                ImageRenderer.drawImageAligned(ImagePanel.barImage, 0, -logoOffset + (13
                        - ImagePanel.barImage.getHeight() + 9 + 2), 0xbbb000);
            }
            ImageRenderer.drawImageAligned(ImagePanel.arrowImages[0], -ImageLoader.scaleXOf(46), -logoOffset + (13 - ImagePanel.arrowImages[0].getHeight() + 6 + 2), 0xbbb000);
            ImageRenderer.drawImageAligned(ImagePanel.arrowImages[4], ImageLoader.scaleXOf(46), -logoOffset + (13 - ImagePanel.arrowImages[0].getHeight() + 6 + 2), 0xbbb000);
            if (ImagePanel.activeImage != null) {
                ImageRenderer.drawImageAligned(ImagePanel.activeImage, 0, -logoOffset + (13 - (ImagePanel.activeImage.getHeight() >> 1) - 2), 0xbbb000);
            }
            if (ImagePanel.overlayImage != null) {
                ImageRenderer.drawImageAligned(ImagePanel.overlayImage, 0, -logoOffset, 0xbbb000);
            }
        } else {
            if (menu != null) {
                menu.update();
            }
            if (running && softPlayRaw != null) {
                if (menu.state != 6 && menu.state != 7 && menu.state != 8) {
                ImageRenderer.drawImageAligned(softPlayRaw, ImageLoader.scaleXOf(5), 5, 0xaaa000);
                }
            }
        }
        if (logoPart1 != null && logoPart2 != null && bottomBarImage != null) {
            ImageRenderer.drawImageAligned(bottomBarImage, 0, -logoOffset, 0x555000);
            ImageRenderer.drawImageAligned(logoPart1, -logoX + logoGap, 1, 0x777000);
            ImageRenderer.drawImageAligned(logoPart2, logoX - logoGap, 1 + logoPart1.getHeight(), 0x777000);
        }
    }

    public final void update() {
        counter = 0;
        RaceManager.release();
        introAnimation = null;
        logoPart1 = null;
        logoPart2 = null;
        menu = null;
        softPlayRaw = null;
        softPlayImage = null;
        bottomBarImage = null;
        System.gc();
        running = false;
        backBuffer = null;
    }
   
    public final void start() {
        paused = true;
        Globals.soundPlayer.pause();
    }

    public final void stop() {
        paused = false;
        Globals.soundPlayer.resume();
    }

    public static final PauseMenu getMenu(TitleScreen screen) {
        return screen.menu;
    }

    public static final int setSelectedIndex(TitleScreen screen, int index) {
        return screen.selectedIndex = index;
    }

    public static final boolean setLogoExpanding(TitleScreen screen, boolean expanding) {
        return screen.logoExpanding = expanding;
    }

    public static final int setLogoX(TitleScreen screen, int x) {
        return screen.logoX = x;
    }
}

/*
 * Runs the animated title screen: it loads a random level as a 3D backdrop, builds a set of paged
 * menus, then animates a two-part logo and a bottom bar before handing control to another screen.
 * load() is called repeatedly and does one stage per call, and isLoaded() turns true only after
 * the last stage. Once loaded, runFrame() advances the level, the camera and key handling, then
 * draws through renderFrame(). Menu actions start a leave transition by setting nextScreenIndex,
 * logoExpanding and logoX together; the frame loop then widens the logo, starts the screen wipe
 * and switches screens once the wipe is open.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Screen whose state is spread over its load stages, its per-frame animation fields and shared
 * static GameData settings; release() clears everything load() built so that a later load() starts
 * again from stage 1.
 */
public final class TitleScreen extends BaseScreen {

    private CameraRig cameraRig;
    private CameraNode camera;
    private PagedMenu menu;
    /**
     * Wall-clock times in milliseconds; frameDelta is the time between the last two runFrame calls
     * and drives the level, camera and cooldown updates.
     */
    private long frameTime, lastFrameTime, frameDelta;
    /**
     * Reference time for the logo and bar animation; it is reset in the final load stage, so the
     * intro animation is timed from the moment loading finishes.
     */
    private long startTime;
    /**
     * Milliseconds left before another key may act; each key action sets it to 200 and each frame
     * subtracts frameDelta.
     */
    private long actionCooldown;
    private Image logoPart1;
    private Image logoPart2;
    private Image bottomBarImage;
    /**
     * softPlayRaw is drawn as it was loaded, while softPlayImage is a transformed copy of it that
     * every menu group uses as its button sprite.
     */
    private Image softPlayImage, softPlayRaw;
    public boolean paused = false;
    /**
     * Static, so it survives release() and reloads: once the intro has finished on one load, later
     * loads of this instance start with the bar already in place and skip the wipe reset.
     */
    private static boolean introVisible;
    /**
     * barOffset is how far the bars are shifted up, logoX is how far the logo halves are pushed
     * apart sideways, and logoGap is an extra inward offset that starts at 15 and decays to 0.
     */
    private int barOffset, logoX, logoGap;
    private boolean running;
    /**
     * Wipe that is drawn over the 3D scene and, once open, marks the moment to switch to the
     * chosen screen.
     */
    private BarTransition screenWipe;
    /**
     * True while leaving the title screen; animateLogo then grows logoX instead of shrinking it,
     * and drawOverlay draws the bars instead of the menu.
     */
    private boolean logoExpanding;
    /**
     * Index into GameData.screens of the screen to switch to, or -1 while no screen has been
     * chosen.
     */
    private int nextScreenIndex;

    /**
     * Each new instance plays the intro again, because introVisible is set here as well as being
     * static.
     */
    public TitleScreen() {
        introVisible = true;
        startTime = System.currentTimeMillis();
    }

    // Loads the title screen in stages, one stage per call.
    public final void load() {
        // loadStage comes from the base class and starts at 0, so the first call runs stage 1;
        // each stage relies on the ones before it, for example stage 4 needs the track finished in
        // stage 3 and stage 6 needs the images and logoHeight from stage 5.
        loadStage++;
        // Resets the shared game mode flags to a plain menu state and frees any previously loaded
        // level before a new one is loaded.
        if (loadStage == 1) {
            running = false;
            GameData.championshipInProgress = false;
            GameData.gameType = 0;
            GameData.timeTrial = false;
            GameConfig.detailLevel = 3;
            LevelLoader.release();
        }
        if (loadStage == 2) {
            Random r = new Random();
            // nextInt(10) + 1 gives 1 to 10; only 10 has two digits, so the other values are
            // zero-padded, e.g. idx 3 loads levelPath + "03.prt".
            int idx = r.nextInt(10) + 1;
            if (idx == 10) {
                LevelLoader.loadResource(GameData.levelPath + "10" + ".prt", false);
            } else {
                LevelLoader.loadResource(GameData.levelPath + "0" + idx + ".prt", false);
            }
        }
        if (loadStage == 3) {
            LevelLoader.finish();
        }
        if (loadStage == 4) {
            // The camera is built after the level has finished loading because CameraRig takes
            // LevelLoader.track as its path.
            camera = CameraNode.createCamera(GameData.screenWidth, GameData.screenHeight);
            GameData.sceneTraverser.setCamera(camera);
            // The second argument differs between the two branches (32000 or 20000), chosen by
            // GameConfig.detailLevel.
            if (GameConfig.detailLevel > 2) {
                cameraRig = new CameraRig(10, 32000, 0x26b, GameData.screenWidth, GameData.screenHeight, LevelLoader.track, camera);
            } else {
                cameraRig = new CameraRig(10, 20000, 0x26b, GameData.screenWidth, GameData.screenHeight, LevelLoader.track, camera);
            }
            // A zero-time update places the camera before the first frame is drawn.
            cameraRig.update(0);
        }
        if (loadStage == 5) {
            try {
                screenWipe = new BarTransition(GameData.screenWidth, GameData.screenHeight);
                // The wipe is only reset while the intro is still to be played, so a reload after
                // the intro keeps the wipe as it was.
                if (introVisible) {
                    screenWipe.reset();
                }
                bottomBarImage = ImageUtil.loadScaledImage("/DorteNor/content/interface/menu/balken_unten.png", false);
                // Replaces the loaded bar with a transformed copy of the whole image (transform
                // 1), which is the one drawOverlay uses.
                bottomBarImage = Image.createImage(bottomBarImage, 0, 0, bottomBarImage.getWidth(), bottomBarImage.getHeight(), 1);
                logoPart1 = ImageUtil.loadScaledImage("/DorteNor/content/interface/logo/logo_part1.png", true);
                logoPart2 = ImageUtil.loadScaledImage("/DorteNor/content/interface/logo/logo_part2.png", true);
                // logoHeight is the height of both logo halves plus one pixel; stage 6 uses it to
                // place the message boxes below the logo.
                GameData.logoHeight = logoPart1.getHeight() + logoPart2.getHeight() + 1;
                softPlayRaw = ImageUtil.loadEncryptedImage("/DorteNor/content/interface/soft_play.png");
                softPlayImage = Image.createImage(softPlayRaw, 0, 0, softPlayRaw.getWidth(), softPlayRaw.getHeight(), 3);
            } catch (Exception exception) {
            }
        }
        if (loadStage == 6) {
            // Builds twelve FocusManager groups; each gets the softPlayImage button sprite and one
            // panel, and the panel also receives the same sprite as its extra cell.
            menu = new PagedMenu();

            FocusManager mainMenu = new FocusManager();
            FocusManager exitMenu = new FocusManager();
            FocusManager loadMenu = new FocusManager();
            FocusManager helpMenu = new FocusManager();
            FocusManager optionsMenu = new FocusManager();
            FocusManager howToPlayMenu = new FocusManager();
            FocusManager controlsMenu = new FocusManager();
            FocusManager aboutMenu = new FocusManager();
            FocusManager languagesMenu = new FocusManager();
            FocusManager overwriteMenu = new FocusManager();
            FocusManager multiPlayerMenu = new FocusManager();
            FocusManager playMenu = new FocusManager();
            
            Widget menuPanel = new SlidePanel(13, GameData.screenWidth, GameData.screenHeight, GameData.screenGraphics);
            // By the addGroup order at the end of this stage, these CallbackTask targets 1, 6, 3,
            // 4 and 11 open the exit, about, help, options and play groups.
            menuPanel.addChild(new IndexedLabelItem(GameData.strings, 0x0, GameData.screenGraphics, new CallbackTask(menu, 1)));
            menuPanel.addChild(new IndexedLabelItem(GameData.strings, 0x9, GameData.screenGraphics, new CallbackTask(menu, 6)));
            menuPanel.addChild(new IndexedLabelItem(GameData.strings, 0x3, GameData.screenGraphics, new CallbackTask(menu, 3)));
            menuPanel.addChild(new IndexedLabelItem(GameData.strings, 0xb, GameData.screenGraphics, new CallbackTask(menu, 4)));
            menuPanel.addChild(new IndexedLabelItem(GameData.strings, 0x37, GameData.screenGraphics, new CallbackTask(menu, 11)));
            mainMenu.attachChild(menuPanel);
            
            menuPanel = new SlidePanel(13, GameData.screenWidth, GameData.screenHeight, GameData.screenGraphics);
            // The 0x53 item goes first in the play panel when everything is unlocked and last
            // otherwise, so only its position depends on unlockedAll.
            if (GameData.unlockedAll) {
                menuPanel.addChild(new IndexedLabelItem(GameData.strings, 0x53, GameData.screenGraphics, new MenuAction() {

                    public final boolean isActive() { return true; }

                    public final void perform() {
                        // Each leaving action sets the target screen, switches the logo to
                        // expanding, and sets logoX to 1 rather than 0 because animateLogo doubles
                        // logoX and 0 would never grow.
                        setNextScreenIndex(TitleScreen.this, 8);
                        setLogoExpanding(TitleScreen.this, true);
                        setLogoX(TitleScreen.this, 1);
                    }
                }));
            }
            if (GameData.bluetoothAvailable) {
                // The "BLUETOOTH" item opens group 10, the multiplayer group, and is only added
                // when Bluetooth is available.
                menuPanel.addChild(new IndexedLabelItem("BLUETOOTH", GameData.screenGraphics, new CallbackTask(menu, 10)));
            }
            menuPanel.addChild(new IndexedLabelItem(GameData.strings, 0x38, GameData.screenGraphics, new MenuAction() {

                public final boolean isActive() { return true; }

                public final void perform() {
                    // Starts time trial mode: championship off, timeTrial on, then leaves for
                    // screen 3.
                    GameData.championship = false;
                    GameData.timeTrial = true;
                    setNextScreenIndex(TitleScreen.this, 3);
                    setLogoExpanding(TitleScreen.this, true);
                    setLogoX(TitleScreen.this, 1);
                }
            }));
            menuPanel.addChild(new IndexedLabelItem(GameData.strings, 0x12, GameData.screenGraphics, new MenuAction() {

                public final boolean isActive() { return true; }

                public final void perform() {
                    // With selection[0] at -1 a championship starts directly; otherwise the load
                    // group (page 2) is shown so the player chooses between the saved championship
                    // and a new one.
                    if (GameData.selection[0] == -1) {
                        GameData.championship = true;
                        setNextScreenIndex(TitleScreen.this, 3);
                        setLogoExpanding(TitleScreen.this, true);
                        setLogoX(TitleScreen.this, 1);
                    } else {
                        getMenu(TitleScreen.this).showPage(2);
                    }
                }
            }));
            menuPanel.addChild(new IndexedLabelItem(GameData.strings, 0x11, GameData.screenGraphics, new MenuAction() {

                public final boolean isActive() { return true; }

                public final void perform() {
                    // Leaves for screen 3 with both championship flags cleared, unlike the time
                    // trial item, which also sets timeTrial.
                    GameData.championship = false;
                    setNextScreenIndex(TitleScreen.this, 3);
                    GameData.championshipInProgress = false;
                    setLogoExpanding(TitleScreen.this, true);
                    setLogoX(TitleScreen.this, 1);
                }
            }));
            if (!GameData.unlockedAll) {
                menuPanel.addChild(new IndexedLabelItem(GameData.strings, 0x53, GameData.screenGraphics, new MenuAction() {

                    public final boolean isActive() { return true; }

                    public final void perform() {
                        setNextScreenIndex(TitleScreen.this, 8);
                        setLogoExpanding(TitleScreen.this, true);
                        setLogoX(TitleScreen.this, 1);
                    }
                }));
            }
            ((SlidePanel) menuPanel).addCell(new ImageSprite(softPlayImage, ImageUtil.scaleXOf(5), 5, 0x999000, (short) 0, new CallbackTask(menu, 0)));
            
            playMenu.attachChild((new ImageSprite(softPlayImage, ImageUtil.scaleXOf(5), 5, 0x999000, (short) 0, new CallbackTask(menu, 0))));
            playMenu.attachChild(menuPanel);
            
            menuPanel = new SlidePanel(13, GameData.screenWidth, GameData.screenHeight, GameData.screenGraphics);
            menuPanel.addChild(new IndexedLabelItem(GameData.strings, 0x21, GameData.screenGraphics, new MenuAction() {

                public final boolean isActive() { return true; }

                public final void perform() {
                    // The first exit-panel item ends the application through the screen manager;
                    // the second goes back to the main group and the third is only a label.
                    GameData.screenManager.exit();
                }
            }));
            
            menuPanel.addChild(new IndexedLabelItem(GameData.strings, 0x22, GameData.screenGraphics, new CallbackTask(menu, 0)));
            menuPanel.addChild(new IndexedLabelItem(GameData.strings, 0x0, GameData.screenGraphics, new MenuAction() {

                // isActive() returning false marks this item as one that cannot be chosen; its
                // perform() does nothing.
                public final boolean isActive() { return false; }

                public final void perform() {
                }
            }));
            ((SlidePanel) menuPanel).addCell(new ImageSprite(softPlayImage, ImageUtil.scaleXOf(5), 5, 0x999000, (short) 0, new CallbackTask(menu, 0)));
            exitMenu.attachChild((new ImageSprite(softPlayImage, ImageUtil.scaleXOf(5), 5, 0x999000, (short) 0, new CallbackTask(menu, 0))));
            exitMenu.attachChild(menuPanel);
            
            menuPanel = new SlidePanel(13, GameData.screenWidth, GameData.screenHeight, GameData.screenGraphics);
            // The continue item (0x29) only exists when selection[0] is not -1, so this panel
            // shows it only when a selection is stored.
            if (GameData.selection[0] != -1) {
                menuPanel.addChild(new IndexedLabelItem(GameData.strings, 0x29, GameData.screenGraphics, new MenuAction() {

                    public final boolean isActive() {
                        if (GameData.selection[0] == -1) {
                            return false;
                        } else {
                            return true;
                        }
                    }

                    public final void perform() {
                        // Restores the stored selection, then copies selection[0] and selection[1]
                        // into the current planet and rider before starting the championship on
                        // screen 3.
                        GameData.loadSelection();
                        GameData.currentPlanet = GameData.selection[0];
                        GameData.selectedRider = GameData.selection[1];
                        GameData.championship = true;
                        GameData.championshipInProgress = true;
                        setNextScreenIndex(TitleScreen.this, 3);
                        setLogoExpanding(TitleScreen.this, true);
                        setLogoX(TitleScreen.this, 1);
                    }
                }));
            }
            // With no stored selection the new-game item starts at once, clearing planet and rider
            // to -1 and saving; otherwise it first opens group 9, the overwrite group, which asks
            // before replacing the saved game.
            if (GameData.selection[0] == -1) {
                menuPanel.addChild(new IndexedLabelItem(GameData.strings, 0x28, GameData.screenGraphics, new MenuAction() {

                    public final boolean isActive() { return true; }

                    public final void perform() {
                        GameData.championship = true;
                        setNextScreenIndex(TitleScreen.this, 3);
                        setLogoExpanding(TitleScreen.this, true);
                        setLogoX(TitleScreen.this, 1);
                        GameData.currentPlanet = -1;
                        GameData.selectedRider = -1;
                        GameData.saveGame();
                    }
                }));
            } else {
                menuPanel.addChild(new IndexedLabelItem(GameData.strings, 0x28, GameData.screenGraphics, new CallbackTask(menu, 9)));
            }
            ((SlidePanel) menuPanel).addCell(new ImageSprite(softPlayImage, ImageUtil.scaleXOf(5), 5, 0x999000, (short) 0, new CallbackTask(menu, 11)));
            loadMenu.attachChild((new ImageSprite(softPlayImage, ImageUtil.scaleXOf(5), 5, 0x999000, (short) 0, new CallbackTask(menu, 11))));
            loadMenu.attachChild(menuPanel);
            
            menuPanel = new SlidePanel(13, GameData.screenWidth, GameData.screenHeight, GameData.screenGraphics);
            // The two help items open group 7, controls, and group 8, how to play.
            menuPanel.addChild(new IndexedLabelItem(GameData.strings, 0x7, GameData.screenGraphics, new CallbackTask(menu, 7)));
            menuPanel.addChild(new IndexedLabelItem(GameData.strings, 0x4, GameData.screenGraphics, new CallbackTask(menu, 8)));
            ((SlidePanel) menuPanel).addCell(new ImageSprite(softPlayImage, ImageUtil.scaleXOf(5), 5, 0x999000, (short) 0, new CallbackTask(menu, 0)));

            helpMenu.attachChild((new ImageSprite(softPlayImage, ImageUtil.scaleXOf(5), 5, 0x999000, (short) 0, new CallbackTask(menu, 0))));
            helpMenu.attachChild(menuPanel);
            
            menuPanel = new SlidePanel(13, GameData.screenWidth, GameData.screenHeight, GameData.screenGraphics);
            menuPanel.addChild(new IndexedLabelItem(GameData.strings, 0xc, GameData.screenGraphics, new CallbackTask(menu, 5)));
            // The detail toggle is shown only when GameData.detailLevel is below 3, and it
            // switches the level between 1 and 2.
            if (GameData.detailLevel < 3) {
                // The two ToggleTextItem branches differ only in the order of the two string
                // indices, chosen from the current value so that the first string matches the
                // state shown; the same pattern is used for the sound and music toggles below.
                if (GameData.detailLevel == 2) {
                    menuPanel.addChild(new ToggleTextItem(GameData.strings, 0xf, 0x10, GameData.screenGraphics, new MenuAction() {

                        public final boolean isActive() { return true; }

                        public final void perform() {
                            if (GameData.detailLevel == 2) {
                                GameData.detailLevel = 1;
                            } else {
                                GameData.detailLevel = 2;
                            }
                        }
                    }));
                } else {
                    menuPanel.addChild(new ToggleTextItem(GameData.strings, 0x10, 0xf, GameData.screenGraphics, new MenuAction() {

                        public final boolean isActive() { return true; }

                        public final void perform() {
                            if (GameData.detailLevel == 2) {
                                GameData.detailLevel = 1;
                            } else {
                                GameData.detailLevel = 2;
                            }
                        }
                    }));
                }
            }
            if (GameData.sfxEnabled) {
                menuPanel.addChild(new ToggleTextItem(GameData.strings, 0xd, 0xe, GameData.screenGraphics, new MenuAction() {

                    public final boolean isActive() { return true; }

                    public final void perform() {
                        // Flips the sound effects flag and stores it with saveProgress(); the
                        // music toggle below does not call saveProgress().
                        if (GameData.sfxEnabled) {
                            GameData.sfxEnabled = false;
                        } else {
                            GameData.sfxEnabled = true;
                        }
                        GameData.saveProgress();
                    }
                }));
            } else {
                menuPanel.addChild(new ToggleTextItem(GameData.strings, 0xe, 0xd, GameData.screenGraphics, new MenuAction() {

                    public final boolean isActive() { return true; }

                    public final void perform() {
                        if (GameData.sfxEnabled) {
                            GameData.sfxEnabled = false;
                        } else {
                            GameData.sfxEnabled = true;
                        }
                        GameData.saveProgress();
                    }
                }));
            }
            if (GameData.musicEnabled) {
                menuPanel.addChild(new ToggleTextItem(GameData.strings, 0x56, 0x57, GameData.screenGraphics, new MenuAction() {

                    public final boolean isActive() { return true; }

                    public final void perform() {
                        // Turning music off only stops the player; turning it on stops whatever is
                        // playing, sets musicPath to the menu track and starts it.
                        if (GameData.musicEnabled) {
                            GameData.musicEnabled = false;
                            GameData.soundPlayer.stop();
                        } else {
                            GameData.musicEnabled = true;
                            GameData.soundPlayer.stop();
                            GameData.musicPath = "/DorteNor/content/sound/menu.mid";
                            GameData.soundPlayer.play(GameData.musicPath);
                        }
                    }
                }));
            } else {
                menuPanel.addChild(new ToggleTextItem(GameData.strings, 0x57, 0x56, GameData.screenGraphics, new MenuAction() {

                    public final boolean isActive() {
                        return true;
                    }

                    public final void perform() {
                        if (GameData.musicEnabled) {
                            GameData.musicEnabled = false;
                            GameData.soundPlayer.stop();
                        } else {
                            GameData.musicEnabled = true;
                            GameData.soundPlayer.stop();
                            GameData.musicPath = "/DorteNor/content/sound/menu.mid";
                            GameData.soundPlayer.play(GameData.musicPath);
                        }
                    }
                }));
            }
            ((SlidePanel) menuPanel).addCell(new ImageSprite(softPlayImage, ImageUtil.scaleXOf(5), 5, 0x999000, (short) 0, new CallbackTask(menu, 0)));
            
            optionsMenu.attachChild((new ImageSprite(softPlayImage, ImageUtil.scaleXOf(5), 5, 0x999000, (short) 0, new CallbackTask(menu, 0))));
            optionsMenu.attachChild(menuPanel);
            
            menuPanel = new SlidePanel(13, GameData.screenWidth, GameData.screenHeight, GameData.screenGraphics);
            // Each language item keeps its language number in its own value field; perform()
            // stores it, reloads the strings for that language, saves, and returns to group 4, the
            // options group.
            menuPanel.addChild(new IndexedLabelItem("Espa\u00f1ol", GameData.screenGraphics, new MenuAction() {
                public int value = 4;
                public final boolean isActive() { return true; }

                public final void perform() {
                    GameData.language = value;

                    GameData.strings.loadLanguage(value);
                    GameData.saveProgress();
                    getMenu(TitleScreen.this).showPage(4);
                }
            }));

            menuPanel.addChild(new IndexedLabelItem("Italiano", GameData.screenGraphics, new MenuAction() {
                public int value = 3;
                public final boolean isActive() { return true; }

                public final void perform() {
                    GameData.language = value;

                    GameData.strings.loadLanguage(value);
                    GameData.saveProgress();
                    getMenu(TitleScreen.this).showPage(4);
                }
            }));

            menuPanel.addChild(new IndexedLabelItem("Fran\u00e7ais", GameData.screenGraphics, new MenuAction() {
                public int value = 2;
                public final boolean isActive() { return true; }

                public final void perform() {
                    GameData.language = value;

                    GameData.strings.loadLanguage(value);
                    GameData.saveProgress();
                    getMenu(TitleScreen.this).showPage(4);
                }
            }));

            menuPanel.addChild(new IndexedLabelItem("English", GameData.screenGraphics, new MenuAction() {
                public int value = 1;
                public final boolean isActive() { return true; }

                public final void perform() {
                    GameData.language = value;

                    GameData.strings.loadLanguage(value);
                    GameData.saveProgress();
                    getMenu(TitleScreen.this).showPage(4);
                }
            }));
            menuPanel.addChild(new IndexedLabelItem("Русский", GameData.screenGraphics, new MenuAction() {
                public int value = 0;
                public final boolean isActive() { return true; }

                public final void perform() {
                    GameData.language = value;

                    GameData.strings.loadLanguage(value);
                    GameData.saveProgress();
                    getMenu(TitleScreen.this).showPage(4);
                }
            }));
            
            ((SlidePanel) menuPanel).addCell(new ImageSprite(softPlayImage, ImageUtil.scaleXOf(5), 5, 0x999000, (short) 0, new CallbackTask(menu, 4)));
            
            
            languagesMenu.attachChild((new ImageSprite(softPlayImage, ImageUtil.scaleXOf(5), 5, 0x999000, (short) 0, new CallbackTask(menu, 4))));
            languagesMenu.attachChild(menuPanel);
            
            menuPanel = new AnimatedMenu(13, GameData.screenWidth, GameData.screenHeight, GameData.screenGraphics);
            // Controls and how-to-play pages use an AnimatedMenu holding one MessageBox, placed
            // below the logo at logoHeight + 13 + 5 and going back to group 3, the help group.
            menuPanel.addChild(new MessageBox(GameData.screenGraphics, GameData.strings, 8, -2, GameData.logoHeight + 13 + 5, 13, GameData.screenWidth, GameData.screenHeight - 10));
            ((AnimatedMenu) menuPanel).addSlot((new ImageSprite(softPlayImage, ImageUtil.scaleXOf(5), 5, 0x999000, (short) 0, new CallbackTask(menu, 3))));
            
            controlsMenu.attachChild((new ImageSprite(softPlayImage, ImageUtil.scaleXOf(5), 5, 0x999000, (short) 0, new CallbackTask(menu, 3))));
            controlsMenu.attachChild(menuPanel);
            
            menuPanel = new AnimatedMenu(13, GameData.screenWidth, GameData.screenHeight, GameData.screenGraphics);
            // The about text has the MIDlet-Version application property appended after a newline
            // and "v.".
            menuPanel.addChild(new MessageBox(GameData.screenGraphics, GameData.strings, 0xa, "\nv." + ((MIDlet) GameData.midlet).getAppProperty("MIDlet-Version"), -2, GameData.logoHeight + 13 + 5, 13, GameData.screenWidth, GameData.screenHeight - 10));
            
            ((AnimatedMenu) menuPanel).addSlot((new ImageSprite(softPlayImage, ImageUtil.scaleXOf(5), 5, 0x999000, (short) 0, new CallbackTask(menu, 0))));

            
            aboutMenu.attachChild((new ImageSprite(softPlayImage, ImageUtil.scaleXOf(5), 5, 0x999000, (short) 0, new CallbackTask(menu, 0))));
            aboutMenu.attachChild(menuPanel);
            
            menuPanel = new AnimatedMenu(13, GameData.screenWidth, GameData.screenHeight, GameData.screenGraphics);
            if (GameData.bluetoothAvailable) {
                // The how-to-play box takes the string indices 5 and 6 when Bluetooth is available
                // and only 5 otherwise.
                menuPanel.addChild(new MessageBox(GameData.screenGraphics, GameData.strings, 5, 6, -2, GameData.logoHeight + 13 + 5, 13, GameData.screenWidth, GameData.screenHeight - 10));
            } else {
                menuPanel.addChild(new MessageBox(GameData.screenGraphics, GameData.strings, 5, -2, GameData.logoHeight + 13 + 5, 13, GameData.screenWidth, GameData.screenHeight - 10));
            }
            ((AnimatedMenu) menuPanel).addSlot((new ImageSprite(softPlayImage, ImageUtil.scaleXOf(5), 5, 0x999000, (short) 0, new CallbackTask(menu, 3))));
            howToPlayMenu.attachChild((new ImageSprite(softPlayImage, ImageUtil.scaleXOf(5), 5, 0x999000, (short) 0, new CallbackTask(menu, 3))));
            howToPlayMenu.attachChild(menuPanel);
            
            menuPanel = new SlidePanel(13, GameData.screenWidth, GameData.screenHeight, GameData.screenGraphics);
            // In the overwrite panel, 0x22 returns to the load group and 0x21 starts a fresh
            // championship, clearing planet and rider to -1 and saving over the stored game.
            menuPanel.addChild(new IndexedLabelItem(GameData.strings, 0x22, GameData.screenGraphics, new CallbackTask(menu, 2)));
            menuPanel.addChild(new IndexedLabelItem(GameData.strings, 0x21, GameData.screenGraphics, new MenuAction() {

                public final boolean isActive() { return true; }

                public final void perform() {
                    GameData.championship = true;
                    setNextScreenIndex(TitleScreen.this, 3);
                    setLogoExpanding(TitleScreen.this, true);
                    setLogoX(TitleScreen.this, 1);
                    GameData.currentPlanet = -1;
                    GameData.selectedRider = -1;
                    GameData.saveGame();
                }
            }));
            menuPanel.addChild(new IndexedLabelItem(GameData.strings, 0x2c, GameData.screenGraphics, new MenuAction() {

                public final boolean isActive() { return false; }

                public final void perform() {
                }
            }));
            menuPanel.addChild(new IndexedLabelItem(GameData.strings, 0x2b, GameData.screenGraphics, new MenuAction() {

                public final boolean isActive() { return false; }

                public final void perform() {
                }
            }));
            menuPanel.addChild(new IndexedLabelItem(GameData.strings, 0x2a, GameData.screenGraphics, new MenuAction() {

                public final boolean isActive() { return false; }

                public final void perform() {
                }
            }));
            ((SlidePanel) menuPanel).addCell(new ImageSprite(softPlayImage, ImageUtil.scaleXOf(5), 5, 0x999000, (short) 0, new CallbackTask(menu, 2)));
            overwriteMenu.attachChild((new ImageSprite(softPlayImage, ImageUtil.scaleXOf(5), 5, 0x999000, (short) 0, new CallbackTask(menu, 2))));
            overwriteMenu.attachChild(menuPanel);

            menuPanel = new SlidePanel(13, GameData.screenWidth, GameData.screenHeight, GameData.screenGraphics);
            // Both multiplayer items set gameType to 2 and pass their value to the screen at index
            // 6 as the player side; value 0 (Server) leaves for screen 3 and value 1 (Client) for
            // screen 4.
            menuPanel.addChild(new IndexedLabelItem("Client", GameData.screenGraphics, new MenuAction() {
                public int value = 1;
                public final boolean isActive() { return true; }

                public final void perform() {
                    GameData.gameType = 2;
                    ((BluetoothRaceScreen) GameData.screens[6]).setPlayerSide(value);
                    if (value == 0) {
                        setNextScreenIndex(TitleScreen.this, 3);
                    } else {
                        setNextScreenIndex(TitleScreen.this, 4);
                    }
                    setLogoExpanding(TitleScreen.this, true);
                    setLogoX(TitleScreen.this, 1);
                }
            }));
            menuPanel.addChild(new IndexedLabelItem("Server", GameData.screenGraphics, new MenuAction() {
                public int value = 0;
                public final boolean isActive() { return true; }

                public final void perform() {
                    GameData.gameType = 2;
                    ((BluetoothRaceScreen) GameData.screens[6]).setPlayerSide(value);
                    if (value == 0) {
                        setNextScreenIndex(TitleScreen.this, 3);
                    } else {
                        setNextScreenIndex(TitleScreen.this, 4);
                    }
                    setLogoExpanding(TitleScreen.this, true);
                    setLogoX(TitleScreen.this, 1);
                }
            }));
            menuPanel.addChild(new IndexedLabelItem("BLUETOOTH", GameData.screenGraphics, new MenuAction() {
               public final boolean isActive() { return false; }

                public final void perform() {
                }
           }));
           ((SlidePanel) menuPanel).addCell(new ImageSprite(softPlayImage, ImageUtil.scaleXOf(5), 5, 0x999000, (short) 0, new CallbackTask(menu, 0xb)));
           multiPlayerMenu.attachChild((new ImageSprite(softPlayImage, ImageUtil.scaleXOf(5), 5, 0x999000, (short) 0, new CallbackTask(menu, 0xb))));
           multiPlayerMenu.attachChild(menuPanel);

            // The order of the groups gives the indices used by CallbackTask.
            menu.addGroup(mainMenu);
            // With mainMenu at index 0, these take indices 1 to 11 in this order: exit, load,
            // help, options, languages, about, controls, how to play, overwrite, multiplayer,
            // play.
            menu.addGroup(exitMenu);
            menu.addGroup(loadMenu);
            menu.addGroup(helpMenu);
            menu.addGroup(optionsMenu);
            menu.addGroup(languagesMenu);
            menu.addGroup(aboutMenu);
            menu.addGroup(controlsMenu);
            menu.addGroup(howToPlayMenu);
            menu.addGroup(overwriteMenu);
            menu.addGroup(multiPlayerMenu);
            menu.addGroup(playMenu);
            menu.open();
        }
        if (loadStage == 7) {
            if (introVisible) {
                // On the first showing the bar starts shifted up by its own height so it can slide
                // in; after the intro it starts in place.
                barOffset = bottomBarImage.getHeight();
            } else {
                barOffset = 0;
            }
            // The logo halves start pushed apart by the screen width plus one half's width, so
            // they begin off screen and slide in.
            logoX = GameData.screenWidth + logoPart1.getWidth();
            logoGap = 15;
            actionCooldown = 0;
            lastFrameTime = System.currentTimeMillis();
            frameTime = lastFrameTime;
            startTime = System.currentTimeMillis();
            logoExpanding = false;
            // -1 means no screen has been chosen yet, so renderFrame does not start the wipe.
            nextScreenIndex = -1;
            // Sets the shared loading bar position to a quarter of the screen height, e.g. 80 for
            // a 320-pixel-high screen.
            GameData.loadingBarY = GameData.screenHeight >> 2;
            // Set last, so isLoaded() and runFrame() see the screen as ready only after every
            // stage has run.
            running = true;
        }
    }
    
    /**
     * True only between the final load stage and release().
     */
    public final boolean isLoaded() {
        return running;
    }

    /**
     * Does nothing until loading has finished, so frames that arrive during staged loading are
     * ignored.
     */
    public final void runFrame(int keys) {
        if (!running) {
            return;
        }
        lastFrameTime = frameTime;
        frameTime = System.currentTimeMillis();
        frameDelta = frameTime - lastFrameTime;
        // The cooldown is reduced even on paused frames, so a key pressed right after resume is
        // not held back by an old cooldown.
        actionCooldown -= frameDelta;
        // frameTime still advances while paused, so on resume the first frameDelta covers one
        // frame instead of the whole pause.
        if (paused) {
            lastFrameTime = frameTime;
            return;
        }
        LevelLoader.update(frameDelta);
        cameraRig.update(frameDelta);
        // Keys are only handled once the cooldown has run out.
        if (actionCooldown < 0 && (keys & GameData.downKey) != 0) {
            actionCooldown = 200;
            menu.moveDown();
        } else if (actionCooldown < 0 && (keys & GameData.upKey) != 0) {
            actionCooldown = 200;
            menu.moveUp();
        } else if (actionCooldown < 0 && ((keys & 0x100) != 0 || (keys & 0x2000) != 0)) {
            actionCooldown = 200;
            menu.select();
        } else if (actionCooldown < 0 && (keys & 0x4000) != 0) {
            actionCooldown = 200;
            menu.select((short) 0);
        } else if (actionCooldown < 0 && (keys & 0x2000) != 0) {
            actionCooldown = 200;
            menu.select((short) 2);
        }
        // running is checked again after the menu call, so a frame in which an item action cleared
        // it (release() does) is not drawn.
        if (!running) {
            return;
        }
        redraw();
    }

    /**
     * Draws the scene, then the bars, menu and logo, then checks whether the leave transition has
     * reached the point where the screen should switch.
     */
    private void renderFrame(boolean flag) {
        animateLogo();
        drawScene();
        drawOverlay();
        if (logoPart1 != null && nextScreenIndex != -1) {
            // The wipe starts only once the expanding logo is fully off screen and the wipe is
            // neither opening nor open, so it starts once and not on every frame.
            if (logoX > GameData.screenWidth + logoPart1.getWidth() && !screenWipe.isOpening() && !screenWipe.isOpen()) {
                screenWipe.start();
            }
            if (screenWipe.isOpen()) {
                // Screen index 0 also has the planet name drawn before the switch.
                if (nextScreenIndex == 0) {
                    GameData.drawPlanetName();
                }
                // The switch happens on the frame in which the wipe reports itself open.
                GameData.screenManager.setScreen(GameData.screens[nextScreenIndex]);
            }
        }
    }
    private void redraw() {
        renderFrame(true);
    }

    private void animateLogo() {
        // delta is the fraction of a second since startTime, capped at 1, so every shrinking value
        // below reaches 0 no later than one second after loading finished.
        float delta = (float) (frameTime - startTime) / 1000;
        if (delta > 1.0f) {
            delta = 1.0f;
        }
        if (!logoExpanding) {
            if (barOffset != 0) {
                // Scales the current offset, so the shrink compounds frame by frame: an offset of
                // 40 at delta 0.25 becomes 30, and when delta reaches 1 it becomes 0.
                barOffset = (int) ((1.0f - delta) * (float) barOffset);
            }
            // The logo only starts sliding in after the bar has settled at 0.
            if (barOffset == 0) {
                if (logoX != 0) {
                    logoX = (int) ((1.0f - delta) * (float) logoX);
                } else {
                    // Once the logo is fully in, the intro ends; drawOverlay then draws the menu
                    // instead of the bars.
                    introVisible = false;
                }
                if (logoGap != 0) {
                    // Unlike logoX, logoGap is recomputed from the fixed 15 each frame instead of
                    // compounding, e.g. 15 at delta 0 and 7 at delta 0.5.
                    logoGap = (int) ((1.0f - delta) * (float) 15);
                }
            }
        } else if (logoPart1 != null) {
            if (logoX <= GameData.screenWidth + logoPart1.getWidth()) {
                // Doubles logoX each frame while leaving; with a 240-pixel screen and a 100-pixel
                // logo half, starting from 1 it goes 1, 2, 4, ... 256, 512 and stops after passing
                // 340, which lets renderFrame start the wipe.
                logoX <<= 1;
            }
        }
    }

    private void drawScene() {
        // Clears to black first, so any area the 3D render leaves uncovered is black.
        GameData.screenGraphics.setColor(0);
        GameData.screenGraphics.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
        try {
            // The wipe is drawn while the renderer is still bound so it lands over the 3D scene;
            // releaseTarget is called on both paths so the graphics are not left bound after an
            // exception.
            GameData.renderer.bindTarget(GameData.screenGraphics);
            // The level is drawn through the shared scene traverser with the camera rig's current
            // heading.
            LevelLoader.render(GameData.sceneTraverser, cameraRig.heading);
            screenWipe.draw(GameData.screenGraphics);
            GameData.sceneTraverser.update(System.currentTimeMillis());
            GameData.renderer.releaseTarget(GameData.screenGraphics);
        } catch (Exception exception) {
            exception.printStackTrace();
            GameData.renderer.releaseTarget(GameData.screenGraphics);
        }
    }

    private void drawOverlay() {
        // During the intro or the leave transition, the bar, arrow, active and overlay images
        // shared by SlidePanel are drawn shifted up by barOffset instead of the live menu.
        if (introVisible || logoExpanding) {
            if (SlidePanel.barImage != null) {
                AnchoredGraphics.drawImageAligned(SlidePanel.barImage, 0, -barOffset + (13
                        - SlidePanel.barImage.getHeight() + 9 + 2), 0xbbb000);
            }
            AnchoredGraphics.drawImageAligned(SlidePanel.arrowImages[0], -ImageUtil.scaleXOf(46), -barOffset + (13 - SlidePanel.arrowImages[0].getHeight() + 6 + 2), 0xbbb000);
            AnchoredGraphics.drawImageAligned(SlidePanel.arrowImages[4], ImageUtil.scaleXOf(46), -barOffset + (13 - SlidePanel.arrowImages[0].getHeight() + 6 + 2), 0xbbb000);
            if (SlidePanel.activeImage != null) {
                AnchoredGraphics.drawImageAligned(SlidePanel.activeImage, 0, -barOffset + (13 - (SlidePanel.activeImage.getHeight() >> 1) - 2), 0xbbb000);
            }
            if (SlidePanel.overlayImage != null) {
                AnchoredGraphics.drawImageAligned(SlidePanel.overlayImage, 0, -barOffset, 0xbbb000);
            }
        } else {
            if (menu != null) {
                menu.update();
            }
            if (running && softPlayRaw != null) {
                // The raw button image is not drawn while the menu state is 6, 7 or 8.
                if (menu.state != 6 && menu.state != 7 && menu.state != 8) {
                AnchoredGraphics.drawImageAligned(softPlayRaw, ImageUtil.scaleXOf(5), 5, 0xaaa000);
                }
            }
        }
        // The bottom bar and the logo are drawn last, over everything else, and only if all three
        // images loaded.
        if (logoPart1 != null && logoPart2 != null && bottomBarImage != null) {
            AnchoredGraphics.drawImageAligned(bottomBarImage, 0, -barOffset, 0x555000);
            // The two halves get mirrored horizontal offsets, -logoX + logoGap and logoX -
            // logoGap, so they move in opposite directions; the second half is drawn directly
            // below the first.
            AnchoredGraphics.drawImageAligned(logoPart1, -logoX + logoGap, 1, 0x777000);
            AnchoredGraphics.drawImageAligned(logoPart2, logoX - logoGap, 1 + logoPart1.getHeight(), 0x777000);
        }
    }

    public final void release() {
        // Resetting loadStage makes the next load() start again from stage 1, and clearing running
        // stops runFrame and isLoaded until that load completes.
        loadStage = 0;
        LevelLoader.release();
        screenWipe = null;
        logoPart1 = null;
        logoPart2 = null;
        menu = null;
        softPlayRaw = null;
        softPlayImage = null;
        bottomBarImage = null;
        // The large images, menu and level are cleared before asking for a collection so that
        // their memory can be reclaimed.
        System.gc();
        running = false;
        camera = null;
    }
   
    /**
     * Sets paused so runFrame skips updates and drawing, and stops the sound; resume() clears the
     * flag and resumes the sound.
     */
    public final void pause() {
        paused = true;
        GameData.soundPlayer.stop();
    }

    public final void resume() {
        paused = false;
        GameData.soundPlayer.resume();
    }

    /**
     * Static accessors let the anonymous MenuAction classes read the menu and set the private
     * transition fields; each setter returns the value it stored.
     */
    public static final PagedMenu getMenu(TitleScreen screen) {
        return screen.menu;
    }

    public static final int setNextScreenIndex(TitleScreen screen, int index) {
        return screen.nextScreenIndex = index;
    }

    public static final boolean setLogoExpanding(TitleScreen screen, boolean expanding) {
        return screen.logoExpanding = expanding;
    }

    public static final int setLogoX(TitleScreen screen, int x) {
        return screen.logoX = x;
    }
}

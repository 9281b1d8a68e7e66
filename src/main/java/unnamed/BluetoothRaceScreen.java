/*
 * Runs a two-player race over a Bluetooth link, from connecting and exchanging setup data through
 * loading, countdown, racing and finish. load() opens the link once per session, or keeps the
 * existing link when phase is STAGE_MP_TRANSITION, and queues this device's rider, plus the planet
 * when acting as server. runFrame() is then called every frame. Until running is set it shows a
 * wait screen, or advances stepLoad() one stage per frame once the peer's setup has arrived. After
 * that it polls incoming packets through processEvents(), dispatches on the static phase to the
 * intro, countdown, race or finish handler, and draws the scene and overlays. During the race both
 * devices exchange their transform and state each time the link reports itself empty, and a
 * restart request from either side moves both into STAGE_MP_TRANSITION.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class BluetoothRaceScreen extends BaseScreen {
    /**
     * Shared key debounce in milliseconds. It is decremented by each frame's delta, every key
     * action needs it below zero, and each action resets it to 200.
     */
    private long cooldown = 200;

    public static final short STAGE_INTRO = 1;
    public static final short STAGE_COUNTDOWN = 2;
    public static final short STAGE_RACING = 3;
    public static final short STAGE_FINISHED = 4;
    public static final short STAGE_MP_WAITING = 6;
    public static final short STAGE_MP_TRANSITION = 7;

    /**
     * Static, so the value outlives release() and reloads. load() and release() read
     * STAGE_MP_TRANSITION to keep the same link across a restart.
     */
    private static short phase;

    /**
     * Intro camera sweep time, counting down from 3000 ms to below zero.
     */
    private long countdownLeft;
    /**
     * Countdown time, starting at 4000 ms. drawOverlays picks the "3", "2", "1" and "go" images
     * from it in 1000 ms bands.
     */
    private long goTimer;
    private Image[] countdownImages;

    private Image softPlayIcon;
    private Image softPlayBitmap;

    private boolean active;
    private boolean running;

    private long lastFrameTime;
    private long previousFrameTime;
    private long frameDelta;
    private long elapsedTime;

    private CameraNode sceneCamera;
    private ChaseCamera camera;

    public PlayerShip[] riders;
    public PlayerShip playerRider;
    public PlayerShip rivalRider;

    /**
     * Static scratch transform that a received matrix is unpacked into before it is applied to the
     * rival model.
     */
    private static FixedTransform scratch = new FixedTransform();
    /**
     * Set to 0 in load(). drawOverlays draws the finish banner only when it is 0 and the intro
     * overlay only when it is not 3.
     */
    private int stage;

    private PhysicsWorld powerUps;

    private MessageBox finishBanner;
    private int lastInput;
    private boolean inputChanged;

    public int side;
    public BluetoothLink link;
    public boolean restartPending;
    public int rivalRiderIndex;
    public float baseSpeed;

    private RankLabelRenderer rankLabels;
    public MessageBox serverWaitMessage;
    public MessageBox clientWaitMessage;
    private long blinkTimer;

    private GameObject rivalExplosion;
    private boolean triggerPending;
    /**
     * Set by the finish key during the race. runFrame acts on it once the link reports itself
     * empty.
     */
    private boolean finishRequested = false;
    /**
     * Lets updateFinished send one last state packet after the finish. It is only set again by
     * load().
     */
    private boolean syncPending;

    /**
     * Holds the twelve ints of the player's world matrix, reused for every outgoing key-1 packet.
     */
    private int[] packetBuffer;

    /**
     * Does all its work in a single call. loadStage goes 0 to 1, and it is reset to 0 at the end
     * so the next call runs the setup again.
     */
    public final void load() {
        loadStage++;

        if (loadStage == 1) {
            syncPending = true;
            packetBuffer = new int[12];

            blinkTimer = 1000;
            rankLabels = new RankLabelRenderer();

            rivalExplosion = null;
            triggerPending = false;

            TextureModelCache.registerTexture("explo");
            TextureModelCache.registerModel("explo");
            rivalExplosion = TextureModelCache.acquireModelByName("explo");
            rivalExplosion.attach(TextureModelCache.getTextureByName("explo"));
            rivalExplosion.stopAnimation();

            // The server and client variants differ only in string id (65 or 64). drawWaitScreen
            // ticks the one that matches side.
            serverWaitMessage = new MessageBox(GameData.screenGraphics, GameData.strings, 65, 10, 10, GameData.screenWidth / 2, GameData.screenWidth, GameData.screenHeight);
            clientWaitMessage = new MessageBox(GameData.screenGraphics, GameData.strings, 64, 10, 10, GameData.screenWidth / 2, GameData.screenWidth, GameData.screenHeight);
            serverWaitMessage.enter(null);
            clientWaitMessage.enter(null);

            // Draws and flushes a wait frame before the Bluetooth link is started.
            drawWaitScreen();
            GameData.canvas.flushGraphics();

            // On a restart the phase is STAGE_MP_TRANSITION, so the existing link is reused and no
            // new setup packet is sent.
            if (phase != STAGE_MP_TRANSITION) {
                BluetoothLink.connecting = true;
                link = null;

                int[] data;
                // Side 0 acts as server and sends two ints, rider and planet. The client sends
                // only its rider and takes the planet from the server's packet in processEvents.
                if (side == 0) {
                    data = new int[2];
                    data[0] = GameData.selectedRider;
                    data[1] = GameData.currentPlanet;
                    link = new BluetoothServer();
                } else {
                    data = new int[1];
                    data[0] = GameData.selectedRider;
                    link = new BluetoothClient();
                }

                link.begin();
                if (link.state != null) {
                    link.state.clearOutgoing();
                    // The setup array goes out under key 4, which processEvents reads on the other
                    // device.
                    link.state.putIntArray(data, 4);
                    link.state.markDirty();
                }
                phase = STAGE_MP_WAITING;
            }

            if (link.state != null) {
                // Cleared on every load, including restarts, so runFrame waits for a fresh ready
                // signal from the peer before it enters STAGE_INTRO.
                link.state.peerReady = false;
            }

            stage = 0;
            GameConfig.detailLevel = GameData.detailLevel;

            Hud.loadImages();
            countdownLeft = 3000;
            goTimer = 0;

            // Index 0 holds the "go" image and indices 1 to 3 the matching digits, so drawOverlays
            // can index by the remaining whole second.
            countdownImages = new Image[4];
            try {
                countdownImages[0] = ImageUtil.loadEncryptedImage("/DorteNor/content/interface/countdown_go.png");
                countdownImages[1] = ImageUtil.loadEncryptedImage("/DorteNor/content/interface/countdown1.png");
                countdownImages[2] = ImageUtil.loadEncryptedImage("/DorteNor/content/interface/countdown2.png");
                countdownImages[3] = ImageUtil.loadEncryptedImage("/DorteNor/content/interface/countdown3.png");

                softPlayBitmap = ImageUtil.loadEncryptedImage("/DorteNor/content/interface/soft_play.png");
                // The displayed play icon is the soft_play bitmap rotated by 180 degrees.
                softPlayIcon = Image.createImage(softPlayBitmap, 0, 0, softPlayBitmap.getWidth(), softPlayBitmap.getHeight(), Sprite.TRANS_ROT180);

                ImageUtil.loadEncryptedImage("/DorteNor/content/interface/soft_pause.png");
            } catch (Exception e) {
            }

            active = true;
            loadStage = 0;
        }
    }

    /**
     * Also sets restartPending, so the next race starts only once the peer reports ready. Every
     * restart path calls this before switching screens.
     */
    public final void setPlayerSide(int side) {
        this.side = side;
        restartPending = true;
    }

    /**
     * runFrame calls this once per frame while running is false and the peer's setup data has
     * arrived. Each call advances loadStage by one stage, and stage 7 finally sets running.
     */
    private void stepLoad() {
        loadStage++;

        if (loadStage == 1) {
            LevelLoader.release();
        }
        if (loadStage == 2) {
            boolean loading = false;
            // Chooses the level file from the planet. Planet 0 and planet 1 both load "01.prt", 10
            // loads "10.prt", and any other planet n loads "0n.prt", for example 4 giving
            // "04.prt".
            if (GameData.currentPlanet == 0) {
                loading = LevelLoader.isLoading(GameData.musicPath + "01.prt", false);
            } else if (GameData.currentPlanet == 10) {
                loading = LevelLoader.isLoading(GameData.musicPath + "10.prt", false);
            } else {
                loading = LevelLoader.isLoading(GameData.musicPath + "0" + GameData.currentPlanet + ".prt", false);
            }

            // Repeat this step until the level has finished loading
            if (loading) {
                // Undoing the increment makes the next frame run stage 2 again, so the frame loop
                // keeps redrawing while the level loads.
                loadStage--;
            }
        }
        if (loadStage == 3) {
            LevelLoader.finish();
        }
        if (loadStage == 4) {
            riders = new PlayerShip[2];
            riders[0] = new PlayerShip();
            playerRider = riders[0];

            // The server places its own rider at lateral -200 and the rival at 200, and the client
            // does the reverse. Each device therefore puts the same physical player in the same
            // lane.
            if (side == 0) {
                playerRider.loadCar("rider_" + GameData.selectedRider + "_setup", false, 0, -200, 190, 302, GameData.selectedRider, true, false);
            } else {
                playerRider.loadCar("rider_" + GameData.selectedRider + "_setup", false, 0, 200, 190, 302, GameData.selectedRider, true, false);
            }

            riders[1] = new PlayerShip();
            rivalRider = riders[1];

            if (side == 0) {
                rivalRider.loadCar("rider_" + rivalRiderIndex + "_setup", false, 0, 200, 190, 302, GameData.selectedRider, true, true);
            } else {
                rivalRider.loadCar("rider_" + rivalRiderIndex + "_setup", false, 0, -200, 190, 302, GameData.selectedRider, true, true);
            }

            for (int i = 0; i < riders.length; i++) {
                // Each rider's rocket and laser sets get the full rider array and its own index,
                // so weapons can find the other rider.
                riders[i].rockets.setItems(riders, i);
                riders[i].lasers.setItems(riders, i);
                riders[i].update(0);

                if (i != 0) {
                    riders[i].updateLod(playerRider.progress, i);
                }
            }
        }
        if (loadStage == 5) {
            sceneCamera = CameraNode.createCamera(GameData.screenWidth, GameData.screenHeight);
            GameData.sceneTraverser.setCamera(sceneCamera);
            // The camera follows the player's model at a follow distance of -413, the same value
            // updateStart settles on when the intro ends.
            camera = new ChaseCamera(GameData.screenWidth, GameData.screenHeight, LevelLoader.track, -413, GameData.cameraHeight, playerRider.model, sceneCamera);

            camera.updateCamera(playerRider.progress, playerRider.xPos, ((Ship) playerRider).speed, 0, 0.0F, 0.0F, false);
            camera.setFieldOfView(500);
            camera.render(0);
            super.fieldOfView = 500;

            ChaseCamera.maxSpeed = playerRider.maxSpeed;
        }
        if (loadStage == 6) {
            powerUps = new PhysicsWorld();
            // All three ranges are set against the track's total length so the physics world can
            // wrap distances along the lap.
            powerUps.setAttractRange(1000, (int) LevelLoader.track.getTotalLength());
            powerUps.setSeparation(2000, (int) LevelLoader.track.getTotalLength());
            powerUps.setBounceMargin(400, (int) LevelLoader.track.getTotalLength());

            for (int i = 0; i < riders.length; i++) {
                powerUps.addBody(riders[i]);
            }
        }
        if (loadStage == 7) {
            if (GameData.musicEnabled) {
                GameData.soundPlayer.stop();

                // Odd planets play ingame.mid and even planets play ingame2.mid.
                if (GameData.currentPlanet % 2 == 1) {
                    GameData.musicPath = "/DorteNor/content/sound/ingame.mid";
                } else {
                    GameData.musicPath = "/DorteNor/content/sound/ingame2.mid";
                }

                GameData.soundPlayer.play(GameData.musicPath);
            }

            elapsedTime = 0;
            frameDelta = 0;
            // Both frame timestamps are reset here so the first race frame gets a delta near zero,
            // not the whole loading time.
            lastFrameTime = previousFrameTime = System.currentTimeMillis();

            link.state.clearOutgoing();
            // Tells the peer this side has finished loading. The peer's runFrame sees this through
            // isPeerReady and moves from waiting to STAGE_INTRO.
            link.state.setReady(true);
            link.state.markDirty();

            // Stores the unmodified top speed so the catch-up boost in updateRace can always
            // return to it.
            baseSpeed = playerRider.maxSpeed;
            running = true;
        }
    }

    /**
     * Releases models, images, riders and the level, and switches the music back to the menu
     * track. The Bluetooth link is ended only when no restart is under way, so a
     * STAGE_MP_TRANSITION keeps the connection alive for the next load().
     */
    public final void release() {
        BluetoothLink.connecting = false;
        loadStage = 0;
        GameData.loadingBarY = GameData.screenHeight >> 2;
        packetBuffer = null;

        if (rivalExplosion != null) {
            TextureModelCache.releaseModel("explo");
        }

        rivalExplosion = null;
        softPlayIcon = null;
        softPlayBitmap = null;
        finishBanner = null;

        if (powerUps != null) {
            powerUps.clear();
        }
        powerUps = null;
        serverWaitMessage = null;
        clientWaitMessage = null;

        rankLabels.dispose();
        rankLabels = null;
        Hud.releaseImages();

        if (riders != null) {
            for (int i = 0; i < riders.length; i++) {
                riders[i].release();
                riders[i] = null;
            }
        }

        riders = null;
        countdownImages = null;
        LevelLoader.release();

        if (GameData.musicEnabled) {
            GameData.soundPlayer.stop();
            GameData.musicPath = "/DorteNor/content/sound/menu.mid";
            GameData.soundPlayer.play(GameData.musicPath);
        }

        if (phase != STAGE_MP_TRANSITION) {
            if (link != null) {
                link.end();
            }
            link = null;
        }

        System.gc();
        active = false;
        running = false;
    }

    public final boolean isLoaded() {
        return active;
    }

    /**
     * Ranks every rider still below progress 1.0 after those already past it. place starts at one
     * plus the count of finished riders, and each pair of unfinished riders then adds one to the
     * rank of the one behind. For example, two unfinished riders at 0.4 and 0.6 both start at rank
     * 1, and rider 0 ends at rank 2. On a tie the later rider is the one pushed back. A rider
     * whose progress is exactly 1.0 is neither counted as finished nor re-ranked.
     */
    private void rankRiders() {
        short place = 1;

        for (int i = 0; i < riders.length; i++) {
            if (riders[i].progress > 1.0F) {
                place++;
            }
        }

        for (int i = 0; i < riders.length; i++) {
            if (riders[i].progress < 1.0F) {
                riders[i].rank = place;
            }
        }

        for (int i = 0; i < riders.length; i++) {
            if (riders[i].progress < 1.0F) {
                for (int j = i + 1; j < riders.length; j++) {
                    if (riders[j].progress < 1.0F) {
                        if (riders[i].progress < riders[j].progress) {
                            riders[i].rank++;
                        } else {
                            riders[j].rank++;
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads every value the peer has sent since the last call and then clears the table. Each
     * packet is therefore handled once, and key 1 or key 5 packets that arrive outside
     * STAGE_RACING are dropped.
     */
    public final void processEvents() {
        if (!link.isFinished()) {
            link.prepare();
            if (!link.state.values.isEmpty()) {
                Enumeration enumeration = link.state.values.keys();

                while (enumeration.hasMoreElements()) {
                    switch ((Byte) enumeration.nextElement()) {
                        case 1:
                            if (phase == STAGE_RACING) {
                                // Twelve ints of the rival's world matrix. Indices 4 to 11 are
                                // negated in place, and indices 3, 7 and 11 are then used as the
                                // rival's position.
                                int[] data = (int[]) link.state.values.get(new Byte((byte) 1));

                                data[4] = -data[4];
                                data[5] = -data[5];
                                data[6] = -data[6];
                                data[7] = -data[7];
                                data[8] = -data[8];
                                data[9] = -data[9];
                                data[10] = -data[10];
                                data[11] = -data[11];

                                scratch.setFromIntArray(data);
                                rivalRider.model.setTransform2(scratch);

                                rivalRider.position.x = data[3];
                                rivalRider.position.y = data[7];
                                rivalRider.position.z = data[11];
                            }
                            break;
                        case 4:
                            int[] setupData = (int[]) link.state.values.get(new Byte((byte) 4));

                            // Setup packet. The client also takes the planet from it, because only
                            // the server's packet carries index 1.
                            rivalRiderIndex = setupData[0];
                            if (side == 1) {
                                GameData.currentPlanet = setupData[1];
                            }

                            // Planets above 5 use rider indices from 6 upwards, so indices below 6
                            // are shifted. For example, rider 2 on planet 7 becomes rider 8. Since
                            // shifted values are at least 6, a second packet does not shift again.
                            if (GameData.currentPlanet > 5 && rivalRiderIndex < 6) {
                                rivalRiderIndex += 6;
                            }
                            if (GameData.currentPlanet > 5 && GameData.selectedRider < 6) {
                                GameData.selectedRider += 6;
                            }
                            break;
                        case 5:
                            if (phase == STAGE_RACING) {
                                // Rival state floats: progress, lateral position, hitbox position,
                                // speed and forward vector, followed by a power-up code, a
                                // boosting flag and an explosion flag.
                                float[] stateData = (float[]) link.state.values.get(new Byte((byte) 5));

                                rivalRider.prevProgress = stateData[0];
                                rivalRider.progress = stateData[1];
                                rivalRider.prevXPos = (int) stateData[2];
                                rivalRider.xPos = (int) stateData[3];
                                rivalRider.hitbox.shape.setX((int) stateData[4]);
                                rivalRider.hitbox.shape.setY((int) stateData[5]);
                                rivalRider.hitbox.shape.setZ((int) stateData[6]);
                                ((Ship) rivalRider).speed = stateData[7];
                                rivalRider.forward.x = (int) stateData[8];
                                rivalRider.forward.y = (int) stateData[9];
                                rivalRider.forward.z = (int) stateData[10];

                                // Replays the rival's power-up using the same codes that
                                // updateRace sets: 1 rocket, 2 mine, 3 laser, 4 boost.
                                switch ((int) stateData[11]) {
                                    case 1:
                                        powerUps.fireRocket(rivalRider, 0);
                                        break;
                                    case 2:
                                        powerUps.dropMine(rivalRider, 1);
                                        break;
                                    case 3:
                                        powerUps.fireLaser(rivalRider, 0);
                                        break;
                                    case 4:
                                        powerUps.useBoost(rivalRider, true);
                                }

                                rivalRider.remoteBoosting = stateData[12] == 1.0F;
                                // Stored here and acted on in updateRace, which starts the rival
                                // explosion animation.
                                triggerPending = stateData[13] == 1.0F;

                                if (rivalRider.remoteBoosting && ((Ship) rivalRider).trail != null) {
                                    ((Ship) rivalRider).trail.moveWithVelocity(rivalRider.position, rivalRider.model.getRotX(), rivalRider.model.getRotY(), rivalRider.model.getRotZ());
                                }
                            }
                    }
                }
            }
            link.state.values.clear();
        }
    }

    /**
     * Main per-frame entry. The order matters. Incoming packets are applied before any decision is
     * made, pending restarts and disconnects return early before simulation, and drawing happens
     * after the update so the overlays reflect this frame's phase.
     */
    public final void runFrame(int keys) {
        inputChanged = false;
        if (lastInput != keys) {
            inputChanged = true;
        }

        previousFrameTime = lastFrameTime;
        lastFrameTime = System.currentTimeMillis();
        frameDelta = lastFrameTime - previousFrameTime;
        // Cooldown is reduced once here. On the waiting path it is reduced again below, so it runs
        // out twice as fast there.
        cooldown -= frameDelta;

        processEvents();

        // Waiting for an empty link means the restart request is not queued behind a packet that
        // has not yet gone out.
        if (finishRequested && link.isEmpty()) {
            finishRequested = false;
            phase = STAGE_MP_TRANSITION;

            link.state.clearOutgoing();
            link.state.requestRestart();
            link.state.markDirty();

            link.prepare();
            setPlayerSide(side);
            GameData.screenManager.setScreen(GameData.screens[6]);
            return;
        }

        if (!running) {
            // A finished link before the race has started shows string 60 and returns to
            // screens[2].
            if (link.isFinished()) {
                GameData.drawMessage(GameData.strings.getString(60));
                GameData.screenManager.setScreen(GameData.screens[2]);
                return;
            }

            // Loading begins only after the peer's setup packet has arrived, because stepLoad
            // needs rivalRiderIndex and, on the client, the server's planet.
            if (link.hasSetupData()) {
                stepLoad();
                return;
            }

            drawWaitScreen();
            GameData.screenGraphics.drawImage(softPlayIcon, 5, GameData.screenHeight - 5, Graphics.BOTTOM | Graphics.LEFT);

            if ((keys & 0x4000) != 0 && cooldown < 0) {
                cooldown = 200;
                GameData.screenManager.setScreen(GameData.screens[2]);
            }

            cooldown -= frameDelta;
            return;
        }

        // Once past the waiting phase, a link that drops its ready state ends the race with the
        // disconnect message.
        if (phase != STAGE_MP_WAITING && !link.ready) {
            GameData.drawMessage(GameData.strings.getString(60));
            GameData.screenManager.setScreen(GameData.screens[2]);
            return;
        }

        // restartPending is set by setPlayerSide, so both the first race and every restart start
        // their intro only once the peer is ready.
        if (link.isPeerReady() && restartPending) {
            restartPending = false;
            phase = STAGE_INTRO;
        }

        // A restart requested by the peer is honoured at once: the phase marks the transition so
        // release() keeps the link, and then the screen is switched.
        if (link.isRestartRequested()) {
            phase = STAGE_MP_TRANSITION;
            link.state.restartRequested = false;
            setPlayerSide(side);
            GameData.screenManager.setScreen(GameData.screens[6]);
            return;
        }

        // Cleared each frame so the vibration check below fires only for an explosion flagged
        // during this frame's update.
        playerRider.exploding = false;
        GameConfig.dangerWarning = false;
        elapsedTime += frameDelta;

        // Simulation and camera advance only while GameConfig.sfxEnabled is set. Otherwise the
        // frame is only redrawn.
        if (GameConfig.sfxEnabled) {
            if (phase != STAGE_MP_WAITING) {
                playerRider.update(frameDelta);
                LevelLoader.update(frameDelta);
            }

            switch (phase) {
                case STAGE_INTRO:
                    updateStart(keys);
                    break;
                case STAGE_COUNTDOWN:
                    updateGoTimer(keys);
                    break;
                case STAGE_RACING:
                    updateRace(keys);
                    break;
                case STAGE_FINISHED:
                    if (updateFinished(keys)) {
                        return;
                    }
            }

            // Field of view targets are 500 normally, 768 while boosting and 1200 at full boost,
            // with full boost taking precedence.
            int targetFieldOfView = 500;
            if (playerRider.boosting) {
                targetFieldOfView = 768;
            }
            if (playerRider.boostFull) {
                targetFieldOfView = 1200;
            }

            if (super.fieldOfView < targetFieldOfView) {
                // Eases 0.3 units per millisecond towards the target and clamps at it. For
                // example, a 50 ms frame moves 15 units, so going from 500 to 768 takes 18 such
                // frames.
                super.fieldOfView += (int) ((float) frameDelta * 0.3F);
                if (super.fieldOfView > targetFieldOfView) {
                    super.fieldOfView = targetFieldOfView;
                }
                camera.setFieldOfView(super.fieldOfView);
            }
            if (super.fieldOfView > targetFieldOfView) {
                super.fieldOfView -= (int) ((float) frameDelta * 0.3F);
                if (super.fieldOfView < targetFieldOfView) {
                    super.fieldOfView = targetFieldOfView;
                }
                camera.setFieldOfView(super.fieldOfView);
            }

            camera.render(frameDelta);
        }

        GameData.screenGraphics.setColor(0);
        GameData.screenGraphics.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);

        if (phase != STAGE_MP_WAITING) {
            drawScene();
        }

        drawOverlays();

        // The exit key leaves the race for screens[2] without sending a restart request.
        if ((keys & 0x4000) != 0 && cooldown < 0) {
            cooldown = 200;
            GameData.screenManager.setScreen(GameData.screens[2]);
            return;
        }

        if (playerRider.exploding && GameData.sfxEnabled) {
            GameConfig.display.vibrate(100);
        }

        // Early returns above skip this, so a key change seen on such a frame is reported as
        // changed again next frame.
        lastInput = keys;
    }

    /**
     * Sweeps the camera in from ahead of and beside the player over 3000 ms. fraction goes from 1
     * to 0 with the time left. The lateral offset is half the track's mainScale times fraction,
     * and the follow distance is -413 + 1239 × fraction. For example, at fraction 1 it is 826, at
     * 0.5 it is 206, and at 0 it is -413.
     */
    private void updateStart(int input) {
        if (countdownLeft < 0L) {
            phase = STAGE_COUNTDOWN;
            camera.setFollowDistance(-413);
            goTimer = 4000L;
            camera.updateCamera(playerRider.progress, playerRider.xPos, ((Ship) playerRider).speed, 0, 0.0F, 0.0F, true);
            // The rival becomes a ghost from the countdown onwards.
            rivalRider.ghost = true;
            return;
        }

        float fraction = (float) countdownLeft / 3000.0F;
        int lateral = (int) ((float) playerRider.xPos + fraction * (float) (LevelLoader.track.mainScale >> 1));
        camera.setFollowDistance((int) (-413.0F - fraction * -1239.0F));
        camera.updateCamera(playerRider.progress, lateral, ((Ship) playerRider).speed, 0, 0.0F, 0.0F, true);
        countdownLeft -= frameDelta;

        rivalRider.update(0);
    }

    private void updateGoTimer(int input) {
        goTimer -= frameDelta;

        // Racing starts after all four 1000 ms images have been shown. Ranks are computed first so
        // the HUD has a valid rank on its first race frame.
        if (goTimer < 0L) {
            rankRiders();
            phase = STAGE_RACING;
        }
    }

    /**
     * Applies the player's input, steps the rival and the physics world, detects the finish,
     * applies the catch-up speed rule, and sends this device's state whenever the link is empty.
     */
    private void updateRace(int input) {
        if ((input & 0x8000) != 0 && cooldown < 0L) {
            cooldown = 200L;
            finishRequested = true;
        }

        int powerUp = 0;
        // One power-up per press in a fixed priority: rockets, then mines, then lasers, then
        // boost. The chosen code is sent to the peer below.
        if (((input & 0x100) != 0 || (input & 0x800000) != 0) && cooldown < 0) {
            cooldown = 200;

            if (playerRider.hasRockets) {
                powerUps.fireRocket(playerRider, 0);
                powerUp = 1;
            } else if (playerRider.hasMines) {
                powerUps.dropMine(playerRider, 0);
                powerUp = 2;
            } else if (playerRider.hasLasers) {
                powerUps.fireLaser(playerRider, 0);
                powerUp = 3;
            } else if (playerRider.hasBoost) {
                powerUps.useBoost(playerRider, true);
                powerUp = 4;
            }
        }

        if ((input & 0x400000) != 0 || (input & GameData.downKey) != 0) {
            playerRider.brake(frameDelta);
        } else {
            playerRider.accelerate(frameDelta);
        }
        if ((input & 0x20) != 0) {
            playerRider.steerLeft(frameDelta, inputChanged);
        }
        if ((input & 4) != 0) {
            playerRider.steerRight(frameDelta, inputChanged);
        }

        // Only the rival is updated here, starting at index 1, because runFrame already updated
        // the player this frame.
        for (int i = 1; i < riders.length; i++) {
            riders[i].update(frameDelta);
            riders[i].updateLod(playerRider.progress, i);
        }

        powerUps.update(frameDelta);

        // Collision flags are cleared after the physics update has used them, so each frame starts
        // without any.
        for (int i = 0; i < riders.length; i++) {
            riders[i].collided = false;
        }

        camera.updateCamera(playerRider.progress, playerRider.xPos, ((Ship) playerRider).speed, 0, 0.0F, 0.0F, false);
        rankRiders();

        // The cast truncates progress, so the finish fires once progress reaches a whole lap. The
        // player's own finish is checked first and shows string 58; the rival's shows string 57.
        if ((int) riders[0].progress >= 1.0F) {
            phase = STAGE_FINISHED;
            finishBanner = new MessageBox(GameData.screenGraphics, GameData.strings, 58, 20, 20, 20, GameData.screenWidth, GameData.screenHeight);
            finishBanner.enter(null);
        } else if ((int) riders[1].progress >= 1.0F) {
            phase = STAGE_FINISHED;
            finishBanner = new MessageBox(GameData.screenGraphics, GameData.strings, 57, 20, 20, 20, GameData.screenWidth, GameData.screenHeight);
            finishBanner.enter(null);
        }

        // Catch-up with a gap band. When the rival leads by more than 0.05, the player's top speed
        // rises 5%, for example from 100 to 105, with an acceleration of 5.25. It returns to
        // baseSpeed only once the lead is below 0.01, and in between the last setting stays.
        if (rivalRider.progress - playerRider.progress > 0.05) {
            playerRider.maxSpeed = baseSpeed * 1.05F;
            ((Ship) playerRider).accelRate = playerRider.maxSpeed / 20.0F;
        } else if (rivalRider.progress - playerRider.progress < 0.01) {
            playerRider.maxSpeed = baseSpeed;
            ((Ship) playerRider).accelRate = playerRider.maxSpeed / 20.0F;
        }

        if (triggerPending) {
            triggerPending = false;
            if (!rivalExplosion.isAnimating()) {
                rivalExplosion.startAnimation((byte) 1);
            }
        }

        // Sends only when the link reports itself empty, so a slow link skips frames and does not
        // queue state.
        if (link.isEmpty()) {
            link.state.clearOutgoing();

            // Negate the second and third rows of the transform before sending
            playerRider.model.getWorldMatrix(packetBuffer);
            packetBuffer[4] = -packetBuffer[4];
            packetBuffer[5] = -packetBuffer[5];
            packetBuffer[6] = -packetBuffer[6];
            packetBuffer[7] = -packetBuffer[7];
            packetBuffer[8] = -packetBuffer[8];
            packetBuffer[9] = -packetBuffer[9];
            packetBuffer[10] = -packetBuffer[10];
            packetBuffer[11] = -packetBuffer[11];

            link.state.putIntArray(packetBuffer, 1);
            link.state.setTransformData(playerRider.prevProgress, playerRider.progress, playerRider.prevXPos, playerRider.xPos, playerRider.hitbox.shape.position, ((Ship) playerRider).speed, playerRider.forward, powerUp, playerRider.boosting, playerRider.explosion.isAnimating());

            link.state.markDirty();
            link.prepare();
        }
    }

    /**
     * Brakes the player to a stop and waits for a restart key. It returns true only when it has
     * switched screens, so runFrame stops at once.
     */
    private boolean updateFinished(int input) {
        playerRider.boosting = false;
        playerRider.brake(frameDelta);

        if ((input & 0x2000) != 0 || (input & 0x100) != 0) {
            if (cooldown < 0L) {
                cooldown = 200L;
                phase = STAGE_MP_TRANSITION;

                link.state.clearOutgoing();
                link.state.requestRestart();
                link.state.markDirty();

                link.prepare();
                setPlayerSide(side);
                GameData.screenManager.setScreen(GameData.screens[6]);
                return true;
            }
        }

        // Sends one final transform and state with no power-up, so the peer gets the finishing
        // position even if the last race packet was skipped.
        if (link.isEmpty() && syncPending) {
            syncPending = false;
            link.state.clearOutgoing();
            playerRider.model.getWorldMatrix(packetBuffer);
            packetBuffer[4] = -packetBuffer[4];
            packetBuffer[5] = -packetBuffer[5];
            packetBuffer[6] = -packetBuffer[6];
            packetBuffer[7] = -packetBuffer[7];
            packetBuffer[8] = -packetBuffer[8];
            packetBuffer[9] = -packetBuffer[9];
            packetBuffer[10] = -packetBuffer[10];
            packetBuffer[11] = -packetBuffer[11];
            link.state.putIntArray(packetBuffer, 1);
            link.state.setTransformData(playerRider.prevProgress, playerRider.progress, playerRider.prevXPos, playerRider.xPos, playerRider.hitbox.shape.position, ((Ship) playerRider).speed, playerRider.forward, 0, playerRider.boosting, playerRider.explosion.isAnimating());
            link.state.markDirty();
            link.prepare();
        }

        return false;
    }

    /**
     * The render target is released on both the normal and the exception path, so a failed frame
     * still leaves the graphics unbound.
     */
    private void drawScene() {
        try {
            GameData.renderer.bindTarget(GameData.screenGraphics);
            LevelLoader.render(GameData.sceneTraverser, playerRider.segmentIndex);

            if (GameConfig.renderLevel > 3) {
                int i;
                if (powerUps.mines != null) {
                    for (i = 0; i < powerUps.mines.length; i++) {
                        if (powerUps.mines[i] != null && powerUps.mines[i].isAlive()) {
                            powerUps.mines[i].submit(GameData.sceneTraverser);
                        }
                    }
                }

                if (GameConfig.musicEnabled) {
                    playerRider.render();
                } else {
                    playerRider.render();
                }

                if (GameConfig.musicEnabled) {
                    rivalRider.render();
                } else {
                    rivalRider.render();
                }

                if (rivalExplosion != null && rivalExplosion.isAnimating()) {
                    // Taking the camera's world transform before translating to the rival makes
                    // the explosion face the camera.
                    rivalExplosion.setTransform2(GameData.sceneTraverser.activeCamera.worldTransform);
                    rivalExplosion.setTranslation(rivalRider.position);
                    rivalExplosion.tick(System.currentTimeMillis());
                    GameData.sceneTraverser.attachNode(rivalExplosion);
                }
            }

            GameData.sceneTraverser.update(System.currentTimeMillis());
            GameData.renderer.releaseTarget(GameData.screenGraphics);

        } catch (Exception e) {
            e.printStackTrace();
            GameData.renderer.releaseTarget(GameData.screenGraphics);
        }
    }

    /**
     * Clears the screen, ticks the side's wait message and draws three loading slots. One slot is
     * highlighted per third of the 1000 ms blink cycle.
     */
    private void drawWaitScreen() {
        GameData.screenGraphics.setColor(0);
        GameData.screenGraphics.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);

        blinkTimer -= frameDelta;
        if (blinkTimer < 0L) {
            blinkTimer = 1000L;
        }

        TextRenderer.setFont(0);
        if (side == 1) {
            clientWaitMessage.tick();
        } else {
            serverWaitMessage.tick();
        }

        GameData.screenGraphics.setColor(0);
        int i;
        for (i = 0; i < 3; i++) {
            // Slots sit from a third of the screen width, each a ninth wide. For example, at width
            // 180 they start at x 64, 84 and 104 and are 16 pixels wide.
            GameData.screenGraphics.fillRect(GameData.screenWidth / 3 + 4 + (GameData.screenWidth / 9) * i, GameData.loadingBarY - 2, GameData.screenWidth / 9 - 4, 4);
        }

        GameData.screenGraphics.setColor(849099);
        i = 2;

        // Above 666 ms the first slot is highlighted, above 333 ms the second, and otherwise the
        // third.
        if (blinkTimer > 666L) {
            i = 0;
        } else if (blinkTimer > 333L) {
            i = 1;
        }

        GameData.screenGraphics.fillRect(GameData.screenWidth / 3 + 5 + (GameData.screenWidth / 9) * i, GameData.loadingBarY - 1, GameData.screenWidth / 9 - 5, 3);

        // Shows any error the link has recorded, so connection failures are visible while waiting.
        if (link != null && link.lastError != null) {
            TextRenderer.drawText(link.lastError, 0, GameData.screenHeight - 20);
        }
    }

    /**
     * Draws the overlay for the current phase on top of the 3D scene. The wait screen is drawn
     * here too during STAGE_MP_WAITING, since drawScene is skipped in that phase.
     */
    private void drawOverlays() {
        if (phase == STAGE_INTRO) {
            // The intro overlay fills in as countdownLeft falls: 0 at 3000 ms and 1 at zero.
            Hud.drawIntro(1.0F - (float) countdownLeft / 3000.0F);
        }

        if (phase == STAGE_COUNTDOWN) {
            // Each digit image is centred and shown for 1000 ms. The "go" image covers the last
            // second before racing begins.
            if (goTimer > 3000L) {
                GameData.screenGraphics.drawImage(countdownImages[3], (GameData.screenWidth >> 1) - (countdownImages[3].getWidth() >> 1), (GameData.screenHeight >> 1) - (countdownImages[3].getHeight() >> 1), 0);
            } else if (goTimer > 2000L) {
                GameData.screenGraphics.drawImage(countdownImages[2], (GameData.screenWidth >> 1) - (countdownImages[2].getWidth() >> 1), (GameData.screenHeight >> 1) - (countdownImages[2].getHeight() >> 1), 0);
            } else if (goTimer > 1000L) {
                GameData.screenGraphics.drawImage(countdownImages[1], (GameData.screenWidth >> 1) - (countdownImages[1].getWidth() >> 1), (GameData.screenHeight >> 1) - (countdownImages[1].getHeight() >> 1), 0);
            } else if (goTimer > 0L) {
                GameData.screenGraphics.drawImage(countdownImages[0], (GameData.screenWidth >> 1) - (countdownImages[0].getWidth() >> 1), (GameData.screenHeight >> 1) - (countdownImages[0].getHeight() >> 1), 0);
            }

            Hud.drawIntro(1.0F);
        }

        if (phase == STAGE_RACING) {
            // The lap shown is the whole part of progress plus one, clamped so a negative start
            // still shows lap 1.
            Hud.drawHud(((Ship) playerRider).speed, playerRider.maxSpeed, ((Ship) playerRider).lives, playerRider.maxLife, riders[0].rank, riders.length, Math.max((int) riders[0].progress, 0) + 1, 1, playerRider, frameDelta, -1);
            Hud.drawPositionBar(riders, false, false, frameDelta);
            rankLabels.drawRival(rivalRider, playerRider, sceneCamera);
        }

        GameData.screenGraphics.setColor(16711680);
        // The finish overlay appears only once the braking player has fully stopped.
        if (phase == STAGE_FINISHED && ((Ship) playerRider).speed <= 0.0F) {
            if (stage != 3) {
                Hud.drawIntro(1.0F);
            }

            if (stage == 0) {
                finishBanner.tick();
                if (softPlayBitmap != null) {
                    AnchoredGraphics.drawImageAligned(softPlayBitmap, ImageUtil.scaleXOf(5), 5, 11182080);
                }
            }
        }

        if (phase == STAGE_MP_WAITING) {
            drawWaitScreen();
        }
    }

    /**
     * Stops the sound player. resume() restarts it.
     */
    public final void pause() {
        GameData.soundPlayer.stop();
    }

    public final void resume() {
        GameData.soundPlayer.resume();
    }
}

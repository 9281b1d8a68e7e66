/*
 * Runs the planet selection menu. load builds a 3D scene of eleven planet models, two rim models
 * and a skybox, then runFrame reads key bits each frame, steps a small phase machine and draws the
 * scene, the corner frame and two scrolling banners, and release frees it all again. Phase 0 picks
 * the league held in GameData.league. Phase 2 swaps the lower banner to a planet name and then
 * becomes phase 1, where planets 1-5 or 6-10 are browsed, and phase 3 swaps back to the league
 * banner and returns to phase 0. Once both banners have scrolled out, a BarTransition plays and
 * GameData.screens[nextScreen] becomes the active screen; load must run before runFrame or
 * release.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class PlanetSelectScreen extends BaseScreen
{
    /**
     * Static copy of GameData.championshipInProgress taken in load. When set, league and planet
     * browsing are skipped, the rim and frame are shown for the stored planet, and confirm leads
     * to screens[0].
     */
    private static boolean championshipInProgress;
    private Image softPlayIcon;
    /**
     * Drawn unrotated; softPlayIcon is a copy of it rotated 180 degrees, built in load.
     */
    private Image softPlaySource;
    private String[] menuLabels;
    private boolean paused = false;
    private boolean ready = false;
    /**
     * Milliseconds left before another key is accepted: runFrame subtracts each frame's elapsed
     * time, and each accepted key sets it to 200, so keys act only while it is negative.
     */
    private int cooldown;
    private long lastTime;
    private long prevTime;
    /**
     * Milliseconds between the two latest runFrame calls; it drives both cooldown and orbitAngle.
     */
    private long frameDelta;
    private ScrollingBanner upperLabel;
    private ScrollingBanner selectorLabel;
    private CameraNode viewport;
    private LookAtCamera camera;
    /**
     * Extra pixel gap pushing the four frame corners away from the planet; renderOverlay
     * multiplies it by 4 per frame while the lower banner is moving and divides it by 4 once the
     * banner is fully shown.
     */
    private int pulse;
    /**
     * Camera blend factor from 0 to 1, reset to 0 on every league or planet change and raised by
     * 0.04 per frame in updateCamera; input in phase 0 waits until it reaches 0.99.
     */
    private float transition = 0.0F;
    private GameObject[] planetModels;
    private NodeGroup[] planetNodes;
    private GameObject skyboxModel;
    private TextureSet[] skyTextures;
    private TextureSet[] skyboxTextures;
    private TextureSet itemTextures;
    private GameObject innerRimModel;
    private GameObject outerRimModel;
    private Image frameTopLeft;
    private Image frameBottomLeft;
    private Image frameTopRight;
    private Image frameBottomRight;
    /**
     * 1-5 in league 0 and 6-10 in league 1; model 0 is in the scene but is never selected. Names
     * come from menuLabels[planetIndex - 1].
     */
    private byte planetIndex;
    /**
     * 0 league choice, 1 planet choice, 2 swapping to a planet banner, 3 swapping back to the
     * league banner.
     */
    private byte phase;
    private boolean leagueLocked;
    /**
     * Height returned by drawWrappedText for string 38 in load; renderOverlay sizes the box behind
     * that text from it.
     */
    private int lockedTextHeight;
    private BarTransition overlay;
    /**
     * Buffer reused each frame for the selected planet's point, passed into and returned by
     * toWorld.
     */
    private Vector3D planetScreenPoint;
    /**
     * Rotation shared by the camera orbit and both rims, advanced by time and wrapped by
     * subtracting 4096.
     */
    private int orbitAngle = 0;
    /**
     * Index into GameData.screens taken once the exit transition opens: 0 after a championship
     * confirm, 2 after backing out of phase 0, 4 after selectPlanet.
     */
    private int nextScreen;

    public final void load()
    {
        ready = false;
        planetIndex = 1;
        pulse = 0;
        phase = 0;
        planetScreenPoint = new Vector3D();

        championshipInProgress = GameData.championshipInProgress;

        try
        {
            menuLabels = new String[11];
            menuLabels[0] = GameData.strings.getString(23);
            menuLabels[1] = GameData.strings.getString(24);
            menuLabels[2] = GameData.strings.getString(25);
            menuLabels[3] = GameData.strings.getString(26);
            menuLabels[4] = GameData.strings.getString(27);
            menuLabels[5] = GameData.strings.getString(28);
            menuLabels[6] = GameData.strings.getString(29);
            menuLabels[7] = GameData.strings.getString(30);
            menuLabels[8] = GameData.strings.getString(31);
            menuLabels[9] = GameData.strings.getString(32);

            if (championshipInProgress)
            {
                // A stored planet above 5 belongs to the outer league, e.g. 7 gives league 1 and
                // the string 22 banner, while 3 gives league 0 and string 21.
                planetIndex = (byte)GameData.currentPlanet;

                if (planetIndex > 5)
                {
                    selectorLabel =
                        new ScrollingBanner(GameData.strings.getString(22),
                                            GameData.screenGraphics, false);
                    GameData.league = 1;
                }
                else
                {
                    selectorLabel =
                        new ScrollingBanner(GameData.strings.getString(21),
                                            GameData.screenGraphics, false);
                    GameData.league = 0;
                }
            }
            else
            {
                planetIndex = 1;
                GameData.league = 0;
                selectorLabel =
                    new ScrollingBanner(GameData.strings.getString(21),
                                        GameData.screenGraphics, false);
            }

            selectorLabel.prepare();
            overlay = new BarTransition(GameData.screenWidth, GameData.screenHeight);
            frameTopLeft =
                ImageUtil.loadEncryptedImage(
                    "/DorteNor/content/interface/menu/planet_frame_part1.png");
            frameBottomLeft =
                ImageUtil.loadEncryptedImage(
                    "/DorteNor/content/interface/menu/planet_frame_part3.png");
            this.frameTopRight =
                ImageUtil.loadEncryptedImage(
                    "/DorteNor/content/interface/menu/planet_frame_part2.png");
            frameBottomRight =
                ImageUtil.loadEncryptedImage(
                    "/DorteNor/content/interface/menu/planet_frame_part4.png");

            // First match wins: a championship in progress shows that planet's name, then time
            // trial, gameType 2, championship mode, and otherwise string 17.
            if (championshipInProgress)
            {
                upperLabel =
                    new ScrollingBanner(menuLabels[planetIndex - 1],
                                        GameData.screenGraphics, true);
            }
            else if (GameData.timeTrial)
            {
                upperLabel =
                    new ScrollingBanner(GameData.strings.getString(56),
                                        GameData.screenGraphics, true);
            }
            else if (GameData.gameType == 2)
            {
                upperLabel =
                    new ScrollingBanner("BLUETOOTH", GameData.screenGraphics,
                                        true);
            }
            else if (GameData.championship)
            {
                upperLabel =
                    new ScrollingBanner(GameData.strings.getString(18),
                                        GameData.screenGraphics, true);
            }
            else
            {
                upperLabel =
                    new ScrollingBanner(GameData.strings.getString(17),
                                        GameData.screenGraphics, true);
            }

            upperLabel.prepare();

            // On screens shorter than 160 the upper banner starts leaving at once, which is why
            // every later hideText call on it is skipped for those screens and why it already
            // counts as hidden in the exit check.
            if (GameData.screenHeight < 160)
            {
                upperLabel.startExit();
            }

            itemTextures =
                TextureSet.fromString(
                    "/DorteNor/content/textures/JSR/items");
            skyTextures = new TextureSet[1];
            skyTextures[0] =
                    TextureSet.fromString(
                        "/DorteNor/content/textures/JSR/sky");
            planetModels = new GameObject[11];
            planetNodes = new NodeGroup[11];
            // Model 0 is built apart from the loop and is never positioned below, so it stays at
            // its node's origin.
            planetModels[0] =
                GameObject.createNamed(
                    "/DorteNor/content/3d/JSR/planets/0", 1000);
            planetModels[0].attach(itemTextures);
            planetModels[0].tick(System.currentTimeMillis());
            planetNodes[0] = new NodeGroup();
            planetNodes[0].addChild(planetModels[0]);

            for (int i = 1; i < 11; ++i)
            {
                planetModels[i] =
                    GameObject.createNamed(
                        "/DorteNor/content/3d/JSR/planets/" + i, 1000);
                planetModels[i].attach(itemTextures);
                planetModels[i].tick(System.currentTimeMillis());
                planetNodes[i] = new NodeGroup();
                planetNodes[i].addChild(planetModels[i]);
            }

            innerRimModel =
                GameObject.createNamed(
                    "/DorteNor/content/3d/JSR/planets/innerrimjob",
                    2000);
            outerRimModel =
                GameObject.createNamed(
                    "/DorteNor/content/3d/JSR/planets/outerrimjob",
                    2000);
            innerRimModel.attach(itemTextures);
            outerRimModel.attach(itemTextures);
            skyboxModel = null;
            skyboxTextures = new TextureSet[1];
            skyboxTextures[0] =
                    TextureSet.fromString(
                        "/DorteNor/content/textures/JSR/sky");
            skyboxModel =
                GameObject.createFromResource(
                    "/DorteNor/content/3d/JSR/planets/skybox");
            skyboxModel.attach(skyboxTextures[0]);

            // Inner planets sit at x = 200 + i * 105 on nodes turned i * 1024 (planet 2: x 410,
            // turn 2048); outer ones at x = 880 + (i - 5) * 170 on nodes turned i * 819 + 409
            // (planet 6: x 1050, turn 5323; planet 10: x 1730).
            for (int i = 1; i < 11; ++i)
            {
                if (i <= 5)
                {
                    if (i == 4)
                    {
                        // Node 4 becomes a child of node 3, so it takes node 3's rotation and sits
                        // 515 out from it, with the model lifted 100 on z.
                        planetNodes[3].addChild(planetNodes[4]);
                        planetNodes[4].setPosition(515, 0, 0);
                        planetModels[4].setPosition(0, 0, 100);
                    }
                    else if (i == 5)
                    {
                        // Planet 5 uses i - 1, giving x 620 and turn 4096, the slots the general
                        // formula would have given planet 4.
                        planetModels[i].setPosition(200 + (i - 1) * 105, 0, 0);
                        planetNodes[i].setRotation(0, (i - 1) * 1024, 0);
                    }
                    else
                    {
                        planetModels[i].setPosition(200 + i * 105, 0, 0);
                        planetNodes[i].setRotation(0, i * 1024, 0);
                    }
                }
                else
                {
                    planetModels[i].setPosition(880 + (i - 5) * 170, 0, 0);
                    planetNodes[i].setRotation(0, i * 819 + 409, 0);
                }
            }

            for (int i = 1; i < 11; ++i)
            {
                // Transforms are refreshed once here because the positions never change
                // afterwards; node 0 is left as built.
                planetNodes[i].updateTransforms(true);
            }

            menuLabels = new String[11];
            menuLabels[0] = GameData.strings.getString(23);
            menuLabels[1] = GameData.strings.getString(24);
            menuLabels[2] = GameData.strings.getString(25);
            menuLabels[3] = GameData.strings.getString(26);
            menuLabels[4] = GameData.strings.getString(27);
            menuLabels[5] = GameData.strings.getString(28);
            menuLabels[6] = GameData.strings.getString(29);
            menuLabels[7] = GameData.strings.getString(30);
            menuLabels[8] = GameData.strings.getString(31);
            menuLabels[9] = GameData.strings.getString(32);

            softPlaySource =
                    ImageUtil.loadEncryptedImage(
                        "/DorteNor/content/interface/soft_play.png");
            // Sprite.TRANS_ROT180 makes a half-turned copy of the soft key image, used for the
            // second hint in renderHints.
            softPlayIcon =
                Image.createImage(softPlaySource, 0, 0,
                                  softPlaySource.getWidth(),
                                  softPlaySource.getHeight(), Sprite.TRANS_ROT180);
            viewport = CameraNode.createCamera(GameData.screenWidth, GameData.screenHeight);
            GameData.sceneTraverser.setCamera(viewport);
            // The start position set here is replaced on every frame by updateCamera; only the
            // target at (0, -150, 0) persists.
            camera =
                new LookAtCamera(10, 32767, 800, GameData.screenWidth, GameData.screenHeight,
                            viewport);
            camera.setPosition(400, 400, 400);
            camera.setTarget(0, -150, 0);
            camera.update(0L);
            TextRenderer.setFont(0);
            lockedTextHeight = 0;
            // Drawn once at load only to keep its returned height; font 0 must be set first
            // because its spacing is passed in.
            lockedTextHeight =
                AnchoredGraphics.drawWrappedText(GameData.strings.getString(38),
                                                 0, 0,
                                                 ImageUtil.scaleXOf(20), 0,
                                                 TextRenderer.getFontSpacing(0),
                                                 0, false, 16774758);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        cooldown = 0;
        // Both timestamps start equal so the first frame's delta covers only the time since load.
        lastTime = prevTime = System.currentTimeMillis();
        ready = true;
        leagueLocked = false;
    }

    public final void resume()
    {
        paused = false;
        GameData.soundPlayer.resume();
    }

    /**
     * Expects load to have run, since planetModels and planetNodes are indexed without checking
     * the arrays. ready is cleared first so runFrame draws nothing once teardown begins.
     */
    public final void release()
    {
        ready = false;
        planetScreenPoint = null;

        if (skyboxModel != null)
        {
            skyboxModel.release();
        }

        skyboxModel = null;
        skyboxModel = null;

        for (int i = 0; i < 11; ++i)
        {
            if (planetModels[i] != null)
            {
                planetModels[i].release();
            }

            planetModels[i] = null;
            planetNodes[i] = null;
        }

        if (innerRimModel != null)
        {
            innerRimModel.release();
        }

        if (outerRimModel != null)
        {
            outerRimModel.release();
        }

        innerRimModel = null;
        outerRimModel = null;

        if (skyTextures != null)
        {
            for (int i = 0; i < skyTextures.length; ++i)
            {
                skyTextures[i].release();
                skyTextures[i] = null;
            }
        }

        skyTextures = null;

        if (skyboxTextures != null)
        {
            for (int i = 0; i < skyboxTextures.length; ++i)
            {
                skyboxTextures[i].release();
                skyboxTextures[i] = null;
            }
        }

        skyboxTextures = null;

        if (itemTextures != null)
        {
            itemTextures.release();
        }

        itemTextures = null;
        frameTopLeft = null;
        frameBottomLeft = null;
        frameTopRight = null;
        frameBottomRight = null;
        camera = null;

        if (upperLabel != null)
        {
            upperLabel.dispose();
        }

        upperLabel = null;

        if (selectorLabel != null)
        {
            selectorLabel.dispose();
        }

        selectorLabel = null;
        softPlayIcon = null;
        softPlaySource = null;
        menuLabels = null;
        overlay = null;
        // Requests a collection so the freed models, textures and images can be reclaimed before
        // the next screen loads.
        System.gc();
    }

    public final void pause()
    {
        paused = true;
        GameData.soundPlayer.stop();
    }

    public final boolean isLoaded()
    {
        return ready;
    }

    /**
     * The radius is the MathUtil.sin/cos pair divided by a divisor: league 0 eases from 1.7 to 3.5
     * and league 1 from 3.5 to 1.7. Each league's start divisor is the other's target, so after a
     * league switch the camera glides from the old radius to the new one. At transition 0.5 the x
     * is half of sin/3.5 plus half of sin/1.7 in league 0.
     */
    private void updateCamera()
    {
        // the camera orbit eases from the start radius to the target radius
        float targetDivisor = 1.7F;
        float startDivisor = 3.5F;

        if (GameData.league == 0)
        {
            targetDivisor = 3.5F;
            startDivisor = 1.7F;
        }

        int cameraX;
        int cameraZ;

        // Only phase 0 blends; in the planet phases the camera sits at the league's target radius
        // at once.
        if (phase == 0)
        {
            int startX = (int)(MathUtil.sin(orbitAngle) / startDivisor);
            int startZ = (int)(MathUtil.cos(orbitAngle) / startDivisor);
            int targetX = (int)(MathUtil.sin(orbitAngle) / targetDivisor);
            int targetZ = (int)(MathUtil.cos(orbitAngle) / targetDivisor);
            cameraX = (int)(targetX * transition + startX * (1.0F - transition));
            cameraZ = (int)(targetZ * transition + startZ * (1.0F - transition));
        }
        else
        {
            cameraX = (int)(MathUtil.sin(orbitAngle) / targetDivisor);
            cameraZ = (int)(MathUtil.cos(orbitAngle) / targetDivisor);
        }

        // Roughly 25 frames take 0 to 1; the float sum can stop just short of 1.0, which is why
        // runFrame tests against 0.99.
        if (transition < 1.0F)
        {
            transition = (float)(transition + 0.04);
        }

        camera.setPosition(cameraX, 600, cameraZ);
        // The rims turn by the same angle as the camera orbit, so they appear fixed relative to
        // the view.
        innerRimModel.setAngles(0, orbitAngle, 0);
        outerRimModel.setAngles(0, orbitAngle, 0);
        camera.update(0L);
    }

    /**
     * Wraps within the current league: 5 goes to 1 in league 0 and 10 goes to 6 in league 1;
     * resetting transition restarts the camera blend.
     */
    private void nextPlanet()
    {
        ++planetIndex;

        if (GameData.league == 0)
        {
            if (planetIndex > 5)
            {
                planetIndex = 1;
            }
        }
        else if (planetIndex >= 11)
        {
            planetIndex = 6;
        }

        transition = 0.0F;
    }

    /**
     * Mirror of nextPlanet: 1 goes to 5 in league 0, and 6 (reaching 5) goes to 10 in league 1.
     */
    private void previousPlanet()
    {
        --planetIndex;

        if (GameData.league == 0)
        {
            if (planetIndex <= 0)
            {
                planetIndex = 5;
            }
        }
        else if (planetIndex <= 5)
        {
            planetIndex = 10;
        }

        transition = 0.0F;
    }

    /**
     * Toggles GameData.league and sets the matching banner text (21 or 22); the flag is passed on
     * to setText, and the two key directions pass opposite values.
     */
    private void switchLeague(boolean animate)
    {
        if (GameData.league == 0)
        {
            GameData.league = 1;
            selectorLabel.setText(GameData.strings.getString(22), animate);
        }
        else
        {
            GameData.league = 0;
            selectorLabel.setText(GameData.strings.getString(21), animate);
        }

        transition = 0.0F;
    }

    /**
     * keys is a bit mask from the caller; every action also needs cooldown below zero, and all
     * drawing happens at the end through updateCamera, renderScene and renderOverlay.
     */
    public final void runFrame(int keys)
    {
        if (ready)
        {
            prevTime = lastTime;
            lastTime = System.currentTimeMillis();
            frameDelta = lastTime - prevTime;
            // The cooldown drops even while paused, so keys are accepted at once after resuming.
            cooldown = (int)(cooldown - frameDelta);

            if (paused)
            {
                prevTime = lastTime;
            }
            else
            {
                if (selectorLabel.isFullyShown())
                {
                    // During a championship only confirm is handled: the stored planet is kept and
                    // both banners are hidden to trigger the exit to screens[0].
                    if (championshipInProgress && transition >= 0.99)
                    {
                        if ((cooldown < 0)
                            && (((keys & 256) != 0) || ((keys & 8192) != 0)))
                        {
                            cooldown = 200;
                            GameData.currentPlanet = planetIndex;

                            if (GameData.screenHeight >= 160)
                            {
                                upperLabel.hideText();
                            }

                            selectorLabel.hideText();
                            nextScreen = 0;
                        }
                    }
                    else if ((phase == 0) && (transition >= 0.99))
                    {
                        if ((cooldown < 0) && ((keys & 4) != 0))
                        {
                            cooldown = 200;
                            switchLeague(true);
                        }

                        if ((cooldown < 0) && ((keys & 32) != 0))
                        {
                            cooldown = 200;
                            switchLeague(false);
                        }

                        // Recomputed every frame in phase 0, so the locked notice follows the
                        // league shown and clears on switching back to league 0.
                        leagueLocked =
                                GameData.league == 1 && !isOuterLeagueUnlocked();

                        if ((cooldown < 0)
                            && (((keys & 256) != 0) || ((keys & 8192) != 0)))
                        {
                            cooldown = 200;

                            if (!leagueLocked)
                            {
                                if ((GameData.league == 0)
                                    || isOuterLeagueUnlocked())
                                {
                                    if (GameData.league == 0)
                                    {
                                        // Confirming a league always starts browsing at its first
                                        // planet, 1 or 6, whatever was shown before.
                                        planetIndex = 1;
                                    }
                                    else
                                    {
                                        planetIndex = 6;
                                    }

                                    // Championship mode goes straight to the exit with the
                                    // league's first planet, without browsing.
                                    if (GameData.championship)
                                    {
                                        cooldown = 200;
                                        selectPlanet();
                                    }
                                    else
                                    {
                                        selectorLabel.hideText();
                                        // A large gap makes the frame corners start at the screen
                                        // edges and close in on the planet once phase 1 begins.
                                        pulse = GameData.screenWidth;
                                        phase = 2;
                                    }
                                }
                                else
                                {
                                    leagueLocked = true;
                                }
                            }
                        }

                        if ((cooldown < 0) && ((keys & 16384) != 0))
                        {
                            cooldown = 200;

                            if (GameData.screenHeight >= 160)
                            {
                                upperLabel.hideText();
                            }

                            selectorLabel.hideText();
                            nextScreen = 2;
                        }
                    }

                    // Planet browsing: the two direction bits step with wrap-around and retitle
                    // the banner, confirm exits through selectPlanet, and the back bit starts
                    // phase 3.
                    if ((phase == 1) && selectorLabel.isFullyShown())
                    {
                        if ((cooldown < 0) && ((keys & 4) != 0))
                        {
                            cooldown = 200;
                            previousPlanet();
                            pulse = 1;
                            selectorLabel.setText(menuLabels[planetIndex - 1], true);
                        }

                        if ((cooldown < 0) && ((keys & 32) != 0))
                        {
                            cooldown = 200;
                            nextPlanet();
                            pulse = 1;
                            selectorLabel.setText(menuLabels[planetIndex - 1], false);
                        }

                        if ((cooldown < 0)
                            && (((keys & 256) != 0) || ((keys & 8192) != 0)))
                        {
                            cooldown = 200;
                            selectPlanet();
                        }

                        if ((cooldown < 0) && ((keys & 16384) != 0))
                        {
                            cooldown = 200;
                            selectorLabel.hideText();
                            phase = 3;
                        }
                    }
                }

                // The banner hidden on confirm is replaced by the planet name banner in any frame
                // it reports fully hidden; once that one is fully shown, browsing starts in phase
                // 1.
                if (phase == 2)
                {
                    if (selectorLabel.isFullyShown())
                    {
                        phase = 1;
                    }

                    if (selectorLabel.isFullyHidden())
                    {
                        selectorLabel =
                            new ScrollingBanner(menuLabels[planetIndex - 1],
                                                GameData.screenGraphics, false);
                        selectorLabel.prepare();
                    }
                }

                // Same hand-over as phase 2 but back to the league banner, string 21 or 22, ending
                // in phase 0.
                if (phase == 3)
                {
                    if (selectorLabel.isFullyShown())
                    {
                        phase = 0;
                    }

                    if (selectorLabel.isFullyHidden())
                    {
                        if (GameData.league == 0)
                        {
                            selectorLabel =
                                new ScrollingBanner(GameData.strings.getString(21),
                                                    GameData.screenGraphics, false);
                        }
                        else
                        {
                            selectorLabel =
                                new ScrollingBanner(GameData.strings.getString(22),
                                                    GameData.screenGraphics, false);
                        }

                        selectorLabel.prepare();
                    }
                }

                // Phases 2 and 3 are excluded because the lower banner is also fully hidden there
                // while it is being swapped, which must not start the exit.
                if (upperLabel.isFullyHidden() && (phase != 3)
                    && (phase != 2) && selectorLabel.isFullyHidden())
                {
                    // The transition is started only when idle, so later frames do not restart it;
                    // once it reports open the next screen is set.
                    if (overlay.isDone())
                    {
                        overlay.start();
                    }

                    if (overlay.isOpen())
                    {
                        GameData.screenManager.setScreen(GameData.screens[nextScreen]);

                        if (championshipInProgress)
                        {
                            GameData.drawPlanetName();
                        }
                    }
                }

                if ((cooldown < 0) && ((keys & 32768) != 0))
                {
                    Vector3D buffer = new Vector3D();
                    Vector3D position =
                        camera.getPosition(buffer);
                    position.x += 10;
                    camera.setPositionFrom(position);
                }

                if ((cooldown < 0) && ((keys & 65536) != 0))
                {
                    Vector3D buffer = new Vector3D();
                    Vector3D position =
                        camera.getPosition(buffer);
                    position.x -= 10;
                    camera.setPositionFrom(position);
                }

                if (ready)
                {
                    // Half the elapsed milliseconds are added, e.g. a 50 ms frame turns everything
                    // by 25 units.
                    orbitAngle =
                        (int)(orbitAngle + (frameDelta >> 1));

                    if (orbitAngle > 4096)
                    {
                        orbitAngle -= 4096;
                    }

                    updateCamera();
                    renderScene();
                    renderOverlay();
                }
            }
        }
    }

    /**
     * Stores the chosen planet for the next screen and hides both banners so the exit check in
     * runFrame fires once they are out.
     */
    private void selectPlanet()
    {
        GameData.currentPlanet = planetIndex;

        if (GameData.screenHeight >= 160)
        {
            upperLabel.hideText();
        }

        selectorLabel.hideText();
        nextScreen = 4;
    }

    /**
     * Clears to black, then draws the skybox, the current league's rim (only in phase 0 or during
     * a championship) and all planet nodes through sceneTraverser. An exception skips the rest of
     * the 3D pass and leaves the cleared frame.
     */
    private void renderScene()
    {
        GameData.screenGraphics.setColor(0);
        GameData.screenGraphics.fillRect(0, 0, GameData.screenWidth,
                                         GameData.screenHeight);

        try
        {
            GameData.renderer.bindTarget(GameData.screenGraphics);

            if (skyboxModel != null)
            {
                GameData.sceneTraverser.attachNode(skyboxModel);
            }

            if ((phase == 0) || championshipInProgress)
            {
                if (GameData.league == 0)
                {
                    GameData.sceneTraverser.attachNode(innerRimModel);
                }
                else
                {
                    GameData.sceneTraverser.attachNode(outerRimModel);
                }
            }

            for (int i = 0; i < 11; ++i)
            {
                GameData.sceneTraverser.attachNode(planetNodes[i]);
            }

            GameData.sceneTraverser.update(System.currentTimeMillis());
            GameData.renderer.releaseTarget(GameData.screenGraphics);
        }
        catch (Exception ex)
        {
            ;
        }
    }

    private void renderOverlay()
    {
        overlay.draw(GameData.screenGraphics);

        // The frame is drawn only when the BarTransition is idle and a single planet is in focus.
        if (((phase == 1) || championshipInProgress) && overlay.isDone())
        {
            if (selectorLabel.isFullyShown())
            {
                // Together with the shift after drawing, a fully shown banner divides the gap by 4
                // each frame, e.g. 176 becomes 44, 11, 2 and 0; while the banner moves, 8 times
                // then half gives 4 times.
                pulse >>= 1;
            }
            else
            {
                pulse <<= 3;
            }

            // The point from toWorld is used directly as screen x and y for the corners and is
            // drawn only if isVisible accepts it.
            planetScreenPoint = planetModels[planetIndex].toWorld(planetScreenPoint);

            if (GameData.sceneTraverser.isVisible(planetScreenPoint))
            {
                // Each corner is placed outside the point by its own size plus pulse + 2 pixels,
                // so pulse 0 leaves a 2-pixel gap around the centre.
                AnchoredGraphics.drawImageAligned(frameTopLeft,
                                                  planetScreenPoint.x
                                                  - frameTopLeft.getWidth()
                                                  - pulse - 2,
                                                  planetScreenPoint.y
                                                  - frameTopLeft.getHeight()
                                                  - pulse - 2, 5591040);
                AnchoredGraphics.drawImageAligned(frameBottomLeft,
                                                  planetScreenPoint.x
                                                  - frameBottomLeft.getWidth()
                                                  - pulse - 2, planetScreenPoint.y
                                                  + pulse + 2, 5591040);
                AnchoredGraphics.drawImageAligned(frameTopRight,
                                                  planetScreenPoint.x + 2 + pulse,
                                                  planetScreenPoint.y
                                                  - frameTopRight.getHeight()
                                                  - pulse - 2, 5591040);
                AnchoredGraphics.drawImageAligned(frameBottomRight,
                                                  planetScreenPoint.x + 2 + pulse,
                                                  planetScreenPoint.y + pulse + 2,
                                                  5591040);
            }

            pulse >>= 1;
        }

        upperLabel.paint();
        selectorLabel.paint();

        // The box and string 38 stay on screen for as long as the outer league is shown while
        // locked.
        if (leagueLocked && overlay.isDone())
        {
            TextRenderer.setFont(1);
            GameData.screenGraphics.setColor(8912896);
            AnchoredGraphics.fillRectAligned(0, -2,
                                             ImageUtil.scaleXOf(10),
                                             lockedTextHeight + 4, 16774758);
            GameData.screenGraphics.setColor(16777215);
            AnchoredGraphics.drawRectAligned(0, -2,
                                             ImageUtil.scaleXOf(10),
                                             lockedTextHeight + 4, 16774758);
            AnchoredGraphics.drawWrappedText(GameData.strings.getString(38),
                        0, 0, ImageUtil.scaleXOf(20), lockedTextHeight,
                        TextRenderer.getSpacing(), 0, false, 16774758);
        }

        if (championshipInProgress && overlay.isDone())
        {
            // Numbers the planet within its league, e.g. stored planet 8 in league 1 gives 3,
            // shown as "3 <string 88 upper-cased> 5".
            int planetNumber = GameData.currentPlanet - (GameData.league == 1 ? 5 :
                                                 0);
            TextRenderer.setFont(1);
            AnchoredGraphics.drawAlignedText(GameData.strings.getString(20), 0,
                ImageUtil.scaleYOf(63) - TextRenderer.getSpacing(), 7827456);
            AnchoredGraphics.drawAlignedText("" + planetNumber + " " + GameData.strings.getString(88).toUpperCase() + " 5", 0, ImageUtil.scaleYOf(60), 7827456);
        }

        renderHints();
    }

    /**
     * Hints appear only while the lower banner is fully shown. The unrotated image is left out
     * only in phase 0 when the outer league is locked; the rotated copy is drawn whenever no
     * championship is in progress.
     */
    private void renderHints()
    {
        if (selectorLabel.isFullyShown() && softPlayIcon != null
            && softPlaySource != null)
        {
            if (championshipInProgress)
            {
                AnchoredGraphics.drawImageAligned(softPlaySource,
                                                  ImageUtil.scaleXOf(5),
                                                  5, 11182080);
            }
            else if (phase == 0)
            {
                if (isOuterLeagueUnlocked() || GameData.league == 0)
                {
                    AnchoredGraphics.drawImageAligned(softPlaySource,
                                                      ImageUtil.scaleXOf(5),
                                                      5, 11182080);
                }
            }
            else
            {
                AnchoredGraphics.drawImageAligned(softPlaySource,
                                                  ImageUtil.scaleXOf(5), 5,
                                                  11182080);
            }

            if (!championshipInProgress)
            {
                AnchoredGraphics.drawImageAligned(softPlayIcon,
                                                  ImageUtil.scaleXOf(5), 5,
                                                  10063872);
            }
        }
    }

    /**
     * The outer league counts as unlocked when any of innerLeagueWon entries 0 to 5 is true.
     */
    private boolean isOuterLeagueUnlocked()
    {
        if (!GameData.innerLeagueWon[0] && !GameData.innerLeagueWon[1]
            && !GameData.innerLeagueWon[2] && !GameData.innerLeagueWon[3]
            && !GameData.innerLeagueWon[4]
            && !GameData.innerLeagueWon[5])
        {
            return false;
        }
        else
        {
            return true;
        }
    }
}

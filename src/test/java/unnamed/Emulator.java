package unnamed;

import static org.junit.Assert.fail;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import java.io.File;
import java.net.URL;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/** Starts the MIDlet as MicroEmulator does (record stores in memory) and drives it with the phone's keys. */
public final class Emulator {

    /**
     * Runs a test class inside the started MIDlet's class loader, so that the test sees the game's own classes
     * (the emulator's loader rewrites their resource loading as on a phone).
     */
    public static final class Runner extends BlockJUnit4ClassRunner {
        public Runner(Class<?> test) throws Exception {
            // Loading the test class through the MIDlet's loader makes GameData and the other game
            // classes resolve to the running game's classes. Classes from the default loader would
            // have their own, separate static fields.
            super(Class.forName(test.getName(), true, start()));
        }

        /**
         * Runs once for each test class, so every class gets a fresh MIDlet start and fresh
         * in-memory record stores.
         */
        private static ClassLoader start() throws Exception {
            launch("/game.jad");
            MIDletClassLoader loader = (MIDletClassLoader) MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
            // JUnit's annotations stay the runner's own
            for (String name : new String[] { "org.junit.Test", "org.junit.Test$None", "org.junit.Before", "org.junit.After" }) {
                // If the rewriter loaded these annotations, they would be distinct classes that
                // JUnit's runner does not recognise, and no test methods would be found.
                loader.disableClassPreporcessing(name);
            }
            return loader;
        }
    }

    /** What a test waits for (no lambdas: the emulator's class rewriter predates them). */
    public interface Condition {
        boolean holds() throws Exception;
    }

    public static void waitFor(String what, Condition condition) {
        // Gives up after 20 s; until then the condition is polled every 20 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!holds(condition)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    private static boolean holds(Condition condition) {
        try {
            return condition.holds();
        } catch (Exception ex) {
            return false; // not set up yet
        }
    }

    /** Waits until the given screen (an index of GameData.screens) runs. */
    public static void waitForScreen(int index) {
        waitFor("screen " + index, new Condition() {
            public boolean holds() {
                // Requires both the switch and the load, so a key press never reaches a screen
                // that is still loading.
                return GameData.screenManager.screen == GameData.screens[index] && GameData.screens[index].isLoaded();
            }
        });
        sleep(1000); // its menu slides in
    }

    /** Starts the suite as MicroEmulator does, with the given test JAD's attributes and record stores in memory. */
    public static void launch(String jad) throws Exception {
        URL url = Emulator.class.getResource(jad);
        // The delegating loader, given both class paths, is what lets Runner load the test classes
        // from the MIDlet's loader.
        Headless.main(new String[] { "--propertiesjad", new File(url.toURI()).getPath(), "--appclassloader", "delegating",
                "--appclasspath", "target/classes", "--appclasspath", "target/test-classes", "DorteNor.PRMIDlet" });
    }

    /** First start: English, music off, the splash skipped, up to the title menu. */
    public static void toTitle() {
        waitForScreen(5);
        // DOWN picks the second language (index 1); the next FIRE answers the music question.
        press(DOWN);
        press(FIRE);
        press(FIRE);
        // Screen 1 is the splash; FIRE skips it.
        waitForScreen(1);
        press(FIRE);
        waitForScreen(2);
    }

    /** The title screen's menu stack. */
    public static PagedMenu titleMenu() {
        return TitleScreen.getMenu((TitleScreen) GameData.screens[2]);
    }

    /**
     * One step of a pilot that keeps the car near the middle of the track: LEFT turns its nose
     * towards +x, RIGHT towards -x (relative to the track's side axis).
     */
    public static void steer(PlayerShip car) {
        GameScreen canvas = (GameScreen) GameData.canvas;
        int side = car.direction.x; // the nose along the track's side axis, as the car's last frame saw it
        // Aims for a nose direction pointing back towards the middle, at half the offset, capped
        // at ±400. For example, xPos 600 gives target -300, and xPos 2000 gives -400.
        int target = Math.max(-400, Math.min(400, -car.xPos / 2));
        // Both keys are released first, so at most one steering key is held after each step.
        canvas.keyReleased(LEFT);
        canvas.keyReleased(RIGHT);
        // Within 100 of the target, neither key is held.
        if (side < target - 100 || car.direction.z < 0) { // facing backwards: turn round
            canvas.keyPressed(LEFT);
        } else if (side > target + 100) {
            canvas.keyPressed(RIGHT);
        }
        // Gives the game thread time to act on the keys before the next reading.
        sleep(20);
    }

    /** From the title: Play, the given item of the Play menu, the inner league, its first planet and the first rider. */
    public static void toRace(int playItem, int raceScreen) {
        press(FIRE);
        // playItem counts DOWN presses from the Play menu's first item.
        for (int i = 0; i < playItem; i++) {
            press(DOWN);
        }
        press(FIRE);
        waitForScreen(3);
        press(FIRE);
        press(FIRE);
        waitForScreen(4);
        press(FIRE);
        waitForScreen(raceScreen);
    }

    /** A saved championship at the given planet, the title rebuilt (through Extras) to offer Continue. */
    public static void savedChampionship(int planet, int points) {
        GameData.currentPlanet = planet;
        GameData.selectedRider = 0;
        // The byte cast wraps values above 127 to negatives.
        GameData.championshipPoints[0] = (byte) points;
        // saveGame writes what the lines above set; the rebuilt title then offers Continue from
        // it.
        GameData.saveGame();
        press(FIRE);
        press(FIRE);
        waitForScreen(8);
        press(LEFT_SOFT);
        waitForScreen(2);
        press(FIRE);
        press(DOWN);
        press(DOWN);
        press(FIRE); // Championship: New, Continue
    }

    /** Waits until RaceScene races (stage 3). */
    public static void waitForRace() {
        waitFor("the race", new Condition() {
            public boolean holds() throws Exception {
                return stage() == 3;
            }
        });
    }

    /** Skips RaceScene's fly-by and steers the player's car to the finish (stage 6). */
    public static void raceToFinish() throws Exception {
        press(FIRE);
        waitForRace();
        // Stops after 150 s without failing; callers check the stage afterwards.
        long end = System.currentTimeMillis() + 150000;
        while (stage() == 3 && System.currentTimeMillis() < end) {
            steer(((RaceScene) GameData.screens[0]).playerRider);
        }
    }

    /** RaceScene's stage: 1 fly-by, 2 countdown, 3 race, 6 finish, 4 results, 5 menu. */
    public static int stage() throws Exception {
        // stage is declared as a short and boxed as Short, so this cast fails if its type changes.
        return ((Short) field(GameData.screens[0], "stage")).intValue();
    }

    /** Presses and releases a key, holding it for some frames. */
    public static void press(int keyCode) {
        // Each press takes about 650 ms in all: 150 held and 500 after.
        hold(keyCode, 150);
    }

    public static void hold(int keyCode, long ms) {
        ((GameScreen) GameData.canvas).keyPressed(keyCode);
        sleep(ms);
        ((GameScreen) GameData.canvas).keyReleased(keyCode);
        sleep(500); // menus slide in and out
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
            // An interrupt fails the test instead of being swallowed.
            throw new AssertionError(ex);
        }
    }

    /**
     * These codes go straight into GameScreen's key handlers.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    public static final int NUM5 = Canvas.KEY_NUM5;

    /** Reads a field the game keeps to itself. */
    public static Object field(Object owner, String name) throws Exception {
        // getDeclaredField finds only fields declared in the owner's own class, not inherited
        // ones.
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        // Required to read private fields.
        field.setAccessible(true);
        return field.get(owner);
    }

    public static byte[] record(String store, int id) throws Exception {
        // false: the store must already exist; otherwise openRecordStore throws. Record ids start
        // at 1.
        RecordStore rs = RecordStore.openRecordStore(store, false);
        try {
            return rs.getRecord(id);
        } finally {
            // Closing in finally keeps the store's open count balanced even when getRecord throws.
            rs.closeRecordStore();
        }
    }
}

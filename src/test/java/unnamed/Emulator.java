package unnamed;

import static org.junit.Assert.fail;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

/** Starts the MIDlet as MicroEmulator does (record stores in memory) and drives it with the phone's keys. */
public final class Emulator {

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Starts the suite described by the test JAD (one per test JVM), up to the game's first screen. */
    public static void start(String jad) {
        Headless.main(new String[] { "--propertiesjad", Emulator.class.getResource(jad).toString(),
                "--usesystemclassloader", "DorteNor.PRMIDlet" });
    }

    public static void start() {
        start("/game.jad");
        waitFor("the first screen", () -> GameData.levelLoader != null && GameData.levelLoader.screen != null);
    }

    public static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.holds()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(20);
            }
        } catch (Exception ex) {
            throw new AssertionError(ex);
        }
    }

    /** Waits until the given screen (an index of GameData.racers) runs. */
    public static void waitForScreen(int index) {
        waitFor("screen " + index, () -> GameData.levelLoader.screen == GameData.racers[index] && GameData.racers[index].isActive());
    }

    /** Presses and releases a key, holding it for some frames. */
    public static void press(int keyCode) {
        hold(keyCode, 150);
    }

    public static void hold(int keyCode, long ms) {
        ((GameScreen) GameData.canvas).keyPressed(keyCode);
        sleep(ms);
        ((GameScreen) GameData.canvas).keyReleased(keyCode);
        sleep(150);
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
            throw new AssertionError(ex);
        }
    }

    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    public static final int NUM5 = Canvas.KEY_NUM5;

    public static byte[] record(String store, int id) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, false);
        try {
            return rs.getRecord(id);
        } finally {
            rs.closeRecordStore();
        }
    }
}

/*
 * Global static settings and shared game-state flags, read and written directly by other classes.
 * The MIDlet constructor fills in the Display.
 */
package unnamed;

import javax.microedition.lcdui.Display;

public final class GameConfig {

    public static int renderLevel = 5;
    public static boolean sfxEnabled = true;
    public static boolean musicEnabled = true;
    public static Display display;
    public static int detailLevel;
    public static boolean dangerWarning = false;
    public static float playerProgress;
    public static long shieldBlinkTime = 0;
}

package unnamed;

import javax.microedition.lcdui.Display;

public final class GameConfig {

    public static int frameSkip = 5;
    public static boolean sfxEnabled = true;
    public static boolean musicEnabled = true;
    public static Display display;
    public static int score;
    public static boolean loading = false;
    public static float deltaTime;
    public static long startTime = 0;
}

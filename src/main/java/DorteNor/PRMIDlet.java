/*
 * Hosts the game as a MIDP application. The constructor loads saved progress, selection and score
 * data, then builds the game screen and a worker thread. startApp shows the screen and starts that
 * thread once, and the thread loops on state until the static destroyed flag is set. pause() and
 * resume() only set the transition states 4 and 2. The loop turns each of these into a single
 * onPause or onResume call, then settles in state 3 (paused rendering) or state 1 (normal
 * rendering).
 */
package DorteNor;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameConfig;
import unnamed.GameData;
import unnamed.GameScreen;
import unnamed.RegStarter;

public class PRMIDlet extends MIDlet implements Runnable {
    private GameScreen game;
    private Display display;
    private boolean started;
    /**
     * Static so other code can test it. run reads it to hold back a music restart while paused.
     */
    public static boolean paused = false;
    /**
     * Set only by destroyApp; it is the sole exit condition of the run loop.
     */
    private static boolean destroyed = false;

    public boolean goToPauseFlag;
    public boolean goToResumeFlag;
    private Thread gameThread;
    private boolean quitRequested;
    public int state;

    public PRMIDlet() {
        RegStarter.start(this);

        started = false;
        goToPauseFlag = false;
        goToResumeFlag = false;
        new Vector();
        quitRequested = false;

        try {
            GameData.loadProgress();
            GameData.loadSelection();
            GameData.loadSmsScore();
            display = Display.getDisplay(this);
            GameConfig.display = display;
            game = new GameScreen(this);
            gameThread = new Thread(this);
            // State 1 is normal play: the loop renders a frame and commits key state on every
            // pass.
            state = 1;
            System.getProperty("microedition.platform").indexOf("JAVASDK");
        } catch (Exception ex) {
            System.out.println("Exception im MIDlet= ");
            ex.printStackTrace();
        }
    }

    @Override
    public void startApp() {
        // A pending quit tears the application down instead of showing the screen again.
        if (quitRequested) {
            quit();
            return;
        }
        paused = false;
        display.setCurrent(game);
        // startApp can run again after pauseApp, and a Thread may be started only once, so the
        // flag prevents a second start().
        if (!started) {
            gameThread.start();
            started = true;
        }
    }

    @Override
    public void pauseApp() {
        pause();
    }

    @Override
    public void destroyApp(boolean unconditional) {
        // Flags are set before game.destroy so the worker loop stops at its next check.
        paused = true;
        destroyed = true;
        if (game != null) {
            game.destroy();
        }
        notifyDestroyed();
    }

    @Override
    public void run() {
        try {
            while (!destroyed) {
                switch (state) {
                case 1:
                    // Replays the music when MidiPlayer has flagged a restart, but not while
                    // paused and only if a track is set.
                    if (GameData.musicRestartPending && !paused && GameData.musicPath != null) {
                        GameData.soundPlayer.play(GameData.musicPath);
                    }
                    game.render();
                    game.commitKeyState();
                    break;
                case 2:
                    game.onResume();
                    // The transition runs onResume exactly once, then returns to normal rendering.
                    state = 1;
                    break;
                case 3:
                    game.renderPaused();
                    game.commitKeyState();
                    break;
                case 4:
                    game.onPause();
                    // The transition runs onPause exactly once, then stays in paused rendering
                    // until resume() sets state 2.
                    state = 3;
                    break;
                }

                try {
                    // A 2 ms sleep per pass yields the CPU to the UI thread between frames.
                    Thread.sleep(2L);
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }
    }

    public void quit() {
        destroyApp(false);
    }

    public void resume() {
        state = 2;
    }

    public void pause() {
        state = 4;
    }
}

/*
 * Owns the current screen and switches between screens. setScreen releases the old screen, clears
 * the texture cache and starts the loading thread, then marks a transition. Each update during a
 * transition calls load once until the new screen reports loaded, then stops the thread. After
 * that, update forwards events to runFrame.
 */
package unnamed;

import DorteNor.PRMIDlet;

import javax.microedition.lcdui.game.GameCanvas;

public final class ScreenManager {
    public BaseScreen screen = null;
    public PRMIDlet midlet;
    public LoadingThread loadingThread;
    private boolean transitioning = false;

    public ScreenManager(PRMIDlet midlet, GameCanvas canvas, LoadingThread loadingThread) {
        this.midlet = midlet;
        this.loadingThread = loadingThread;

        if (this.loadingThread != null) {
            this.loadingThread.canvas = canvas;
        }
    }

    public final void setScreen(BaseScreen s) {
        if (screen != null) {
            // The first setScreen call, with no screen yet, skips starting the thread and
            // releasing.
            if (loadingThread != null && !loadingThread.running) {
                loadingThread.start();
            }

            TextureModelCache.clearAll();

            screen.release();
        }

        screen = s;
        transitioning = true;
    }

    public final void exit() {
        midlet.quit();
    }

    public final void update(int event) {
        if (transitioning) {
            if (!screen.isLoaded()) {
                screen.load();
                System.gc();
                // Returns without running a frame so loading is spread over several update calls.
                return;
            }

            // The frame in which loading finishes does not run the screen either; runFrame starts
            // on the next update.
            transitioning = false;

            if (loadingThread != null) {
                loadingThread.stop();
            }
        }
        else if (screen != null) {
            screen.runFrame(event);
        }
    }
}

package unnamed;

import DorteNor.PRMIDlet;

import javax.microedition.lcdui.game.GameCanvas;

public final class ScreenManager {
    public Actor screen = null;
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

    public final void setScreen(Actor s) {
        if (screen != null) {
            if (loadingThread != null && !loadingThread.running) {
                loadingThread.start();
            }

            TextureModelCache.clearAll();

            screen.update();
        }

        screen = s;
        transitioning = true;
    }

    public final void exit() {
        midlet.quit();
    }

    public final void update(int event) {
        if (transitioning) {
            if (!screen.isActive()) {
                screen.reset();
                System.gc();
                return;
            }

            transitioning = false;

            if (loadingThread != null) {
                loadingThread.stop();
            }
        }
        else if (screen != null) {
            screen.setMode(event);
        }
    }
}

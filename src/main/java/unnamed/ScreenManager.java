package unnamed;

import DorteNor.PRMIDlet;

import javax.microedition.lcdui.game.GameCanvas;

public final class ScreenManager {
    public BaseScreen screen = null;
    public PRMIDlet midlet;
    private LoadingThread view;
    private boolean transitioning = false;

    public ScreenManager(PRMIDlet midlet, GameCanvas canvas, LoadingThread view) {
        this.midlet = midlet;
        this.view = view;

        if (this.view != null) {
            this.view.canvas = canvas;
        }
    }

    public final void setScreen(BaseScreen s) {
        if (screen != null) {
            if (view != null && !view.running) {
                view.start();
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

            if (view != null) {
                view.stop();
            }
        }
        else if (screen != null) {
            screen.setMode(event);
        }
    }
}

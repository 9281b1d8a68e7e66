/*
 * Background thread that, while running, logs a timestamp and flushes the attached canvas about
 * every half second.
 */
package unnamed;

import javax.microedition.lcdui.game.GameCanvas;

public class LoadingThread implements Runnable {
  /**
   * Volatile so that stop, called from another thread, is seen by the loop.
   */
  public volatile boolean running = false;
  public GameCanvas canvas;
  private Thread worker;

  public final void run() {
    while (this.running) {
      this.logProgress();
      if (this.canvas != null) {
        this.canvas.flushGraphics();
      }
      try {
        Thread.sleep(500);
      } catch (Exception ex) {
        // An interrupted sleep also ends the loop.
        this.running = false;
      }
    }
  }

  public void logProgress() {
    System.out.println("loading thread ..." + System.currentTimeMillis());
  }

  public final void stop() {
    this.running = false;
  }

  public final void start() {
    this.running = true;
    this.worker = new Thread(this);
    this.worker.start();
  }
}

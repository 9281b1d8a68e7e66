/*
 * Animates 30 full-width horizontal bars that slide in from alternate sides to cover the screen,
 * then slide back out. Each draw call moves step 22 pixels, so the animation only runs while draw
 * is called every frame. For example, with width 240 start sets step to 240, and step clamps at 0
 * on the eleventh draw, when isOpen turns true.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BarTransition {
	private int[][] offsets;
    private int step;
    private boolean isShowing;
    private int barWidth;
    private int spacing;
    private int targetX;
    private static final int BAR_COUNT = 30;
    private static final int STEP_MULT = 22;

    public BarTransition(int width, int height) {
        this.barWidth = width;
        // The extra pixel per row makes the 30 rows reach the full height despite integer
        // division.
        this.spacing = height / BAR_COUNT + 1;
        this.targetX = width;
        offsets = new int[BAR_COUNT][2];
        // Because step starts at 1 while hiding, the first draws still paint bars until step
        // reaches targetX.
        step = 1;
        this.isShowing = false;
    }

    /** Starts the gauge animation */
    public final void start() {
        this.isShowing = true;
        step = targetX;
    }

    /** Stops the gauge animation */
    public final void stop() {
        this.isShowing = false;
        this.step = 1;
    }

    /** True once the show animation has finished */
    public final boolean isOpen() {
        return (step == 0 && isShowing);
    }

    /** True once the hide animation has finished */
    public final boolean isDone() {
        return (step >= targetX && !isShowing);
    }

    /** Stops and moves the bars fully out */
    public final void reset() {
        stop();
        // With step at targetX, isDone is true at once and draw paints nothing.
        step = targetX;
    }

    /** True while the show animation is still running */
    public final boolean isOpening() {
        return isShowing && !isOpen();
    }

    private void advance() {
        if (isShowing) {
            step -= STEP_MULT;
            if (step <= 0) {
                step = 0;
            }
        }
        else {
            step += STEP_MULT;
            if (step >= targetX) {
                step = targetX;
            }
        }
    }

    private void layoutRow(short index) {
        // Even rows shift right by step and odd rows shift left, so at step 0 every bar lines up
        // at x 0.
        offsets[index][0] = (index & 1) == 0 ? step : -step;
        offsets[index][1] = index * spacing;
    }

    public final void draw(Graphics g) {
        advance();

        if (step < targetX) {
            for (short i = 0; i < BAR_COUNT; i++) {
                layoutRow(i);
                g.setColor(0x194D5C);
                g.fillRect(offsets[i][0], offsets[i][1], barWidth, spacing);
            }
        }
    }
}

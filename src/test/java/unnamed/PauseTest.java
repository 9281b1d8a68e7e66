/*
 * Hides the canvas on the title screen, checks the MIDlet waits in state 3 for the 5 key and
 * ignores another key, then returns to state 1 with screens[2] current again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulator.Runner.class)
public class PauseTest {

    @Test
    public void hiddenGameWaitsForFive() {
        Emulator.toTitle();
        ((GameScreen) GameData.canvas).hideNotify();
        // Gives the game thread time to react to the hide.
        Emulator.sleep(300);
        assertEquals("shows press 5", 3, GameData.midlet.state);
        // A key code one below FIRE must leave it waiting.
        Emulator.press(Emulator.FIRE - 1);
        assertEquals(3, GameData.midlet.state);
        Emulator.press(Emulator.NUM5);
        assertEquals("back where it was", 1, GameData.midlet.state);
        assertSame(GameData.screens[2], GameData.screenManager.screen);
    }
}

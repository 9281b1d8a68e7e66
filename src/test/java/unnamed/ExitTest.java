/*
 * Drives the title menu to its exit question, checks that the first answer goes back to the menu
 * and the second ends the MIDlet, then reloads saved progress to show the exit stored the music
 * setting.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import DorteNor.PRMIDlet;

@RunWith(Emulator.Runner.class)
public class ExitTest {

    @Test
    public void yesSavesTheProgressAndClosesTheMidlet() throws Exception {
        Emulator.toTitle();
        PagedMenu menu = Emulator.titleMenu();
        GameData.musicEnabled = true; // kept by the exit only
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.FIRE);
        // From the title menu's first page, UP then FIRE opens the exit question as menu state 1.
        assertEquals("Exit asks", 1, menu.state);
        Emulator.press(Emulator.FIRE);
        assertEquals("No goes back", 0, menu.state);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.FIRE);
        // DOWN moves to the second answer, the one that closes the MIDlet.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertTrue("destroyed", PRMIDlet.paused);
        // Clearing the flag first means only the stored record can turn it back to true.
        GameData.musicEnabled = false;
        GameData.loadProgress();
        assertTrue(GameData.musicEnabled);
    }
}

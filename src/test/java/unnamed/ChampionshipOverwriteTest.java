/*
 * Checks that New over a saved championship first shows the warning page 9. No goes back to page 2
 * and keeps saved planet 3, while Yes starts the championship and clears the save's first byte to
 * -1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulator.Runner.class)
public class ChampionshipOverwriteTest {

    @Test
    public void newOverASavedChampionshipAsksFirst() throws Exception {
        Emulator.toTitle();
        Emulator.savedChampionship(3, 20);
        PagedMenu menu = Emulator.titleMenu();
        assertEquals(2, menu.state);
        Emulator.press(Emulator.FIRE);
        assertEquals("the warning", 9, menu.state);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertEquals("No keeps it", 2, menu.state);
        assertEquals(3, Emulator.record("planetriders_savegames", 1)[0]);
        // The first FIRE picks New again, and the second takes the warning's first item, Yes,
        // which sits one DOWN above No.
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForScreen(3);
        assertEquals("Yes starts anew", -1, Emulator.record("planetriders_savegames", 1)[0]);
    }
}

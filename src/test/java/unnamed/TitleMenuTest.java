/*
 * Drives the title menu in the emulator by key presses and checks the menu's state after each
 * choice: FIRE and the right soft key open the entry under the cursor, and the left soft key
 * returns to state 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulator.Runner.class)
public class TitleMenuTest {

    @Test
    public void upDownMoveFireChoosesLeftSoftKeyGoesBack() {
        Emulator.toTitle();
        PagedMenu menu = Emulator.titleMenu();
        // With no move first, FIRE opens the entry the cursor starts on, which gives state 11.
        Emulator.press(Emulator.FIRE);
        assertEquals("Play opens its submenu", 11, menu.state);
        Emulator.press(Emulator.LEFT_SOFT);
        assertEquals(0, menu.state);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.UP);
        // Two DOWNs and one UP leave the cursor one entry lower, and RIGHT_SOFT opens that entry,
        // giving state 4.
        Emulator.press(Emulator.RIGHT_SOFT);
        assertEquals("Options", 4, menu.state);
        Emulator.press(Emulator.LEFT_SOFT);
        // After going back, two DOWNs and FIRE open the entry that gives state 3.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertEquals("Help", 3, menu.state);
    }
}

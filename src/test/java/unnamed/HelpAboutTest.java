/*
 * Walks the title menu's help pages by key presses: the how-to-play text scrolls down and back,
 * the left soft key returns to the help list, and the about page ends with the version. Page
 * contents are read through Emulator.field from the menu's groups array.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulator.Runner.class)
public class HelpAboutTest {

    @Test
    public void helpTopicsScrollAndAboutShowsTheVersion() throws Exception {
        Emulator.toTitle();
        PagedMenu menu = Emulator.titleMenu();
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        // Two DOWNs and FIRE from the first item reach the help list, state 3.
        assertEquals(3, menu.state);
        Emulator.press(Emulator.FIRE);
        assertEquals("How to play", 8, menu.state);
        // The groups array is indexed by menu state, so element 8 is the page just opened, and its
        // listener keeps the scroll line.
        FocusManager page = ((FocusManager[]) Emulator.field(menu, "groups"))[8];
        assertEquals(0, Emulator.field(page.listener, "scrollLine"));
        Emulator.press(Emulator.DOWN);
        assertTrue("the long text scrolls", (Integer) Emulator.field(page.listener, "scrollLine") > 0);
        Emulator.press(Emulator.UP);
        assertEquals(0, Emulator.field(page.listener, "scrollLine"));
        Emulator.press(Emulator.LEFT_SOFT);
        assertEquals(3, menu.state);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertEquals("Controls", 7, menu.state);
        Emulator.press(Emulator.LEFT_SOFT);
        // The two soft key presses leave controls, then the help list, so the three DOWNs that
        // follow start from the title menu.
        Emulator.press(Emulator.LEFT_SOFT);

        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertEquals("About", 6, menu.state);
        page = ((FocusManager[]) Emulator.field(menu, "groups"))[6];
        String[] lines = (String[]) Emulator.field(page.listener, "lines");
        // The version string is the last line of the about text.
        assertEquals("v.1.0", lines[lines.length - 1]);
    }
}

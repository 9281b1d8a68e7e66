/*
 * Opens the extras page from the title menu and checks that the left soft key brings back the
 * title menu's first page.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulator.Runner.class)
public class ExtrasTest {

    @Test
    public void extrasOpensItsPageAndLeftSoftKeyReturnsToTheTitle() {
        Emulator.toTitle();
        Emulator.press(Emulator.FIRE);
        assertEquals(11, Emulator.titleMenu().state);
        Emulator.press(Emulator.FIRE);
        // Waiting for screen 8 lets the extras screen take over before the soft key is sent.
        Emulator.waitForScreen(8);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitForScreen(2);
        assertEquals(0, Emulator.titleMenu().state);
    }
}

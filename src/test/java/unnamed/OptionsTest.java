/*
 * Sets the options by keys: music on, effects off, detail to 2, then picks the third language,
 * which returns to options with the strings reloaded. It then puts other values in memory and
 * reloads saved progress, so the final asserts pass only if each choice was written to the record
 * store.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulator.Runner.class)
public class OptionsTest {

    @Test
    public void togglesAreSavedAndLanguageReloadsStrings() throws Exception {
        Emulator.toTitle();
        PagedMenu menu = Emulator.titleMenu();
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        // One DOWN and FIRE from the first item reach options, state 4.
        assertEquals(4, menu.state);

        Emulator.press(Emulator.FIRE);
        Emulator.sleep(1000); // the menu slides out and in again
        assertTrue("music on", GameData.musicEnabled);
        // Turning music on also sets the path of the menu track.
        assertEquals("/DorteNor/content/sound/menu.mid", GameData.musicPath);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.sleep(1000);
        assertFalse("SFX off", GameData.sfxEnabled);
        Emulator.press(Emulator.DOWN); // the page comes back with its first item chosen
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.sleep(1000);
        assertEquals("detail high", 2, GameData.detailLevel);

        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.FIRE);
        // UP then FIRE opens the language list, state 5.
        assertEquals("languages", 5, menu.state);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        // The third entry is language 2, and choosing it goes straight back to options without a
        // further press.
        assertEquals("Français", 2, GameData.language);
        assertEquals("Options", 4, menu.state);
        assertEquals("Jouer", GameData.strings.getString(55));

        // back after a restart: what the record store holds
        GameData.musicEnabled = false;
        GameData.sfxEnabled = true;
        GameData.detailLevel = 1;
        GameData.language = 0;
        // Each field now differs from the chosen value, so only the stored record can restore
        // true, false, 2 and 2.
        GameData.loadProgress();
        assertTrue(GameData.musicEnabled);
        assertFalse(GameData.sfxEnabled);
        assertEquals(2, GameData.detailLevel);
        assertEquals(2, GameData.language);
    }
}

/*
 * Checks the state a first start leaves: language 1, whose string 55 reads "Play", music off and
 * the language question cleared, then that saved progress holds that language.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulator.Runner.class)
public class FirstStartTest {

    @Test
    public void languageAndMusicQuestionsThenSplashThenTitle() throws Exception {
        Emulator.toTitle();
        assertEquals(1, GameData.language);
        assertEquals("Play", GameData.strings.getString(55));
        assertFalse(GameData.musicEnabled);
        assertFalse(GameData.askLanguage);
        assertEquals(0, Emulator.titleMenu().state);
        // Reloading shows the language was written to the store, not only set in memory.
        GameData.loadProgress();
        assertEquals("the language is saved", 1, GameData.language);
    }
}

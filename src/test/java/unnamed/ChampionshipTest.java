/*
 * Plays the first championship race, checks that the save then names planet 2, and leaves for the
 * title. It then rebuilds the selection as a restart would, picks Continue and checks that a
 * championship race starts on planet 2.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulator.Runner.class)
public class ChampionshipTest {

    @Test
    public void aRaceIsSavedAndContinueGoesOnWithTheNextPlanet() throws Exception {
        Emulator.toTitle();
        // Play, then two DOWNs to the third item.
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE); // Championship
        Emulator.waitForScreen(3);
        Emulator.press(Emulator.FIRE); // inner league
        Emulator.waitForScreen(4);
        Emulator.press(Emulator.FIRE); // rider
        Emulator.waitForScreen(3);
        Emulator.press(Emulator.FIRE); // race 1 of 5
        Emulator.waitForScreen(0);
        assertEquals(1, GameData.currentPlanet);
        // After the finish, FIRE goes to the results stage 4, and two more FIREs lead on to screen
        // 3.
        Emulator.raceToFinish();
        Emulator.press(Emulator.FIRE);
        assertEquals("results", 4, Emulator.stage());
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForScreen(3);
        assertEquals("next race", 2, GameData.currentPlanet);
        // The first byte of record 1 is the planet to race next.
        assertEquals("saved", 2, Emulator.record("planetriders_savegames", 1)[0]);

        // the race's pause menu: Main menu, Yes
        Emulator.press(Emulator.FIRE);
        Emulator.waitForScreen(0);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        // The FIRE that confirms comes only after the restart state below is set up.
        Emulator.press(Emulator.DOWN);
        // as after a restart (PRMIDlet's constructor loads the selection)
        GameData.currentPlanet = -1;
        GameData.selection[0] = -1;
        GameData.loadSelection();
        Emulator.press(Emulator.FIRE);
        // Back on the title, screen 2.
        Emulator.waitForScreen(2);
        // Play, two DOWNs, FIRE: Championship, which shows the New and Continue page 2 because a
        // save exists.
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertEquals("New or Continue", 2, Emulator.titleMenu().state);
        // DOWN to Continue, which must take planet 2 from the reloaded save.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForScreen(3);
        assertEquals(2, GameData.currentPlanet);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForScreen(0);
        assertTrue(GameData.championship);
        assertEquals("the next planet's race", 2, GameData.currentPlanet);
    }
}

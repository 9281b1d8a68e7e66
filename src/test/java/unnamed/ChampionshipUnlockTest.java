/*
 * Continues a championship saved before race 5 with 40 points and finishes that race. It checks
 * that the award banner shows text 54, that the rider's inner league is marked won, and that the
 * save is cleared before the title returns.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulator.Runner.class)
public class ChampionshipUnlockTest {

    @Test
    public void winningTheInnerLeagueOpensTheRidersOuterLeague() throws Exception {
        Emulator.toTitle();
        Emulator.savedChampionship(5, 40);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE); // Continue
        Emulator.waitForScreen(3);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForScreen(0);
        assertEquals("the fifth race", 5, GameData.currentPlanet);
        // Before the last race the inner league is not yet won.
        assertFalse(GameData.innerLeagueWon[0]);
        Emulator.raceToFinish();
        Emulator.press(Emulator.FIRE); // results
        Emulator.press(Emulator.FIRE); // standings
        Emulator.press(Emulator.FIRE); // the award
        // awardBanner is a private field of the race screen, read by reflection.
        MessageBox award = (MessageBox) Emulator.field(GameData.screens[0], "awardBanner");
        assertEquals("inner league won, outer league open", 54, award.textId);
        assertTrue(GameData.innerLeagueWon[0]);
        Emulator.press(Emulator.FIRE);
        // With the championship over, the save's first byte is -1, so there is nothing to
        // continue.
        assertEquals("the save is cleared", -1, Emulator.record("planetriders_savegames", 1)[0]);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForScreen(2);
    }
}

/*
 * Starts a race, pauses it with the left soft key into stage 5, checks the player's progress stays
 * fixed for a second, then resumes with FIRE and checks the progress grows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulator.Runner.class)
public class RacePauseTest {

    @Test
    public void leftSoftKeyPausesTheRaceAndResumeGoesOn() throws Exception {
        Emulator.toTitle();
        Emulator.toRace(1, 0);
        final RaceScene race = (RaceScene) GameData.screens[0];
        Emulator.press(Emulator.FIRE);
        Emulator.waitForRace();
        // A second of racing so the player is moving before the pause.
        Emulator.sleep(1000);
        Emulator.press(Emulator.LEFT_SOFT);
        assertEquals("pause menu", 5, Emulator.stage());
        float progress = race.playerRider.progress;
        Emulator.sleep(1000);
        // With a delta of 0 the progress must be exactly unchanged.
        assertEquals("the race stands still", progress, race.playerRider.progress, 0.0f);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForRace();
        Emulator.sleep(500);
        assertTrue("it goes on", race.playerRider.progress > progress);
    }
}

/*
 * Runs a whole race under Emulator.steer until the stage leaves 3 or 150 seconds pass, asserting
 * at each step that the player stays within half the track's mainScale of the centre. It then
 * checks that the highest whole lap was 3 and stage 6 follows. Ranks 1 to 6 must each go to one
 * rider and the points table must sum to 26. Two FIRE presses then lead through results (stage 4)
 * to the end menu (stage 5).
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulator.Runner.class)
public class SingleRaceTest {

    @Test
    public void threeLapsAgainstFiveRidersEndInTheResultsTable() throws Exception {
        Emulator.toTitle();
        Emulator.toRace(1, 0);
        final RaceScene race = (RaceScene) GameData.screens[0];
        assertEquals("the player and five riders", 6, race.riders.length);
        Emulator.press(Emulator.FIRE); // skips the fly-by
        Emulator.waitForRace();
        int lap = 0;
        // The deadline ends a race that never finishes, and the lap assert then fails.
        long end = System.currentTimeMillis() + 150000;
        while (Emulator.stage() == 3 && System.currentTimeMillis() < end) {
            Emulator.steer(race.playerRider);
            assertTrue("inside the track", Math.abs(race.playerRider.xPos) <= LevelLoader.track.mainScale / 2);
            // Progress counts laps, so its whole part is the lap reached; finishing at 3.x gives
            // 3.
            if ((int) race.playerRider.progress > lap) {
                lap = (int) race.playerRider.progress;
            }
        }
        assertEquals("finished after three laps", 3, lap);
        assertEquals(6, Emulator.stage());

        // Seven slots let ranks 1 to 6 index directly and leave slot 0 unused; a shared rank shows
        // as a count of 2 and a missing one as 0.
        int[] places = new int[7];
        int points = 0;
        for (int i = 0; i < race.riders.length; i++) {
            places[race.riders[i].rank]++;
        }
        for (int i = 0; i < GameData.championshipPoints.length; i++) {
            points += GameData.championshipPoints[i];
        }
        for (int place = 1; place <= 6; place++) {
            assertEquals("one rider in place " + place, 1, places[place]);
        }
        assertEquals("10+6+4+3+2+1 points", 26, points);

        Emulator.press(Emulator.FIRE);
        assertEquals("results", 4, Emulator.stage());
        Emulator.press(Emulator.FIRE);
        assertEquals("Restart, Main menu, Exit", 5, Emulator.stage());
    }
}

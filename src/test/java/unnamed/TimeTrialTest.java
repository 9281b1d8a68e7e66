package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Time trial (TimeTrialScreen): both tests run in one game, each from the title or from the end menu's Restart. */
@RunWith(Emulator.Runner.class)
public class TimeTrialTest {

    @Test
    public void aFasterLapIsKeptAsThePlanetsBestTimeAndSaved() throws Exception {
        TimeTrialScreen trial = driveLap(600000L); // ten minutes to beat
        // currentPlanet counts from 1, while bestTimes is indexed from 0.
        int planet = GameData.currentPlanet - 1;
        // Times are milliseconds: 600000 is ten minutes and 5000 is five seconds.
        long elapsed = ((Long) Emulator.field(trial, "elapsed")).longValue();
        assertTrue("a lap's time", elapsed > 5000 && elapsed < 600000);
        assertEquals("kept as the best time", elapsed, GameData.bestTimes[planet]);
        assertTrue("new record", ((Boolean) Emulator.field(trial, "newRecord")).booleanValue());

        Emulator.press(Emulator.FIRE);
        assertEquals("Restart, Main menu, Exit", 2, TimeTrialScreen.getPauseMenu(trial).state);
        // Down twice reaches Exit, Fire opens its question, and Down moves to Yes.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE); // Exit, Yes: the progress is saved
        // Cleared, so that only the reload can bring the value back.
        GameData.bestTimes[planet] = 0L;
        GameData.loadProgress();
        assertEquals("saved with the progress", elapsed, GameData.bestTimes[planet]);
    }

    @Test
    public void aSlowerLapLeavesTheBestTime() throws Exception {
        // A 1000 ms best time: any real lap is slower, since the first test sees over 5000.
        TimeTrialScreen trial = driveLap(1000L); // a second to beat
        assertEquals(1000L, GameData.bestTimes[GameData.currentPlanet - 1]);
        assertFalse("no record", ((Boolean) Emulator.field(trial, "newRecord")).booleanValue());
        Emulator.press(Emulator.FIRE);
        assertEquals("Restart, Main menu, Exit", 2, TimeTrialScreen.getPauseMenu(trial).state);
    }

    /**
     * The screen keeps phase as a short: 3 is driving and 4 is the finish.
     */
    private static int phase() throws Exception {
        return ((Short) Emulator.field(GameData.screens[7], "phase")).intValue();
    }

    /**
     * Starts a time trial (from the title, or Restart on the end menu) with the given best time for the planet,
     * drives one lap and waits for the car to stop.
     */
    private static TimeTrialScreen driveLap(long best) throws Exception {
        // Restart works only while the time-trial screen is current; otherwise start again from
        // the title.
        if (GameData.screenManager == null || GameData.screens[7] == null || GameData.screenManager.screen != GameData.screens[7]) {
            Emulator.toTitle();
            Emulator.toRace(3, 7); // Play, Time trial, the first planet and rider
        } else {
            Emulator.press(Emulator.FIRE); // Restart, at the top of the end menu
            Emulator.waitForScreen(7);
        }
        final TimeTrialScreen trial = (TimeTrialScreen) GameData.screens[7];
        Emulator.press(Emulator.FIRE); // skips the countdown
        Emulator.waitFor("the start", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return phase() == 3;
            }
        });
        GameData.bestTimes[GameData.currentPlanet - 1] = best;
        // Each lap gets a one-minute cap, so a stuck drive fails instead of hanging.
        long end = System.currentTimeMillis() + 60000;
        while (phase() == 3 && System.currentTimeMillis() < end) {
            Emulator.steer(trial.rider);
        }
        assertEquals("one lap", 1, (int) trial.rider.progress);
        assertEquals("the finish", 4, phase());
        Emulator.waitFor("the car to stop", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return trial.rider.speed <= 0.0F;
            }
        });
        Emulator.sleep(300);
        return trial;
    }
}

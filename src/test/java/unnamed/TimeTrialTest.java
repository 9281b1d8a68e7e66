package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulator.Runner.class)
public class TimeTrialTest {

    static int phase() throws Exception {
        return ((Short) Emulator.field(GameData.racers[7], "phase")).intValue();
    }

    @Test
    public void explore() throws Exception {
        Emulator.toTitle();
        Emulator.toRace(3, 7);
        final GameplayScreen trial = (GameplayScreen) GameData.racers[7];
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the start", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return phase() == 3;
            }
        });
        Emulator.sleep(1000);
        Emulator.press(Emulator.LEFT_SOFT);
        Config menu = GameplayScreen.getPauseMenu(trial);
        float progress = trial.rider.progress;
        Object el = Emulator.field(trial, "elapsed");
        Emulator.sleep(1000);
        System.out.println("paused phase " + phase() + " menu " + menu.state + " progress " + progress + " -> " + trial.rider.progress + " elapsed " + el + " -> " + Emulator.field(trial, "elapsed"));
        Emulator.press(Emulator.FIRE);
        Emulator.sleep(1500);
        System.out.println("resumed phase " + phase() + " progress " + trial.rider.progress);
        long end = System.currentTimeMillis() + 60000;
        while (phase() == 3 && System.currentTimeMillis() < end) {
            Emulator.steer(trial.rider);
        }
        System.out.println("lap done phase " + phase() + " elapsed " + Emulator.field(trial, "elapsed"));
        Emulator.press(Emulator.FIRE);
        for (int i = 0; i < 10; i++) {
            System.out.println("phase " + phase() + " speed " + trial.rider.speed + " best " + GameData.bestTimes[GameData.currentPlanet - 1] + " rec " + Emulator.field(trial, "newRecord") + " menu " + menu.state);
            Emulator.sleep(250);
        }
    }
}

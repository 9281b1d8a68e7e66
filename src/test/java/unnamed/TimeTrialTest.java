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
        System.out.println("planet " + GameData.currentPlanet + " phase " + phase() + " best " + GameData.bestTimes[GameData.currentPlanet - 1]);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the start", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return phase() == 3;
            }
        });
        long t0 = System.currentTimeMillis();
        long end = t0 + 150000;
        int n = 0;
        while (phase() == 3 && System.currentTimeMillis() < end) {
            Emulator.steer(trial.rider);
            if (++n % 250 == 0) {
                System.out.println("progress " + trial.rider.progress + " x " + trial.rider.xPos + " speed " + trial.rider.speed + " elapsed " + Emulator.field(trial, "elapsed"));
            }
        }
        System.out.println("lap done in " + (System.currentTimeMillis() - t0) + " phase " + phase() + " elapsed " + Emulator.field(trial, "elapsed"));
        for (int i = 0; i < 20; i++) {
            System.out.println("phase " + phase() + " speed " + trial.rider.speed + " best " + GameData.bestTimes[GameData.currentPlanet - 1] + " rec " + Emulator.field(trial, "newRecord"));
            Emulator.sleep(250);
        }
        Emulator.press(Emulator.FIRE);
        Emulator.sleep(1500);
        Config menu = GameplayScreen.getPauseMenu(trial);
        System.out.println("phase " + phase() + " menu state " + menu.state + " stage " + Emulator.field(trial, "transitionStage"));
        long best = GameData.bestTimes[GameData.currentPlanet - 1];
        GameData.bestTimes[GameData.currentPlanet - 1] = 0;
        GameData.loadProgress();
        System.out.println("loaded " + GameData.bestTimes[GameData.currentPlanet - 1] + " vs " + best);
        GameData.bestTimes[GameData.currentPlanet - 1] = best;
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        for (int i = 0; i < 40; i++) {
            System.out.println("screen " + (GameData.levelLoader.screen == trial) + " active " + trial.isActive() + " phase " + phase() + " stage " + Emulator.field(trial, "transitionStage"));
            Emulator.sleep(250);
        }
    }
}

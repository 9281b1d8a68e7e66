package unnamed;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulator.Runner.class)
public class StartTest {

    @Test
    public void firstStartAsksLanguage() {
        Emulator.waitForScreen(5);
        System.out.println("screen " + GameData.levelLoader.screen);
    }
}

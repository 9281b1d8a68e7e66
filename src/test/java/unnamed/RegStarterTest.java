/*
 * Launches the suite described by other.jad and checks that the current MIDlet is the emulator's
 * launcher, so no game is left running.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class RegStarterTest {

    @Test
    public void suiteWhoseMidlet1DiffersIsClosedAtOnce() throws Exception {
        Emulator.launch("/other.jad");
        assertEquals("no game runs, the launcher is back", "org.microemu.app.launcher.Launcher",
                MIDletBridge.getCurrentMIDlet().getClass().getName());
    }
}

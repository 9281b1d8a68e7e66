package unnamed;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Parts of the screens on plain input: the rider panel and the menus' focus search. */
@RunWith(Emulator.Runner.class)
public class ScreenPartsTest {

    @Test
    public void riderPanelTakesAPilotIdPastTheTable() {
        // Reach the title first, so GameData.screenGraphics and pilotData hold values for the
        // panel.
        Emulator.toTitle();
        InfoPanel panel = new InfoPanel(0, "RAZOR BOYS", GameData.screenGraphics, 3.7F, 2.0F, 60, false, false);
        // setPilot wraps it round to the first pilot: no ArrayIndexOutOfBoundsException
        panel.setPilot(GameData.pilotData.length, "RAZOR BOYS", 3.7F, 2.0F, 60, false, false);
    }

    /** An owner whose items can be focused while it is on. */
    private static final class Owner implements MenuAction {
        /**
         * The test turns this on midway to make an owner's items focusable.
         */
        boolean on;

        Owner(boolean on) {
            this.on = on;
        }

        public void perform() {
        }

        public boolean isActive() {
            return on;
        }
    }

    @Test
    public void focusSearchStartsAfreshAfterOneThatFoundNothing() {
        // The panel's owner is on, but the child's owner starts off, so the first search finds
        // nothing.
        ToggleTextItem panel = new ToggleTextItem(null, 0, 1, null, new Owner(true));
        Owner itemOwner = new Owner(false);
        ToggleTextItem item = new ToggleTextItem(null, 0, 1, null, itemOwner);
        panel.addChild(item);
        panel.focus();
        assertNull("nothing else to focus", panel.focusPrevious());
        panel.focus(); // as FocusManager keeps the focus where it was
        itemOwner.on = true;
        assertSame("the item, now on", item, panel.focusPrevious());
    }
}

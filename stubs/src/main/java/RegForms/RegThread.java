/*
 * Stand-in of the registration library's demo thread: counts the minutes the game runs
 * and, once the demo is used up, stops the unregistered game with a registration notice.
 */
package RegForms;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import Reg.Registrator;

public class RegThread extends Thread implements CommandListener {

    public static final int DEMO_MINUTES = 4;

    private final MIDlet midlet;
    private final Registrator registrator;
    private Form notice;

    public RegThread(MIDlet midlet, Registrator registrator) {
        this.midlet = midlet;
        this.registrator = registrator;
    }

    public void run() {
        long played = 0;
        while (true) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                return;
            }
            if (registrator.isRegistered()) {
                return;
            }
            Display display;
            try {
                display = Display.getDisplay(midlet);
            } catch (RuntimeException ex) {
                return; // the MIDlet has closed: the host has no display for it
            }
            if (registrator.getDemoModeElapsed() >= DEMO_MINUTES) {
                if (notice == null) {
                    notice = new Form("Planet Riders 3D");
                    notice.append("The demo is over. Register the game to play on.");
                    notice.addCommand(new Command("Exit", Command.EXIT, 1));
                    notice.setCommandListener(this);
                }
                if (display.getCurrent() != notice) {
                    display.setCurrent(notice);
                }
            } else if (display.getCurrent() != null && (played += 1000) >= 60000) {
                played = 0;
                registrator.addDemoMinute();
            }
        }
    }

    public void commandAction(Command c, Displayable d) {
        midlet.notifyDestroyed();
    }
}

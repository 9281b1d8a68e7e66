/*
 * Starts a MIDlet only after a security check passes. On success it creates a Registrator and may
 * start a RegThread; on failure it clears the display and destroys the MIDlet.
 */
package unnamed;

import Reg.Registrator;

import RegForms.RegThread;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class RegStarter {

    private static Registrator registrator = null;
    private static String appInfo = "Planet Riders 3D, /ico.png, DorteNor.PRMIDlet";

    public static void start(MIDlet midlet) {
	String manifestData = "";
	boolean proceed = false;
	// The check passes only when it returns an empty string; any other result leaves proceed false
	// and leads to shutdown.
	if ((manifestData = Registrator.CheckMidletsSecutiry(midlet, new String[]{appInfo})).compareTo("") == 0) {
	    registrator = new Registrator(midlet);
	    proceed = true;
	}
	if (proceed) {
	    RegThread thread = new RegThread(midlet, registrator);
	    if (registrator.getDemoModeElapsed() < 4 || !registrator.isRegistered()) {
		thread.start();
	    }
	} else {
	    try {
		Display.getDisplay(midlet).setCurrent(null);
		midlet.notifyDestroyed();
	    } catch (Exception ex) {
		ex.printStackTrace();
	    }
	}
    }
}

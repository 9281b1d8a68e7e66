/*
 * Stand-in of the SMS registration (licence) library that RegStarter calls.
 * Nothing here can pay or register: isRegistered() is false. It checks the suite's
 * MIDlet-<n> attributes and counts the demo minutes in a record store.
 */
package Reg;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class Registrator {

    private static final String STORE = "regdemo";

    private int demoMinutes;

    public Registrator(MIDlet midlet) {
        try {
            RecordStore rs = RecordStore.openRecordStore(STORE, true);
            if (rs.getNumRecords() > 0) {
                byte[] b = rs.getRecord(1);
                demoMinutes = b[0] & 0xFF;
            }
            rs.closeRecordStore();
        } catch (Exception ex) {
            demoMinutes = 0;
        }
    }

    /** "" when every given string is the suite's MIDlet-<n> attribute, else the first that differs. */
    public static String CheckMidletsSecutiry(MIDlet midlet, String[] midlets) {
        for (int i = 0; i < midlets.length; i++) {
            String attr = midlet.getAppProperty("MIDlet-" + (i + 1));
            if (attr == null || !attr.trim().equals(midlets[i].trim())) {
                return "MIDlet-" + (i + 1);
            }
        }
        return "";
    }

    public int getDemoModeElapsed() {
        return demoMinutes;
    }

    public boolean isRegistered() {
        return false;
    }

    /** One more demo minute used, kept in the record store. */
    public void addDemoMinute() {
        demoMinutes++;
        try {
            RecordStore rs = RecordStore.openRecordStore(STORE, true);
            byte[] b = new byte[] { (byte) Math.min(demoMinutes, 255) };
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, b, 0, 1);
            } else {
                rs.addRecord(b, 0, 1);
            }
            rs.closeRecordStore();
        } catch (Exception ex) {
        }
    }
}

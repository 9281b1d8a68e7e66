/*
 * Holds the game's shared state in static fields and stores parts of it in MIDP record stores. Two
 * stores are used: "planetriders_savegames" holds the championship selection and points, and
 * "planetriders" holds settings and progress. Each store keeps its whole payload in record 1.
 * Fields are written with DataOutputStream and read back with DataInputStream in the same order,
 * so each save method and its load method must change together. Errors are swallowed, which leaves
 * fields unchanged or only partly loaded. Two helpers draw straight to the shared canvas: one for
 * the planet name and one for a centred message.
 */
package unnamed;

import DorteNor.PRMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameData {

    public static boolean musicEnabled = true;
    public static boolean sfxEnabled = true;
    public static boolean askLanguage = true;
    public static boolean unlockedAll = false;
    public static boolean shadowUnlocked = false;
    public static boolean musicRestartPending = false;
    public static String musicPath = null;
    public static boolean firstRun = true;
    public static byte detailLevel = 1;
    public static String levelPath = "/DorteNor/content/level/";
    public static boolean[] innerLeagueWon = new boolean[7];
    public static boolean[] outerLeagueWon = new boolean[7];
    public static byte[] selection = new byte[]{-1, -1};
    public static byte[] championshipPoints = new byte[7];
    public static int language = 0;
    public static int selectedRider = 0;
    public static short shipsDestroyed = 0;
    /**
     * Ten longs, serialized as 80 bytes at the end of the progress record.
     */
    public static long[] bestTimes = new long[10];
    public static boolean championshipInProgress = false;
    public static byte league;
    public static boolean championship;
    public static int currentPlanet = 1;
    public static StringTable strings;
    public static Font uiFont;
    public static Graphics screenGraphics;
    public static RenderTarget renderer;
    public static SceneTraverser sceneTraverser;
    public static int screenWidth;
    public static int screenHeight;
    public static MidiPlayer soundPlayer;
    public static int loadingBarY;
    public static GameCanvas canvas;
    public static PRMIDlet midlet;
    public static short gameType = 0;
    public static boolean timeTrial = false;
    public static ScreenManager screenManager;
    public static BaseScreen[] screens;
    public static int logoHeight = 50;
    public static int upKey = 2;
    public static int downKey = 64;
    public static RecordStore saveStore = null;
    public static boolean vibration = false;
    public static boolean autoAim = false;
    public static boolean bluetoothAvailable = false;
    public static long[] recordTimes = new long[2];
    /**
     * 3 × 60 × 1000 = 180000 ms; loadProgress substitutes it for stored record times of zero.
     */
    public static long defaultRecordTime = 3 * 60 * 1000;
    public static int cameraHeight = 200;
    /**
     * Each row holds the team, country, pilot name, portrait path and three numeric strings. The
     * last row has only four entries, so any code reading indices 4 to 6 must skip it.
     */
    public static final String[][] pilotData = new String[][]{
        {"RAZOR BOYS", "USA", "T. DAYTON", "/DorteNor/content/interface/menu/pilots/pilot_terence.png", "8", "6", "6"},
        {"BORSIKOV", "RUS", "S. KARNOV", "/DorteNor/content/interface/menu/pilots/pilot_karnov.png", "5", "10", "6"},
        {"TYPHOON", "GBR", "H. DARK", "/DorteNor/content/interface/menu/pilots/pilot_dark.png", "7", "8", "6"},
        {"MIRAGE", "FRA", "J. MAXIME", "/DorteNor/content/interface/menu/pilots/pilot_francine.png", "7", "5", "6"},
        {"MASAMITSU", "JPN", "Y. MIFUNE", "/DorteNor/content/interface/menu/pilots/pilot_yoshi.png", "10", "2", "6"},
        {"HAMMER", "GER", "H. v. STAHL", "/DorteNor/content/interface/menu/pilots/pilot_stahl.png", "6", "9", "6"},
        {"???", "???", "SHADOW", "/DorteNor/content/interface/menu/pilots/pilot_shadow.png"}};
    /**
     * Read with currentPlanet - 1, so currentPlanet runs from 1 to 10.
     */
    private static String[][] planetData = new String[][]{
        {"MERCURY", "OVERDRIVE"}, {"VENUS", "MOTODROME"},
        {"EARTH", "AEROSPACE"}, {"MOON", "SPEEDWAY"},
        {"MARS", "MEGAPLEX"}, {"JUPITER", "SKYDOME"},
        {"SATURN", "RINGRIDE"}, {"URANUS", "ORBITAL ARENA"},
        {"NEPTUNE", "GYROSCAPE"}, {"PLUTO", "OUTER RIM"}
    };

    public static final boolean detectBluetooth() {
        try {
            // Loading the class by name tests whether the Bluetooth API is present without a
            // compile-time reference. Throwable is caught because a missing class can raise an
            // Error as well as an Exception.
            Class.forName("javax.bluetooth.LocalDevice");
            bluetoothAvailable = true;
        } catch (Throwable t) {
            bluetoothAvailable = false;
        }
        // support is always reported as unavailable
        bluetoothAvailable = false;
        return bluetoothAvailable;
    }

    public static final void saveGame() {
        // selection copies the current planet and rider as bytes before they are written.
        selection[0] = (byte) currentPlanet;
        selection[1] = (byte) selectedRider;
        ByteArrayOutputStream saveStream;
        DataOutputStream outputStream;
        try {
            // true creates the store if it does not exist yet.
            saveStore = RecordStore.openRecordStore("planetriders_savegames", true);
        } catch (RecordStoreException e) {
            return;
        }
        try {
            saveStream = new ByteArrayOutputStream();
            outputStream = new DataOutputStream(saveStream);
            // Record layout: planet byte, rider byte, then seven point bytes, 9 bytes in all.
            outputStream.writeByte(selection[0]);
            outputStream.writeByte(selection[1]);
            for (int i = 0; i < championshipPoints.length; i++) {
                outputStream.writeByte(championshipPoints[i]);
            }
            outputStream.close();
            saveStream.close();
            try {
                // In a new, empty store, setRecord on ID 1 throws a RecordStoreException.
                // addRecord then creates the first record, which MIDP numbers 1.
                saveStore.setRecord(1, saveStream.toByteArray(), 0, saveStream.toByteArray().length);
            } catch (RecordStoreException e) {
                saveStore.addRecord(saveStream.toByteArray(), 0, saveStream.toByteArray().length);
            }
            saveStore.closeRecordStore();
            saveStore = null;
        } catch (IOException e) {
        } catch (RecordStoreException e) {
        }
    }

    public static final void loadSelection() {
        ByteArrayInputStream byteArrayInputStream;
        DataInputStream inputStream;
        try {
            // Probes that the store exists and closes it again; a missing store throws here and
            // again below, so nothing is loaded and defaults remain.
            saveStore = RecordStore.openRecordStore("planetriders_savegames", false);
            saveStore.closeRecordStore();
        } catch (RecordStoreException e) {
        }
        try {
            saveStore = RecordStore.openRecordStore("planetriders_savegames", false);
            byte[] byteArray = saveStore.getRecord(1);
            byteArrayInputStream = new ByteArrayInputStream(byteArray);
            inputStream = new DataInputStream(byteArrayInputStream);
            // Only the selection array is filled; currentPlanet and selectedRider are not updated
            // from it here.
            selection[0] = inputStream.readByte();
            selection[1] = inputStream.readByte();
            for (int i = 0; i < championshipPoints.length; i++) {
                championshipPoints[i] = inputStream.readByte();
            }
            inputStream.close();
            byteArrayInputStream.close();
            saveStore.closeRecordStore();
            saveStore = null;
        } catch (RecordStoreException e) {
        } catch (IOException e) {
        }
    }

    public static final void loadProgress() {
        ByteArrayInputStream byteArrayInputStream;
        DataInputStream inputStream;
        try {
            // Existence probe, as in loadSelection.
            saveStore = RecordStore.openRecordStore("planetriders", false);
            saveStore.closeRecordStore();
        } catch (RecordStoreException e) {
        }
        try {
            saveStore = RecordStore.openRecordStore("planetriders", false);
            byte[] byteArray = saveStore.getRecord(1);
            byteArrayInputStream = new ByteArrayInputStream(byteArray);
            inputStream = new DataInputStream(byteArrayInputStream);
            // Layout: 2 booleans, a byte, 7 + 7 booleans, 2 longs, an int, a boolean, an int, a
            // short, 2 booleans, 10 longs and a boolean, 127 bytes in total.
            musicEnabled = inputStream.readBoolean();
            sfxEnabled = inputStream.readBoolean();
            detailLevel = inputStream.readByte();
            for (int i = 0; i < innerLeagueWon.length; i++) {
                innerLeagueWon[i] = inputStream.readBoolean();
            }
            for (int i = 0; i < outerLeagueWon.length; i++) {
                outerLeagueWon[i] = inputStream.readBoolean();
            }
            long temp = 0;
            for (int i = 0; i < recordTimes.length; i++) {
                temp = inputStream.readLong();
                // Zero marks an unset record time and becomes 180000. The next saveProgress then
                // writes 180000 back.
                recordTimes[i] = (temp == 0 ? defaultRecordTime : temp);
            }
            language = inputStream.readInt();
            askLanguage = inputStream.readBoolean();
            selectedRider = inputStream.readInt();
            shipsDestroyed = inputStream.readShort();
            vibration = inputStream.readBoolean();
            autoAim = inputStream.readBoolean();
            for (int i = 0; i < bestTimes.length; i++) {
                bestTimes[i] = inputStream.readLong();
            }
            // A shorter record ends with an EOFException before this point. Fields read before it
            // keep their new values and later ones keep their defaults.
            unlockedAll = inputStream.readBoolean();
            inputStream.close();
            byteArrayInputStream.close();
            saveStore.closeRecordStore();
            saveStore = null;
        } catch (RecordStoreException e) {
        } catch (IOException e) {
        }

    }

    public static final void saveProgress() {
        ByteArrayOutputStream saveStream;
        DataOutputStream outputStream;
        try {
            saveStore = RecordStore.openRecordStore("planetriders", true);
        } catch (RecordStoreException e) {
            return;
        }
        try {
            saveStream = new ByteArrayOutputStream();
            outputStream = new DataOutputStream(saveStream);
            outputStream.writeBoolean(musicEnabled);
            outputStream.writeBoolean(sfxEnabled);
            outputStream.writeByte(detailLevel);
            for (int i = 0; i < innerLeagueWon.length; i++) {
                outputStream.writeBoolean(innerLeagueWon[i]);
            }
            for (int i = 0; i < outerLeagueWon.length; i++) {
                outputStream.writeBoolean(outerLeagueWon[i]);
            }
            for (int i = 0; i < recordTimes.length; i++) {
                outputStream.writeLong(recordTimes[i]);
            }
            outputStream.writeInt(language);
            outputStream.writeBoolean(askLanguage);
            outputStream.writeInt(selectedRider);
            outputStream.writeShort(shipsDestroyed);
            outputStream.writeBoolean(vibration);
            outputStream.writeBoolean(autoAim);
            for (int i = 0; i < bestTimes.length; i++) {
                outputStream.writeLong(bestTimes[i]);
            }
            outputStream.writeBoolean(unlockedAll);
            outputStream.close();
            saveStream.close();
            try {
                saveStore.setRecord(1, saveStream.toByteArray(), 0, saveStream.toByteArray().length);
            } catch (RecordStoreException e) {
                saveStore.addRecord(saveStream.toByteArray(), 0, saveStream.toByteArray().length);
            }
            saveStore.closeRecordStore();
            saveStore = null;
        } catch (IOException e) {
        } catch (RecordStoreException e) {
        }
    }

    /**
     * Returns the int stored at the start of record 1 of "SMSGames". It returns 0 when the store
     * is missing, has no record 1 or is too short.
     */
    public static final int loadSmsScore() {
        ByteArrayInputStream byteArrayInputStream;
        DataInputStream inputStream;
        try {
            // false, so a missing store is not created and the method returns 0.
            saveStore = RecordStore.openRecordStore("SMSGames", false);
        } catch (RecordStoreException e) {
            return 0;
        }
        try {
            byte[] byteArray = saveStore.getRecord(1);
            byteArrayInputStream = new ByteArrayInputStream(byteArray);
            inputStream = new DataInputStream(byteArrayInputStream);
            int sms = inputStream.readInt();
            saveStore.closeRecordStore();
            saveStore = null;
            return sms;
        } catch (IOException e) {
            return 0;
        } catch (RecordStoreException e) {
            return 0;
        }
    }

    public static final void drawPlanetName() {
        TextRenderer.setFont(1);
        // Planet name one text line below y = 14, with the second column of the row drawn one line
        // lower.
        AnchoredGraphics.drawAlignedText(planetData[currentPlanet - 1][0], 0, 14 + TextRenderer.getSpacing(), 0xfff000);
        AnchoredGraphics.drawAlignedText(planetData[currentPlanet - 1][1], 0, 14 + TextRenderer.getSpacing() * 2, 0xfff000);
        canvas.flushGraphics();
    }

    public static final void drawMessage(String text) {
        screenGraphics.setColor(0x000000);
        // Black band three font heights tall, from two heights above centre to one below. For
        // example, with screenHeight 320 and height 16 the band spans y 128 to 176 and the text
        // starts at 144.
        screenGraphics.fillRect(0, screenHeight / 2 - uiFont.getHeight() * 2, screenWidth, uiFont.getHeight() * 3);
        TextRenderer.setFont(2);
        // Centred using uiFont's width, although the text is drawn in TextRenderer font 2.
        TextRenderer.drawText(text, screenWidth / 2 - (uiFont.stringWidth(text) / 2), screenHeight / 2 - uiFont.getHeight());
        canvas.flushGraphics();
    }

}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Bluetooth race's link on BlueCove's emulator stack: the server and the client are two devices
 * in this JVM, each on a stack of its own. The emulator's inquiry takes about eleven seconds.
 */
public class BluetoothLinkTest {

    /**
     * Key under which the transform's float array is read from values.
     */
    private static final Byte TRANSFORM = new Byte((byte) 5);

    @BeforeClass
    public static void startEmulator() {
        // One in-process emulator server serves every test in the class.
        EmulatorTestsHelper.startInProcessServer();
    }

    @AfterClass
    public static void stopEmulator() {
        EmulatorTestsHelper.stopInProcessServer();
    }

    /** A server begun on a device of its own, and ended there at once if asked. */
    private static BluetoothServer server(final boolean ended) throws Exception {
        final BluetoothServer server = new BluetoothServer();
        EmulatorTestsHelper.runNewEmulatorStack(new Runnable() {
            public void run() {
                server.begin();
                if (ended) {
                    server.end();
                }
            }
        }).join();
        return server;
    }

    /** A client begun on a device of its own, which its search thread shares. */
    private static BluetoothClient client() throws Exception {
        final BluetoothClient client = new BluetoothClient();
        EmulatorTestsHelper.runNewEmulatorStack(new Runnable() {
            public void run() {
                try {
                    // Making this stack the default lets the threads started by begin() use the
                    // same device; run() cannot throw checked exceptions, so the exception is
                    // wrapped.
                    BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                client.begin();
            }
        }).join();
        return client;
    }

    @Test
    public void clientJoinsWaitingServer() throws Exception {
        server(false);
        final BluetoothClient client = client();
        Emulator.waitFor("the client's connection", new Emulator.Condition() {
            public boolean holds() {
                return client.ready;
            }
        });
    }

    @Test
    public void endedServerTakesNoClient() throws Exception {
        server(true);
        final BluetoothClient client = client();
        // Waiting for the search to end, not for ready, shows that the connection never comes.
        Emulator.waitFor("the client's search to end", new Emulator.Condition() {
            public boolean holds() {
                return client.isFinished();
            }
        });
        assertFalse(client.ready);
    }

    private static LinkMessage transform(float progress) {
        LinkMessage data = new LinkMessage();
        // Progress is the second argument and is read back as index 1 of the float array.
        data.setTransformData(0f, progress, 0, 0, new Vector3D(), 0f, new Vector3D(), 0, false, false);
        data.markDirty();
        return data;
    }

    @Test
    public void receivedTransformLeavesQueuedOneAlone() {
        byte[] rival = transform(1f).serialize();
        LinkMessage own = transform(2f);
        // The received transform lands in own.values, but serialize() must still send the queued
        // 2f.
        own.receive(rival, rival.length);
        byte[] sent = own.serialize();
        LinkMessage peer = new LinkMessage();
        peer.receive(sent, sent.length);
        assertEquals(1f, ((float[]) own.values.get(TRANSFORM))[1], 0f);
        assertEquals(2f, ((float[]) peer.values.get(TRANSFORM))[1], 0f);
    }
}

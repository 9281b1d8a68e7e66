/*
 * Runs the client side of an L2CAP link. begin() makes the local device discoverable, starts a
 * general inquiry and then launches a thread that executes run(). Each discovered device is
 * appended to foundDevices. When the inquiry completes with at least one device, linkState becomes
 * 2, and run() searches the devices one at a time for the server's UUID, blocking on lock until
 * each search reports completion. The first service URL found moves linkState to 3; run() then
 * opens the connection, sizes the base-class buffers from the MTUs and stops. After that,
 * prepare() moves traffic on each call, and end() closes everything and sets state 4.
 */
package unnamed;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;

public final class BluetoothClient extends BluetoothLink implements Runnable {

    /**
     * Grows by exactly one element per successful deviceDiscovered callback, so its length matches
     * deviceCount after each one.
     */
    private RemoteDevice[] foundDevices;

    /**
     * Index of the next device in foundDevices that run() will search for services; reset to 0
     * when the inquiry completes.
     */
    private int searchIndex;

    /**
     * Progress of the link: 0 before inquiry, 1 during inquiry, 2 while service searches run, 3
     * once a URL is known, 5 when connected and 4 after end(). It is volatile because discovery
     * callbacks and the worker thread both write it.
     */
    private volatile int linkState;

    /**
     * Ends the run() loop; set by a successful connect and by end().
     */
    private volatile boolean finished;

    /**
     * Cleared before each service search and set inside the lock by the completion callback, so
     * run() can tell a real completion from a spurious wakeup.
     */
    private boolean searchDone;

    public int deviceCount;

    public DiscoveryAgent discoveryAgent;

    public L2CAPConnection connection;

    /**
     * Monitor shared by run() and the service-search callbacks for the completion handshake.
     */
    public Object lock = new Object();

    public UUID[] searchUuids;

    /**
     * Connection URL from the first matching service record; once it is non-null, run() switches
     * to connecting.
     */
    public String serviceUrl;

    public BluetoothClient() {
        this.serviceUrl = null;
        // Searches only for the UUID that the server side publishes.
        this.searchUuids = new UUID[]{BluetoothServer.serviceUuid};
        this.discoveryAgent = null;
        this.connection = null;
    }

    public final void begin() {
        this.linkState = 0;
        this.finished = false;
        // If the local device or its agent cannot be obtained, the exception is printed and
        // discoveryAgent stays null, so the check below returns with linkState still 0 and no
        // thread started.
        try {
            LocalDevice localDevice = LocalDevice.getLocalDevice();
            localDevice.setDiscoverable(DiscoveryAgent.GIAC);
            this.discoveryAgent = localDevice.getDiscoveryAgent();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (this.discoveryAgent == null) {
            return;
        }

        try {
            this.linkState = 1;
            this.deviceCount = 0;
            // The inquiry runs asynchronously; this listener fills foundDevices and, on
            // completion, either advances to service search (state 2) or ends the link when
            // nothing was found.
            this.discoveryAgent.startInquiry(DiscoveryAgent.GIAC, new DiscoveryListener() {
                private final BluetoothClient client;

                {
                    this.client = BluetoothClient.this;
                }

                public final void deviceDiscovered(RemoteDevice device, DeviceClass dc) {
                    try {
                        RemoteDevice[] previous;
                        // Example: with 2 devices stored, a third callback allocates a length-3
                        // array, copies the 2 entries and stores the new device at index 2 before
                        // deviceCount becomes 3.
                        if (client.deviceCount == 0) {
                            setFoundDevices(this.client, new RemoteDevice[]{device});
                        } else {
                            previous = getFoundDevices(this.client);
                            setFoundDevices(this.client, new RemoteDevice[getFoundDevices(this.client).length + 1]);
                            System.arraycopy(previous, 0, getFoundDevices(this.client), 0, previous.length);
                        }

                        getFoundDevices(this.client)[this.client.deviceCount] = device;
                        ++this.client.deviceCount;
                    } catch (Exception e) {
                        // device is skipped
                    }
                }

                public final void inquiryCompleted(int discType) {
                    setSearchIndex(this.client, 0);
                    if (this.client.deviceCount != 0) {
                        setState(this.client, 2);
                    } else {
                        this.client.end();
                    }
                }

                // Keeps the first record's URL, requesting neither authentication nor encryption
                // and not requiring the master role.
                public final void servicesDiscovered(int transID, ServiceRecord[] servRecord) {
                    if (servRecord.length > 0) {
                        this.client.serviceUrl = servRecord[0].getConnectionURL(0, false);
                    }
                }

                public final void serviceSearchCompleted(int transID, int respCode) {
                    synchronized (this.client.lock) {
                        this.client.lock.notifyAll();
                    }
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();

            return;
        }

        // The worker starts only if the inquiry was accepted; until a callback changes linkState
        // from 1, neither branch in run() applies and the loop keeps cycling.
        new Thread(this).start();
    }

    public final void run() {
        while (!this.finished) {
            if (this.linkState == 2) {
                // Every device was searched without finding the service, so end() runs; it also
                // sets finished, which exits the loop.
                if (this.searchIndex >= this.deviceCount) {
                    this.end();
                } else {
                    try {
                        this.searchDone = false;
                        // One search per device, with no extra attributes requested; this listener
                        // records a URL and sets searchDone under lock when the search ends.
                        this.discoveryAgent.searchServices((int[]) null, this.searchUuids, this.foundDevices[this.searchIndex], new DiscoveryListener() {
                            private final BluetoothClient client;

                            {
                                this.client = BluetoothClient.this;
                            }

                            public final void deviceDiscovered(RemoteDevice device, DeviceClass dc) {
                                try {
                                    RemoteDevice[] previous;
                                    if (this.client.deviceCount == 0) {
                                        setFoundDevices(this.client, new RemoteDevice[]{device});
                                    } else {
                                        previous = getFoundDevices(this.client);
                                        setFoundDevices(this.client, new RemoteDevice[getFoundDevices(this.client).length + 1]);
                                        System.arraycopy(previous, 0, getFoundDevices(this.client), 0, previous.length);
                                    }

                                    getFoundDevices(this.client)[this.client.deviceCount] = device;
                                    ++this.client.deviceCount;
                                } catch (Exception e) {
                                    // device is skipped
                                }
                            }

                            public final void inquiryCompleted(int discType) {
                                setSearchIndex(this.client, 0);
                                if (this.client.deviceCount != 0) {
                                    setState(this.client, 2);
                                } else {
                                    this.client.end();
                                }
                            }

                            public final void servicesDiscovered(int transID, ServiceRecord[] servRecord) {
                                if (servRecord.length > 0) {
                                    this.client.serviceUrl = servRecord[0].getConnectionURL(0, false);
                                }
                            }

                            public final void serviceSearchCompleted(int transID, int respCode) {
                                synchronized (this.client.lock) {
                                    this.client.searchDone = true;
                                    this.client.lock.notifyAll();
                                }
                            }
                        });
                    } catch (Exception e) {
                        this.end();
                        return;
                    }

                    // searchDone is set inside the same monitor, so a completion that arrives
                    // before wait() is not lost. If the wait fails, the error text goes to
                    // lastError and the loop moves on.
                    synchronized (this.lock) {
                        try {
                            while (!this.searchDone) {
                                this.lock.wait();
                            }
                        } catch (Exception e) {
                            lastError = "c5:" + e.toString();
                        }
                    }

                    // Moves to the next device; if this search produced a URL, the connect branch
                    // below runs on this same pass through the loop.
                    ++this.searchIndex;
                    if (this.serviceUrl != null) {
                        this.linkState = 3;
                    }
                }
            }

            if (this.linkState == 3) {
                try {
                    this.connection = (L2CAPConnection) Connector.open(this.serviceUrl);
                    connecting = false;
                    new StringBuffer().append("").append(this.connection.getReceiveMTU()).append("  ")
                            .append(this.connection.getTransmitMTU()).toString();
                    // Incoming packets are read into header, sized to the receive MTU; outgoing
                    // data is cut into buffer-sized pieces of the transmit MTU; ready lets
                    // prepare() use the link.
                    super.header = new byte[this.connection.getReceiveMTU()];
                    super.buffer = new byte[this.connection.getTransmitMTU()];
                    super.length = 0;
                    super.ready = true;
                    this.linkState = 5;
                    // Stops the worker thread; from here on, traffic is driven only by prepare().
                    this.finished = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    this.end();
                }
            }
        }
    }

    /**
     * Runs after the base prepare(). Each call sends at most one packet of the pending bytes and
     * receives at most one packet; super.length counts the bytes of super.bytes already sent.
     */
    public final void prepare() {
        super.prepare();
        if (super.ready) {
            try {
                byte[] newArray;
                int length;

                if (super.bytes != null) {
                    // Example: with a transmit MTU of 100 and 250 bytes pending, the first call
                    // sends 100 and the second another 100. The third sees 50 left, not more than
                    // 100, sends them as a 50-byte copy and clears bytes and length.
                    if (super.bytes.length - super.length > super.buffer.length) {
                        System.arraycopy(super.bytes, super.length, super.buffer, 0, super.buffer.length);
                        this.connection.send(super.buffer);
                        super.length += super.buffer.length;
                    } else {
                        if (super.length > 0) {
                            newArray = new byte[super.bytes.length - super.length];
                            System.arraycopy(super.bytes, super.length, newArray, 0, super.bytes.length - super.length);
                            this.connection.send(newArray);
                        } else {
                            // Nothing has been sent yet and the data fits in one packet, so the
                            // whole array goes out unchanged.
                            this.connection.send(super.bytes);
                        }

                        super.bytes = null;
                        super.length = 0;
                    }
                }

                // ready() keeps the receive from blocking; the actual packet length is passed on
                // because header can be longer than the packet.
                if (this.connection.ready()) {
                    length = this.connection.receive(super.header);
                    super.state.receive(super.header, length);
                }
            } catch (Exception e) {
                // Any send or receive failure tears the link down.
                this.end();
            }
        }

    }

    /**
     * Closes the connection if one was opened, stops the worker loop and marks the link unusable;
     * it is called from the listeners, the worker thread and prepare().
     */
    public final void end() {
        if (this.connection != null) {
            try {
                this.connection.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        this.finished = true;
        super.buffer = null;
        super.state = null;
        super.ready = false;
        this.linkState = 4;
    }

    /**
     * True only after end(); a successful connection sets state 5, so this stays false while
     * connected.
     */
    public final boolean isFinished() {
        return this.linkState == 4;
    }

    /**
     * Static accessors through which the anonymous listeners read and write the client's private
     * fields.
     */
    public static final RemoteDevice[] setFoundDevices(BluetoothClient client, RemoteDevice[] devices) {
        return client.foundDevices = devices;
    }

    public static final RemoteDevice[] getFoundDevices(BluetoothClient client) {
        return client.foundDevices;
    }

    public static final int setSearchIndex(BluetoothClient client, int index) {
        return client.searchIndex = index;
    }

    public static final int setState(BluetoothClient client, int state) {
        return client.linkState = state;
    }
}

/*
 * Makes the local device discoverable, opens an L2CAP server under the fixed service UUID and
 * accepts one client on a background thread. begin must be called first; it starts run, which
 * blocks in acceptAndOpen, then sizes header and buffer from the connection's MTUs and sets ready.
 * Repeated prepare calls then send pending bytes in transmit-MTU chunks and hand any received
 * packet to state, and end closes everything and sets linkState to 4, which isFinished reports.
 */
package unnamed;

import javax.bluetooth.DataElement;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.L2CAPConnectionNotifier;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;

public final class BluetoothServer extends BluetoothLink implements Runnable {
	public LocalDevice localDevice;

	public static final UUID serviceUuid = new UUID ("102030405060708090A0B0C0D0E0F011", false);

	public L2CAPConnection connection = null;

	public L2CAPConnectionNotifier notifier;

	public final void begin () {
		try {
			this.localDevice = LocalDevice.getLocalDevice ();
			this.localDevice.setDiscoverable (DiscoveryAgent.GIAC);
			String url = "btl2cap://localhost:" + serviceUuid.toString ();
			// The shared connecting flag is raised only for the duration of the open call.
			BluetoothLink.connecting = true;
			notifier = (L2CAPConnectionNotifier) Connector.open (url);
			BluetoothLink.connecting = false;
			ServiceRecord record = this.localDevice.getRecord (notifier);
			record.setAttributeValue (8, new DataElement (DataElement.U_INT_1, 0xff));
			record.setDeviceServiceClasses (4194304);
			// stopped must be cleared and linkState set to 3 before the thread starts, or run's
			// loop would exit or skip the accept branch.
			this.stopped = false;
			this.linkState = 3;
			new Thread (this).start ();
		}
		catch (Exception e) {
			e.printStackTrace ();
			this.end ();
			return;
		}
	}

	public final void run () {
		while (!stopped) {
			// After the first client connects, stopped is set, so the thread serves exactly one
			// connection and then exits.
			if (linkState == 3) {
				try {
					RemoteDevice device;
					connection = notifier.acceptAndOpen ();
					device = RemoteDevice.getRemoteDevice (connection);
					new StringBuffer ().append ("").append (connection.getReceiveMTU ()).append ("  ").append (
					connection.getTransmitMTU ())
							.toString ();
					// header takes whole incoming packets, so it matches the receive MTU; buffer
					// holds one outgoing chunk, so it matches the transmit MTU.
					super.header = new byte [connection.getReceiveMTU ()];
					super.buffer = new byte [connection.getTransmitMTU ()];
					super.ready = true;
					linkState = 5;
					stopped = true;
				}
				catch (Exception e) {
					e.printStackTrace ();
					this.end ();
					return;
				}
			}
		}
	}

	public final void prepare () {
		super.prepare ();
		if (ready) {
			try {
				if (super.bytes != null) {
					// length is the offset of the first unsent byte. Example: 1000 pending bytes
					// and a 672-byte buffer: the first call sends bytes 0–671 and sets length to
					// 672; the next call sees 328 left, copies them into a 328-byte array, sends
					// it and resets bytes and length.
					if ((super.bytes.length - length) > super.buffer.length) {
						System.arraycopy (super.bytes, length, super.buffer, 0, super.buffer.length);
						this.connection.send (super.buffer);
						length = length + super.buffer.length;
					}
					else {
						if (length > 0) {
							byte [] arr = new byte [super.bytes.length - length];
							System.arraycopy (super.bytes, length, arr, 0, super.bytes.length - length);
							this.connection.send (arr);
						}
						else {
							// With nothing sent yet and the data fitting one packet, the array
							// goes out as is without a copy.
							this.connection.send (super.bytes);
						}
						super.bytes = null;
						length = 0;
					}
				}
				// ready() lets prepare read only when a packet is waiting; receive returns how
				// many bytes of header were filled.
				if (this.connection.ready ()) {
					int available = this.connection.receive (super.header);
					state.receive (super.header, available);
				}
			}
			catch (Exception e) {
				// Any send or receive failure tears down the whole link.
				this.end ();
				return;
			}
		}
	}

	public final boolean isFinished () {
		if (linkState == 4) {
			return true;
		}
		return false;
	}

	private int linkState;

	private boolean stopped;

	/**
	 * Each resource is null-checked because end also runs after a failed begin; close failures are
	 * printed so the remaining cleanup still runs.
	 */
	public final void end () {
		if (this.connection != null) {
			try {
				this.connection.close ();
			}
			catch (Exception e) {
				e.printStackTrace ();
				e.printStackTrace ();
			}
		}
		if (this.notifier != null) {
			try {
				this.notifier.close ();
			}
			catch (Exception e) {
				e.printStackTrace ();
			}
		}
		ready = false;
		stopped = true;
		super.buffer = null;
		state = null;
		this.linkState = 4;
	}

}

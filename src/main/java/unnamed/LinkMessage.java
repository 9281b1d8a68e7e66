/*
 * Packs outgoing game state into tagged binary records and reassembles and decodes incoming ones.
 * Setters store values in outgoing keyed by a tag byte; serialize writes each entry as its tag and
 * data, prefixes a two-byte length, and empties the table. receive gathers fragments until the
 * length from the first one is reached, then decodes the records into values or into the peerReady
 * and restartRequested flags, keeping only the latest record of each tag. buffer and bufferPos
 * carry a partly received message between calls.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.util.Enumeration;
import java.util.Hashtable;

public final class LinkMessage {

    /**
     * Reused for every transform record, and outgoing holds this same array, so a later
     * setTransformData before serialize replaces what gets sent. Its 14 slots also fix the only
     * float count that receive accepts.
     */
    private float[] transForm = new float[14];
    
    public boolean peerReady = false;
    
    /**
     * Latest decoded record per tag, keyed by Byte: tag 1 holds an int[12], tag 2 an Integer, tag
     * 4 an int[] and tag 5 a float[14].
     */
    public Hashtable values = new Hashtable();
    
    public Hashtable outgoing = new Hashtable();
    
    public boolean dirty;
    
    /**
     * Set when a tag 4 record is decoded; nothing in this class clears it.
     */
    public boolean hasArrayData = false;
    
    public byte[] buffer;
    
    private int bufferPos;
    
    public boolean restartRequested;

    public LinkMessage() {
        restartRequested = false;
        buffer = null;
        bufferPos = 0;
    }

    /**
     * Fragments are collected into buffer, and decoding starts only once it is full, so one
     * message may span any number of calls.
     */
    public final void receive(byte[] data, int length) {
        if (data == null) {
            System.out.println("btData == null");
            return;
        }
        if (buffer == null) {
            // A new message needs at least the two header bytes.
            if (length < 2 || length > data.length) {
                bufferPos = 0;
                return;
            }
            // the first fragment starts with the total length as two unsigned bytes
            int size = (data[0] < 0 ? (int) data[0] + 256 : (int) data[0]) * 256 + (data[1] < 0 ? (int) data[1] + 256 : (int) data[1]) ;
            // Example: header bytes 1 and 44 give size 1 * 256 + 44 = 300, and a header byte of
            // -56 counts as 200. A fragment carrying more than size bytes is dropped; buffer stays
            // null, so the next fragment is again read as a header.
            if (length - 2 > size) {
                bufferPos = 0;
                return;
            }
            buffer = new byte[size];
            System.arraycopy(data, 2, buffer, 0, length - 2);
            bufferPos = length - 2;
        } else {
            // A fragment that would overrun the expected size discards the whole partial message.
            if (length < 0 || length > data.length || length > buffer.length - bufferPos) {
                buffer = null;
                bufferPos = 0;
                return;
            }
            System.arraycopy(data, 0, buffer, bufferPos, length);
            bufferPos += length;
        }
        // Also reached when size is 0: an empty buffer decodes to nothing.
        if (bufferPos < buffer.length) {
            return;
        }
        try {
            ByteArrayInputStream decoded = new ByteArrayInputStream(buffer, 0, buffer.length);
            DataInputStream decodedReader = new DataInputStream(decoded);
            // Records are read back to back until the data runs out; after an unknown tag is
            // reported, the next byte is read as a new tag.
            while (decodedReader.available() > 0) {
                switch (decodedReader.readByte()) {
                    case 1:
                        // Exactly 12 ints are read, so a tag 1 record must have been sent with a
                        // 12-element array, because serialize writes no count for it.
                        int[] packet = new int[12];
                        for (int i = 0; i < packet.length; i++) {
                            packet[i] = decodedReader.readInt();
                        }
                        values.put(new Byte((byte) 1), packet);
                        break;
                    case 2:
                        values.put(new Byte((byte) 2), new Integer(decodedReader.readInt()));
                        break;
                    case 3:
                        peerReady = decodedReader.readBoolean();
                        break;
                    case 4:
                        int count = decodedReader.readInt();
                        // Rejects a count that needs more than the remaining bytes, at 4 per int,
                        // before allocating the array.
                        if (count < 0 || count > decodedReader.available() / 4) {
                            throw new EOFException();
                        }
                        int[] setup = new int[count];
                        for (int i = 0; i < setup.length; i++) {
                            setup[i] = decodedReader.readInt();
                        }
                        values.put(new Byte((byte) 4), setup);
                        hasArrayData = true;
                        break;
                    case 5:
                        // Floats are stored only when the count equals transForm's 14 slots.
                        if (decodedReader.readInt() == transForm.length) {
                            float[] received = new float[transForm.length];
                            for (int i = 0; i < transForm.length; i++) {
                                received[i] = decodedReader.readFloat();
                            }
                            values.put(new Byte((byte) 5), received);
                        }
                        break;
                    case 6:
                        restartRequested = decodedReader.readBoolean();
                        break;
                    default:
                        System.out.println("default");
                }
            }
            decodedReader.close();
            decoded.close();
            buffer = null;
            bufferPos = 0;
        } catch (Exception exc) {
            exc.printStackTrace();
            buffer = null;
            bufferPos = 0;
        }
    }

    public final void clearOutgoing() {
        outgoing.clear();
    }

    public final void markDirty() {
        dirty = true;
    }

    /**
     * Queues the local ready flag for the next serialize; on the receiving side it lands in
     * peerReady.
     */
    public final void setReady(boolean enabled) {
        outgoing.put(new Byte((byte) 3), new Boolean(enabled));
    }

    /**
     * Only types 1 and 4 are stored, and any other type is ignored. A type 1 array must hold 12
     * ints to match receive.
     */
    public final void putIntArray(int[] data, int type) {
        switch (type) {
            case 1:
                outgoing.put(new Byte((byte) 1), data);
                break;
            case 4:
                outgoing.put(new Byte((byte) 4), data);
                break;
        }
    }

    /**
     * Fills transForm in a fixed order that the receiver reads by index: the progress pair, the
     * lateral pair, position, speed, the forward vector, weapon, then the two flags as 1 or 0.
     */
    public final void setTransformData(float prevProgress, float progress, int prevLateral, int lateral, Vector3D position, float speed, Vector3D forward, int weapon, boolean boosting, boolean exploding) {
        transForm[0] = prevProgress;
        transForm[1] = progress;
        transForm[2] = (float) prevLateral;
        transForm[3] = (float) lateral;
        transForm[4] = position.x;
        transForm[5] = position.y;
        transForm[6] = position.z;
        transForm[7] = speed;
        transForm[8] = forward.x;
        transForm[9] = forward.y;
        transForm[10] = forward.z;
        transForm[11] = (float) weapon;
        transForm[12] = boosting ? 1.0f : 0.0f;
        transForm[13] = exploding ? 1.0f : 0.0f;
        outgoing.put(new Byte((byte) 5), transForm);
    }

    public final void requestRestart() {
        outgoing.put(new Byte((byte) 6), new Boolean(true));
    }

    /**
     * Returns null when there is nothing to send, on a write error, or when an entry has an
     * unknown tag, which also leaves outgoing uncleared. Records come out in Hashtable order;
     * receive does not depend on that order because each record carries its tag.
     */
    public final byte[] serialize() {
        if (outgoing.isEmpty()) {
            return null;
        }
        Enumeration keys = outgoing.keys();
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream writer = new DataOutputStream(buffer);
            while (keys.hasMoreElements()) {
                Byte key = (Byte) keys.nextElement();
                switch (key.byteValue()) {
                    case 1:
                        writer.writeByte(key.byteValue());
                        int[] packet = (int[]) outgoing.get(key);
                        for (int i = 0; i < packet.length; i++) {
                            writer.writeInt(packet[i]);
                        }
                        break;
                    case 2:
                        writer.writeByte(key.byteValue());
                        writer.writeInt(((Integer) outgoing.get(key)).intValue());
                        break;
                    case 3:
                        writer.writeByte(key.byteValue());
                        writer.writeBoolean(((Boolean) outgoing.get(key)).booleanValue());
                        break;
                    case 4:
                        writer.writeByte(key.byteValue());
                        int[] setup = (int[]) outgoing.get(key);
                        writer.writeInt(setup.length);
                        for (int i = 0; i < setup.length; i++) {
                            writer.writeInt(setup[i]);
                        }
                        break;
                    case 5:
                        writer.writeByte(key.byteValue());
                        float[] transformValues = (float[]) outgoing.get(key);
                        writer.writeInt(transformValues.length);
                        for (int i = 0; i < transformValues.length; i++) {
                            writer.writeFloat(transformValues[i]);
                        }
                        break;
                    case 6:
                        writer.writeByte(key.byteValue());
                        writer.writeBoolean(((Boolean) outgoing.get(key)).booleanValue());
                        break;
                    default:
                        writer.close();
                        buffer.close();
                        return null;
                }
            }
            outgoing.clear();
            // prefix the payload with its length as two bytes
            int length = buffer.size();
            byte[] result = new byte[length + 2];
            // High byte first, matching receive; the two bytes carry lengths up to 65535. Example:
            // a 300-byte payload gives 1 and 44.
            result[0] = (byte) (length >> 8);
            result[1] = (byte) (length & 255);
            System.arraycopy(buffer.toByteArray(), 0, result, 2, length);
            writer.close();
            buffer.close();
            // The flag set by markDirty is cleared only after a successful serialize.
            dirty = false;
            return result;
        } catch (Exception exc) {
            exc.printStackTrace();
            return null;
        }
    }
}

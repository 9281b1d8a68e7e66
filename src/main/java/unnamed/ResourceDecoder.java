/*
 * Recolours image bytes in place, in one of two layouts. Data starting with the PNG signature is
 * mode 1; tint then rewrites the PLTE chunk's colours and recomputes that chunk's CRC-32 in the
 * same array. Any other data is read as a BMP-style palette at byte offset 54 into a float table.
 * prepare runs one colour-cycling pass and boosts brightness, tint remaps the table, and getBytes
 * writes it back. Because data is the caller's array, both modes change the caller's bytes.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class ResourceDecoder {
    public byte[] data = null;
    public float[] table = null;
    public float[] buffer = null;
    /**
     * writePos and readPos pick two of the first three components of each 4-float palette entry;
     * step moves the readPos component toward the writePos component.
     */
    public int writePos = 2;
    public int readPos = 0;
    public int phase = 0;
    public boolean forward = true;
    /**
     * Grows by 5% per brighten call; prepare resets it to 100 when done.
     */
    public float scale = 100;
    public byte mode;
    /**
     * The shared CRC-32 table, built once on first use by tint.
     */
    public static int[] lookup = null;
    private int sum = 0;
    private static final int BMP_OFFSET = 54;
    private static final int BMP_SIZE = 1020;
    private static final int BYTE_RANGE = 256;
    private static final float FLOAT_BYTE_MIN = -256.0F;
    private static final float PALETTE_THRESHOLD = 128.0F;
    private static final int CRC_PLTE_LENGTH_OFFSET = 4;
    private static final float COLOR_CHANNEL_THRESHOLD = 255.0F;
    private static final int SHIFT_24 = 24;
    private static final int SHIFT_16 = 16;
    private static final int SHIFT_8 = 8;
    private static final int CRC_TABLE_SIZE = 256;
    private static final long CRC_MASK = 0xFFFFFFFFL;

    public ResourceDecoder(byte[] src) {
        this.data = src;
        this.mode = 0;
        // PNG signature
        if (this.data != null && this.data[0] == -119 && this.data[1] == 80 && this.data[2] == 78 && this.data[3] == 71) {
            this.mode = 1;
        } else {
            prepare();
        }
    }

    private void computeDeltas() {
        for (int i = 0; i < this.table.length; i += COLOR_COMP) {
            // Each entry's delta is a fifth of the gap, so five steps close it. For components 10
            // and 60 the delta is 10.
            this.buffer[i / COLOR_COMP] = Math.abs(this.table[i + this.writePos] - this.table[i + this.readPos]) / DIVISOR_5;
        }
    }
    private static final int BMP_DATA_OFFSET = 54;
    private static final int BMP_TABLE_SIZE = 1020;
    private static final int BMP_HEADER_SIZE = 1074;
    private static final int COLOR_COMP = 4;
    private static final int DIVISOR_5 = 5;
    private static final int PHASE_COUNT = 5;
    private static final float MAX_INTENSITY = 100.0F;
    private static final float BYTE_MAX = 255.0F;

    private void prepare() {
        int i;
        // 1020 floats hold 255 entries of 4 components, read from bytes 54 through 1073.
        this.table = new float[BMP_TABLE_SIZE];
        for (i = BMP_DATA_OFFSET; i < BMP_HEADER_SIZE; i += COLOR_COMP) {
            for (int b = 0; b < COLOR_COMP; b++) {
                this.table[i + b - BMP_DATA_OFFSET] = toUnsigned(this.data[i + b]);
            }
        }
        this.buffer = new float[BMP_SIZE / COLOR_COMP];
        computeDeltas();
        // Exactly one cycle of PHASE_COUNT steps copies the writePos component into the readPos
        // component and rotates both indices.
        for (i = 0; i < PHASE_COUNT; i++) {
            step();
        }
        // Repeats until another 5% would push the largest channel to 255. A maximum of 200 rises
        // to 210, 220.5, 231.5 and 243.1, then stops, because 255.3 is not below 255.
        while (brighten()) {
        }
        this.scale = MAX_INTENSITY;
    }


    public final void tint(int[] palette) {
        if (this.mode == 1) {
            // Byte 25 is the IHDR colour-type byte, and 3 means palette-indexed, which is the only
            // case that has a PLTE chunk to rewrite.
            if (data[25] == 3) {
                try {
                    ByteArrayInputStream in = new ByteArrayInputStream(data);
                    DataInputStream dis = new DataInputStream(in);
                    dis.skipBytes(8);
                    boolean plteFound = false;
                    // consumed mirrors the stream position as an index into data, so writes land
                    // on the bytes just read.
                    int consumed = 8;
                    
                    while (!plteFound && dis.available() > 0) {
                        int length = dis.readInt();
                        consumed += CRC_PLTE_LENGTH_OFFSET;
                        
                        // plteStart marks the chunk type, where the PNG CRC range begins.
                        int plteStart = consumed;
                        int chunkType = dis.readInt();
                        consumed += CRC_PLTE_LENGTH_OFFSET;
                        
                        if (chunkType == 1347179589) { // PLTE chunk
                            plteFound = true;
                            
                            for (int i = 0; i < length / 3; i++) {
                                byte rb = dis.readByte();
                                byte gb = dis.readByte();
                                byte bb = dis.readByte();
                                
                                int r = (rb < 0) ? rb + BYTE_RANGE : (int) rb;
                                int g = (gb < 0) ? gb + BYTE_RANGE : (int) gb;
                                int b = (bb < 0) ? bb + BYTE_RANGE : (int) bb;
                                
                                int brightness = 0;
                                // Integer division truncates the average before it becomes a
                                // float.
                                float baseGray = (r + g + b) / 3;
                                
                                // Each channel of a 0..255 colour differs from the mean by at most
                                // 170, so this check holds for every entry.
                                if (Math.abs(r - baseGray) < (int)COLOR_CHANNEL_THRESHOLD && Math.abs(g - baseGray) < (int)COLOR_CHANNEL_THRESHOLD && Math.abs(b - baseGray) < (int)COLOR_CHANNEL_THRESHOLD) {
                                    
                                    // The palette holds low grey level, R, G, B at that level,
                                    // high grey level, R, G, B at that level. Grey above the high
                                    // level blends from the high colour to white, grey between the
                                    // levels blends low colour to high colour, and grey below the
                                    // low level scales the low colour from black. For palette
                                    // [64,0,0,128,192,255,128,0], grey 128 gives t 0.5 and RGB
                                    // about 127, 64, 64.
                                    if (baseGray > palette[4]) {
                                        data[consumed + 2] = (byte)(palette[7] + ((baseGray - palette[4]) / (COLOR_CHANNEL_THRESHOLD - palette[4])) * (COLOR_CHANNEL_THRESHOLD - palette[7]));
                                        data[consumed + 1] = (byte)(palette[6] + ((baseGray - palette[4]) / (COLOR_CHANNEL_THRESHOLD - palette[4])) * (COLOR_CHANNEL_THRESHOLD - palette[6]));
                                        data[consumed] = (byte)(palette[5] + ((baseGray - palette[4]) / (COLOR_CHANNEL_THRESHOLD - palette[4])) * (COLOR_CHANNEL_THRESHOLD - palette[5]));
                                    } else if (baseGray > palette[0]) {
                                        data[consumed + 2] = (byte)(palette[3] + ((baseGray - palette[0]) / (palette[4] - palette[0])) * (palette[7] - palette[3]));
                                        data[consumed + 1] = (byte)(palette[2] + ((baseGray - palette[0]) / (palette[4] - palette[0])) * (palette[6] - palette[2]));
                                        data[consumed] = (byte)(palette[1] + ((baseGray - palette[0]) / (palette[4] - palette[0])) * (palette[5] - palette[1]));
                                    } else {
                                        data[consumed + 2] = (byte)(((baseGray / palette[0]) * palette[3]));
                                        data[consumed + 1] = (byte)(((baseGray / palette[0]) * palette[2]));
                                        data[consumed] = (byte)(((baseGray / palette[0]) * palette[1]));
                                    }
                                }
                                
                                consumed += 3;
                            }
                            
                            // Update CRC
                            if (lookup == null) {
                                buildCrcTable();
                            }
                            resetCrc();
                            // The CRC is chained over the 4 type bytes and then the palette bytes;
                            // consumed now points at the chunk's CRC field.
                            updateCrc(data, plteStart, CRC_PLTE_LENGTH_OFFSET);
                            updateCrc(data, plteStart + CRC_PLTE_LENGTH_OFFSET, consumed - plteStart - CRC_PLTE_LENGTH_OFFSET);
                            long crcVal = getCrc();

                            // The new CRC is stored big-endian over the old one.
                            data[consumed] = (byte)((crcVal & 0xff000000L) >> SHIFT_24);
                            data[consumed + 1] = (byte)((crcVal & 0xff0000L) >> SHIFT_16);
                            data[consumed + 2] = (byte)((crcVal & 0xff00L) >> SHIFT_8);
                            data[consumed + 3] = (byte)(crcVal & 0xffL);
                            
                            continue;
                        }
                        
                        // Other chunks are skipped along with their 4-byte CRC.
                        dis.skipBytes(length + CRC_PLTE_LENGTH_OFFSET);
                        consumed += length + CRC_PLTE_LENGTH_OFFSET;
                    }
                    
                    dis.close();
                    in.close();
                }
                catch (Exception ex) {
                    System.out.println(ex);
                }
            } else {
                System.out.println("ERROR: PNG is not indexed!!");
            }
        } else if (palette != null && palette.length == 8) {
            int avgBrightness = 0;
            
            for (int i = 0; i < this.table.length; i += COLOR_COMP) {
                float avgColor = (this.table[i] + this.table[i + 1] + this.table[i + 2]) / 3.0F;
                
                // The table stores entries blue first, so index i gets the red-slot palette values
                // in reverse compared with the PNG branch.
                if (Math.abs(this.table[i] - avgColor) < (int)COLOR_CHANNEL_THRESHOLD &&
                    Math.abs(this.table[i + 1] - avgColor) < (int)COLOR_CHANNEL_THRESHOLD &&
                    Math.abs(this.table[i + 2] - avgColor) < (int)COLOR_CHANNEL_THRESHOLD) {
                    
                    if (avgColor > palette[4]) {
                        this.table[i] = palette[7] + ((avgColor - palette[4]) / (BYTE_MAX - palette[4])) * (BYTE_MAX - palette[7]);
                        this.table[i + 1] = palette[6] + ((avgColor - palette[4]) / (BYTE_MAX - palette[4])) * (BYTE_MAX - palette[6]);
                        this.table[i + 2] = palette[5] + ((avgColor - palette[4]) / (BYTE_MAX - palette[4])) * (BYTE_MAX - palette[5]);
                    } else if (avgColor > palette[0]) {
                        this.table[i] = palette[3] + ((avgColor - palette[0]) / (palette[4] - palette[0])) * (palette[7] - palette[3]);
                        this.table[i + 1] = palette[2] + ((avgColor - palette[0]) / (palette[4] - palette[0])) * (palette[6] - palette[2]);
                        this.table[i + 2] = palette[1] + ((avgColor - palette[0]) / (palette[4] - palette[0])) * (palette[5] - palette[1]);
                    } else {
                        this.table[i] = (avgColor / palette[0]) * palette[3];
                        this.table[i + 1] = (avgColor / palette[0]) * palette[2];
                        this.table[i + 2] = (avgColor / palette[0]) * palette[1];
                    }
                }
            }
        }
    }

    private void writeBack() {
        for (int i = 0; i < this.table.length; i += COLOR_COMP) {
            for (int b = 0; b < COLOR_COMP; b++) {
                // Writes back over the same bytes 54..1073 that prepare read.
                this.data[BMP_OFFSET + i + b] = toByte(this.table[i + b]);
            }
        }
    }

    private static void buildCrcTable() {
        int c;

        if (lookup == null) {
            lookup = new int[CRC_TABLE_SIZE];
        }
        for (int n = 0; n < CRC_TABLE_SIZE; n++) {
            c = n;
            for (int k = 8; --k >= 0;) {
                if ((c & 1) != 0) {
                    // Standard reflected CRC-32 table with polynomial 0xEDB88320; >>> binds
                    // tighter than ^.
                    c = 0xedb88320 ^ c >>> 1;
                } else {
                    c >>>= 1;
                }
            }
            lookup[n] = c;
        }
    }

    public final void resetCrc() {
        sum = 0;
    }

    public final void updateCrc(byte[] b, int off, int len) {
        // Inverting on entry and exit lets several calls chain into one CRC. resetCrc must come
        // first, and lookup must already be built.
        int c = ~sum;
        while (--len >= 0) {
            c = lookup[(c ^ b[off++]) & 0xFF] ^ c >>> 8;
        }
        sum = ~c;
    }

    public final long getCrc() {
        // The mask turns the signed int into an unsigned 32-bit value.
        return sum & CRC_MASK;
    }

    public final byte[] getBytes() {
        if (this.mode == 0) {
            writeBack();
        }
        return this.data;
    }

    private void wrapIndices() {
        // Indices only ever move by 2, so one correction of 3 keeps them in 0..2. Forward from
        // readPos 0 and writePos 2, they become 2 and 1, then 1 and 0.
        if (this.writePos >= 3) {
            this.writePos -= 3;
        }
        if (this.writePos <= -1) {
            this.writePos += 3;
        }
        if (this.readPos >= 3) {
            this.readPos -= 3;
        }
        if (this.readPos <= -1) {
            this.readPos += 3;
        }
    }

    private void step() {
        for (int i = 0; i < this.table.length; i += COLOR_COMP) {
            this.table[i + this.readPos] = this.table[i + this.readPos] < this.table[i + this.writePos]
                ? this.table[i + this.readPos] + this.buffer[i / COLOR_COMP]
                : this.table[i + this.readPos] - this.buffer[i / COLOR_COMP];
        }
        this.phase++;
        if (this.phase >= PHASE_COUNT) {
            for (int i = 0; i < this.table.length; i += COLOR_COMP) {
                // The last phase snaps to the exact target so float error from the five additions
                // does not accumulate.
                this.table[i + this.readPos] = this.table[i + this.writePos];
            }
            if (this.forward) {
                this.readPos += 2;
                this.writePos += 2;
            } else {
                this.readPos -= 2;
                this.writePos -= 2;
            }
            wrapIndices();
            this.phase = 0;
            computeDeltas();
        }
    }

    public final boolean brighten() {
        float topMax = 0.0F;

        for (int i = 0; i < this.table.length; i += COLOR_COMP) {
            topMax = Math.max(topMax, Math.max(this.table[i], Math.max(this.table[i + 1], this.table[i + 2])));
        }
        // Only the first three components of each entry are checked and scaled; the fourth is left
        // unchanged.
        if (topMax > 0.0F && topMax + topMax * DIVISOR_5 / MAX_INTENSITY < BYTE_MAX) {
            for (int i = 0; i < this.table.length; i += COLOR_COMP) {
                for (int b = 0; b < COLOR_COMP - 1; b++) {
                    this.table[i + b] = this.table[i + b] + this.table[i + b] * DIVISOR_5 / MAX_INTENSITY;
                }
            }
            this.scale += this.scale * DIVISOR_5 / MAX_INTENSITY;
            computeDeltas();
            return true;
        }
        return false;
    }

    private int toUnsigned(byte b) {
        if (b < 0) {
            return b + BYTE_RANGE;
        } else {
            return b;
        }
    }

    private byte toByte(float b) {
        if (b >= PALETTE_THRESHOLD) {            
            // Values of 128 and above are shifted into signed range. 200.7 becomes -55.3, which
            // truncates to -55 and reads back as 201, while values under 128 simply truncate.
            return (byte)(FLOAT_BYTE_MIN + b);
        } else {
            return (byte)b;
        }
    }
}

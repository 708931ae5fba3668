package media.bytes.io;

import java.nio.ByteBuffer;

public class ByteWriter {
    /** Writes the low 8 bits of i as one unsigned byte. */
    public static void writeUInt8(ByteBuffer bb, int i) {
        bb.put((byte) (i & 0xFF));
    }
}

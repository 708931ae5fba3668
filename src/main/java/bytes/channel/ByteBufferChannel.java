/*
 * Adapts a ByteBuffer to the ByteChannel interface: reads copy bytes out of the wrapped buffer and
 * writes copy bytes into it, and each advances the wrapped buffer's position.
 */
package bytes.channel;

import java.io.EOFException;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;

public class ByteBufferChannel implements ByteChannel {
    ByteBuffer buffer;

    public ByteBufferChannel(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    /**
     * Reads all or nothing. dst must be backed by an accessible array. If fewer bytes remain than
     * dst has room for, EOFException is thrown and nothing is copied.
     */
    @Override
    public int read(ByteBuffer dst) throws EOFException {
        byte[] bytes = dst.array();
        int length = dst.remaining();
        if (buffer.remaining() < length) {
            throw new EOFException("Reading beyond end of stream");
        }
        buffer.get(bytes, dst.arrayOffset() + dst.position(), length);
        // The bulk get filled dst's array directly, so dst's position has to be advanced here.
        dst.position(dst.position() + length);
        return length;
    }

    @Override
    public int write(ByteBuffer src) {
        int length = src.remaining();
        // put throws BufferOverflowException when the wrapped buffer has less room than src holds.
        buffer.put(src);
        return length;
    }

    /**
     * The channel always reports open, and close does nothing.
     */
    @Override
    public boolean isOpen() {
        return true;
    }

    @Override
    public void close() {
    }
}

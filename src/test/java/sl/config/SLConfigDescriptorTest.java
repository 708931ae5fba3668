/*
 * Checks that an SLConfigDescriptor serializes to tag 6, length 1 and one value byte, and that the
 * value parses back. 0x1FF keeps only its low byte, 0xFF, which reads back as 255.
 */
package sl.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;

import java.nio.ByteBuffer;

import org.junit.Test;

public class SLConfigDescriptorTest {
    @Test
    public void serializedDescriptorParsesBack() {
        SLConfigDescriptor d = new SLConfigDescriptor();
        d.setPredefined(0x1FF); // only the low byte is written

        ByteBuffer out = d.serialize();
        assertEquals(d.getSize(), out.position());
        out.flip();
        // The backing array equals these three bytes exactly, so serialize allocated getSize()
        // bytes and no more.
        assertArrayEquals(new byte[]{6, 1, (byte) 0xFF}, out.duplicate().array());

        assertEquals(6, out.get() & 0xFF);   // tag
        assertEquals(1, out.get() & 0xFF);   // length
        SLConfigDescriptor parsed = new SLConfigDescriptor();
        parsed.setPredefined(out.get() & 0xFF);
        assertEquals("SLConfigDescriptor{predefined=255}", parsed.toString());

        SLConfigDescriptor two = new SLConfigDescriptor();
        two.setPredefined(2);
        ByteBuffer b = two.serialize();
        b.flip();
        // Skips the tag and length bytes at index 0 and 1 and reads the value at index 2.
        b.position(2);
        parsed.setPredefined(b.get() & 0xFF);
        // A descriptor rebuilt from value 2 must equal the one serialized with 2.
        assertEquals(two, parsed);
    }
}

/*
 * Models a three-byte descriptor with one settable value, predefined; equality, hashing and text
 * all depend on that value alone.
 */
package sl.config;

import media.bytes.io.ByteWriter;

import java.nio.ByteBuffer;

public class SLConfigDescriptor extends DescriptorBase {
    int predefined;

    /**
     * Matches the three bytes that serialize allocates.
     */
    public int getSize() {
        return 3;
    }

    /**
     * Writes the fixed bytes 6 and 1, then predefined; for predefined 2 the buffer holds 6, 1, 2.
     */
    public ByteBuffer serialize() {
        ByteBuffer out = ByteBuffer.allocate(3);
        ByteWriter.writeUInt8(out, 6);
        ByteWriter.writeUInt8(out, 1);
        ByteWriter.writeUInt8(out, predefined);
        return out;
    }

    public void setPredefined(int predefined) {
        this.predefined = predefined;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact class, so an instance of a subclass never equals this one.
        if (o == null || SLConfigDescriptor.class != o.getClass()) return false;

        SLConfigDescriptor that = (SLConfigDescriptor) o;
        return predefined == that.predefined;

    }

    @Override
    public int hashCode() {
        return predefined;
    }

    @Override
    public String toString() {
        return "SLConfigDescriptor{" +
                "predefined=" + predefined +
                '}';
    }
}

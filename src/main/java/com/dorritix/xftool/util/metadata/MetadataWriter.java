/*
 * Rewrites the file in place. The packet is serialized compactly and the whole JPEG is read into
 * memory, then the new image is built in a buffer. The file is reopened for writing only after
 * that buffer is complete. I/O and XMP errors are printed and swallowed.
 */
package com.dorritix.xftool.util.metadata;

import com.adobe.xmp.XMPException;
import com.adobe.xmp.XMPMeta;
import com.adobe.xmp.XMPMetaFactory;
import com.adobe.xmp.options.SerializeOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Embeds XMP into a JPEG file as its APP1 XMP segment, placed after the leading APP0/APP1 (JFIF,
 * EXIF) segments; an XMP segment already there is replaced. Nothing happens for null metadata.
 */
public class MetadataWriter {
    /**
     * The namespace string with its NUL terminator opens every XMP APP1 segment, and isXmp
     * compares against it.
     */
    private static final byte[] XMP_HEADER = "http://ns.adobe.com/xap/1.0/\0".getBytes();

    public static void write(String jpegPath, XMPMeta meta) {
        if (meta == null) return;
        try {
            byte[] packet = XMPMetaFactory.serializeToBuffer(meta, new SerializeOptions().setUseCompactFormat(true));
            byte[] jpeg = readAll(new File(jpegPath));
            // 0xFFD8 is the JPEG start-of-image marker; a file shorter than 4 bytes or not
            // starting with it is left unchanged.
            if (jpeg.length < 4 || (jpeg[0] & 0xff) != 0xFF || (jpeg[1] & 0xff) != 0xD8) return;
            ByteArrayOutputStream out = new ByteArrayOutputStream(jpeg.length + packet.length + 64);
            out.write(jpeg, 0, 2);
            int pos = 2;
            // Each segment is 0xFF, a marker byte, then a big-endian length that counts its own
            // two bytes but not the marker, hence the jump of length + 2. For example, FF E0 00 10
            // spans 18 bytes.
            while (pos + 4 <= jpeg.length && (jpeg[pos] & 0xff) == 0xFF) {
                int marker = jpeg[pos + 1] & 0xff;
                int length = ((jpeg[pos + 2] & 0xff) << 8) | (jpeg[pos + 3] & 0xff);
                if (marker == 0xE0 || marker == 0xE1) {
                    // An old XMP segment is dropped so the file ends up with only the new one;
                    // other APP0/APP1 data such as EXIF is copied through.
                    if (!isXmp(jpeg, pos + 4)) out.write(jpeg, pos, length + 2);
                    pos += length + 2;
                    continue;
                }
                // The first segment that is not APP0/APP1 ends the scan, and the new XMP goes
                // right before it.
                break;
            }
            // The length counts its own two bytes plus the header and the packet. The header is 29
            // bytes, so a 3000-byte packet gives 3031, written as 0x0B 0xD7.
            int length = 2 + XMP_HEADER.length + packet.length;
            out.write(0xFF);
            out.write(0xE1);
            out.write(length >> 8);
            out.write(length & 0xff);
            out.write(XMP_HEADER);
            out.write(packet);
            // Everything from the first non-APP segment onward, including the image data, is
            // copied unchanged.
            out.write(jpeg, pos, jpeg.length - pos);
            OutputStream file = new FileOutputStream(jpegPath);
            try {
                out.writeTo(file);
            } finally {
                file.close();
            }
        } catch (IOException | XMPException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the bytes after a segment's length field with the header; a segment too short to
     * hold the header gives false.
     */
    private static boolean isXmp(byte[] jpeg, int at) {
        if (at + XMP_HEADER.length > jpeg.length) return false;
        for (int i = 0; i < XMP_HEADER.length; i++) {
            if (jpeg[at + i] != XMP_HEADER[i]) return false;
        }
        return true;
    }

    private static byte[] readAll(File f) throws IOException {
        InputStream in = new FileInputStream(f);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) f.length());
            byte[] buf = new byte[65536];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}

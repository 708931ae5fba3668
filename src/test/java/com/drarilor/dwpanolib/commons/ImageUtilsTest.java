package com.drarilor.dwpanolib.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;

import it.sephiroth.android.library.exif2.ExifInterface;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.Calendar;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {
    @Test
    public void readsDateTagOfJpegAsLocalDateText() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        File file = new File(ctx.getCacheDir(), "exif.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg.toByteArray());
        }
        android.media.ExifInterface exif = new android.media.ExifInterface(file.getAbsolutePath());
        exif.setAttribute(android.media.ExifInterface.TAG_DATETIME_ORIGINAL, "2020:05:06 07:08:09");
        exif.setAttribute(android.media.ExifInterface.TAG_IMAGE_DESCRIPTION, "lens-1");
        exif.saveAttributes();
        Uri uri = Uri.fromFile(file);

        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2020, Calendar.MAY, 6, 7, 8, 9);
        assertEquals(DateFormat.getDateTimeInstance().format(c.getTime()),
                ImageUtils.getImageMetaData(ctx, uri, ExifInterface.TAG_DATE_TIME_ORIGINAL));
        // ASCII values come back with their NUL terminator.
        assertEquals("lens-1\u0000", ImageUtils.getImageLensInfo(ctx, uri));
        assertEquals("", ImageUtils.getImageMetaData(ctx, uri, ExifInterface.TAG_DATE_TIME));
    }

    @Test
    public void readingMetadataClosesTheStream() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        boolean[] closed = {false};
        Uri uri = Uri.parse("content://media.example/images/1");
        shadowOf(ctx.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg.toByteArray()) {
            @Override
            public void close() {
                closed[0] = true;
            }
        });
        assertEquals("", ImageUtils.getImageLensInfo(ctx, uri));
        assertTrue(closed[0]);
    }
}

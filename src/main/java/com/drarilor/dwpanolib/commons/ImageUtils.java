/*
 * Reads one EXIF tag from an image addressed by a Uri and returns it as display text.
 * getImageMetaData opens the image through openInputStream and decodes every tag, then
 * createStringFromIfFound formats the chosen tag. A read failure or an absent tag yields an empty
 * string instead of an exception or null.
 */
package com.drarilor.dwpanolib.commons;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import it.sephiroth.android.library.exif2.ExifInterface;
import it.sephiroth.android.library.exif2.ExifTag;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ImageUtils {
    /**
     * Returns the image description tag's text, or "" when it is absent or unreadable.
     */
    public static String getImageLensInfo(Context context, Uri uri) {
        return getImageMetaData(context, uri, ExifInterface.TAG_IMAGE_DESCRIPTION);
    }

    public static String getImageMetaData(Context context, Uri uri, int tag) {
        ExifInterface exifDecoder = null;
        // try-with-resources closes the stream on every return path, including the early
        // empty-string return.
        try (InputStream inputStream = openInputStream(context, uri)) {
            exifDecoder = new ExifInterface();
            List<ExifTag> entryList = null;
            if (inputStream != null) {
                try {
                    exifDecoder.readExif(inputStream, ExifInterface.Options.OPTION_ALL);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Nulling the decoder marks the data as unreadable, so the check below returns
                    // "" instead of looking up tags.
                    exifDecoder = null;
                }
                if (exifDecoder != null) {
                    entryList = exifDecoder.getAllTags();
                }
            }
            // Unreadable image data: nothing to look up
            if (exifDecoder == null) {
                return "";
            }
            return createStringFromIfFound(exifDecoder, tag, entryList);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String createStringFromIfFound(ExifInterface exifDecoder, int tag, List<ExifTag> entryList) {
        String value = "";
        ExifTag entry = exifDecoder.getTag(tag);
        if (entry != null) {
            entryList.remove(entry);
            entry.getTagId();
            // Date tags are parsed in the device's default time zone and re-rendered in the
            // default locale's date-time style; a value that fails to parse gives "".
            if (tag == ExifInterface.TAG_DATE_TIME || tag == ExifInterface.TAG_DATE_TIME_DIGITIZED || tag == ExifInterface.TAG_DATE_TIME_ORIGINAL) {
                Date date = ExifInterface.getDateTime(entry.getValueAsString(), TimeZone.getDefault());
                if (date != null) {
                    value = value + DateFormat.getDateTimeInstance().format(date);
                }
            } else {
                // Any other tag is converted to text whatever its stored type.
                value = value + entry.forceGetValueAsString();
            }
        }
        return value;
    }

    public static InputStream openInputStream(Context context, Uri uri) throws FileNotFoundException {
        String filePath;
        // API 19 and up resolve the path through GetPathFromUri, while older versions use IOUtils.
        if (Build.VERSION.SDK_INT >= 19) {
            filePath = GetPathFromUri.getPath(context, uri);
        } else {
            filePath = IOUtils.getRealFilePath(context, uri);

        }
        InputStream inputStream;
        // Without a file path, the content resolver opens the Uri directly; either branch throws
        // FileNotFoundException when the source cannot be opened.
        if (filePath == null) {
            inputStream = context.getContentResolver().openInputStream(uri);
        } else {
            inputStream =  new FileInputStream(filePath);
        }
        return inputStream;
    }
}

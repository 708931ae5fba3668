package com.drarilor.dwpanolib.commons;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class GetPathFromUri {
    /**
     * The file path behind a Uri on API 19+, where pickers hand out document Uris: primary external
     * storage and media documents are resolved, anything else as a content or file Uri. Null when
     * there is no file path.
     */
    public static String getPath(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                return "primary".equalsIgnoreCase(split[0]) && split.length > 1
                        ? Environment.getExternalStorageDirectory() + "/" + split[1] : null;
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
                Uri base = "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                return IOUtils.getRealFilePath(context,
                        ContentUris.withAppendedId(base, Long.parseLong(split[1])));
            }
            return null;
        }
        return IOUtils.getRealFilePath(context, uri);
    }
}

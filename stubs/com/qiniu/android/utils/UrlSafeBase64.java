// Stand-in for the Qiniu Android SDK's UrlSafeBase64: URL-safe Base64 of a string's UTF-8 bytes.
package com.qiniu.android.utils;

import android.util.Base64;

import java.nio.charset.Charset;

public final class UrlSafeBase64 {
    private UrlSafeBase64() {
    }

    public static String encodeToString(String data) {
        return Base64.encodeToString(data.getBytes(Charset.forName("UTF-8")), Base64.URL_SAFE | Base64.NO_WRAP);
    }
}

/*
 * Builds the key the upload manager uses for its resumable-upload record, and logs the contents of
 * any record already stored under that key.
 */
package com.dorritix.xftool.util.upload;

import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.utils.UrlSafeBase64;

import app.media.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

class RecordKeyGenerator implements KeyGenerator {

    final ShareUploader owner;
    final String cacheDir;

    RecordKeyGenerator(ShareUploader uploader, String path) {
        owner = uploader;
        cacheDir = path;
    }

    @Override
    public String gen(String key, File file) {
        // The key is the given key, the separator "_._", and the file's absolute path reversed;
        // for example, key "k" and path "/a/b" give "k_._b/a/".
        key = key + "_._" + new StringBuffer(file.getAbsolutePath()).reverse();
        Logger.info("XFShareTool", key);
        // The record is looked up as the URL-safe Base64 of that key inside cacheDir, the
        // directory init passes here.
        File recordFile = new File(cacheDir, UrlSafeBase64.encodeToString(key));
        // dump the existing upload record, if any, to the log
        try {
            BufferedReader reader = new BufferedReader(new FileReader(recordFile));
            String data;
            int index = 1;
            try {
                while ((data = reader.readLine()) != null) {
                    Logger.info("XFShareTool", "line " + (index++) + ": " + data);
                }//while
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }//finally
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return key;
    }
}

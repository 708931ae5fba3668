// Stand-in for the Qiniu Android SDK's UploadManager: no Qiniu host is reached; an upload copies the file block by block into a local folder (system property pano.uploadDir, default ${java.io.tmpdir}/pano-uploads), stores it under the SHA-1 hex of its bytes and answers {"hash","key"}. Progress is told after each block, the cancellation signal is asked before each, and the handlers run on the main looper.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class UploadManager {
    static final int BLOCK = 256 * 1024;
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * The configuration is ignored here. The Qiniu SDK applies the resume recorder and region it
     * carries, but this stub keeps no resume records and contacts no region.
     */
    public UploadManager(Configuration config) {
    }

    public void put(final String filePath, final String key, final String token, final UpCompletionHandler completion,
                    final UploadOptions options) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                upload(filePath, key, token, completion, options);
            }
        }, "upload " + filePath);
        t.setDaemon(true);
        t.start();
    }

    private void upload(String filePath, final String key, String token, final UpCompletionHandler completion,
                        UploadOptions options) {
        ResponseInfo info;
        JSONObject answer = null;
        File src = filePath == null ? null : new File(filePath);
        if (token == null || token.isEmpty()) {
            info = new ResponseInfo(ResponseInfo.INVALID_ARGUMENT, "no upload token");
        } else if (src == null || !src.isFile()) {
            info = new ResponseInfo(ResponseInfo.FILE_ERROR, "can't read file " + filePath);
        } else {
            try {
                String hash = store(src, key, options);
                if (hash == null) {
                    info = new ResponseInfo(ResponseInfo.CANCELLED, "cancelled by user");
                } else {
                    info = new ResponseInfo(200, null);
                    // The hash is the lowercase SHA-1 hex of the stored bytes. The Qiniu service
                    // instead answers with a hash in its own etag format, so code that compares or
                    // parses this value sees different strings against the real service.
                    answer = new JSONObject().put("hash", hash).put("key", key != null ? key : hash);
                }
            } catch (IOException | JSONException e) {
                info = new ResponseInfo(ResponseInfo.FILE_ERROR, e.toString());
            }
        }
        final ResponseInfo result = info;
        final JSONObject response = answer;
        main.post(new Runnable() {
            @Override
            public void run() {
                completion.complete(key, result, response);
            }
        });
    }

    /** Copies src into the folder; the stored file's hash, or null when cancelled. */
    private String store(File src, final String key, UploadOptions options) throws IOException {
        File dir = new File(System.getProperty("pano.uploadDir",
                System.getProperty("java.io.tmpdir") + File.separator + "pano-uploads"));
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("can't create " + dir);
        }
        File part = File.createTempFile(".upload", ".part", dir);
        long offset = 0;
        final long length = src.length();
        byte[] buf = new byte[BLOCK];
        try (RandomAccessFile in = new RandomAccessFile(src, "r"); RandomAccessFile out = new RandomAccessFile(part, "rw")) {
            while (offset < length) {
                if (options != null && options.cancellationSignal != null && options.cancellationSignal.isCancelled()) {
                    return null;
                }
                int n = in.read(buf, 0, (int) Math.min(BLOCK, length - offset));
                if (n < 0) {
                    throw new IOException(src + " got shorter while uploading");
                }
                out.write(buf, 0, n);
                offset += n;
                if (options != null && options.progressHandler != null) {
                    final UpProgressHandler progress = options.progressHandler;
                    final double percent = (double) offset / length;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            progress.progress(key, percent);
                        }
                    });
                }
            }
        }
        String hash = sha1Hex(part);
        File stored = new File(dir, hash);
        if (stored.isFile() ? !part.delete() : !part.renameTo(stored)) {
            throw new IOException("can't store " + stored);
        }
        return hash;
    }

    private static String sha1Hex(File f) throws IOException {
        MessageDigest sha1;
        try {
            sha1 = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        byte[] buf = new byte[BLOCK];
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            for (int n; (n = in.read(buf)) > 0; ) {
                sha1.update(buf, 0, n);
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : sha1.digest()) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}

// Stand-in for the Qiniu Android SDK's UpProgressHandler: told the uploaded fraction (0..1).
package com.qiniu.android.storage;

public interface UpProgressHandler {
    void progress(String key, double percent);
}

// Stand-in for the Qiniu Android SDK's Recorder: keeps resume records of unfinished uploads.
package com.qiniu.android.storage;

public interface Recorder {
    void set(String key, byte[] data);

    byte[] get(String key);

    void del(String key);
}

// Stand-in for the Qiniu Android SDK's FileRecorder: a resume recorder for a folder; the stand-in's uploads keep no records.
package com.qiniu.android.storage.persistent;

import com.qiniu.android.storage.Recorder;

public final class FileRecorder implements Recorder {
    public FileRecorder(String directory) {
    }
}

// Stand-in for the Qiniu Android SDK's Recorder: the resume recorder a Configuration is built with; the stand-in's uploads keep no records.
package com.qiniu.android.storage;

public interface Recorder {
}

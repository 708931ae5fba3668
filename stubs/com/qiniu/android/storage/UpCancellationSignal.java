// Stand-in for the Qiniu Android SDK's UpCancellationSignal: asked between blocks whether to stop an upload.
package com.qiniu.android.storage;

public interface UpCancellationSignal {
    boolean isCancelled();
}

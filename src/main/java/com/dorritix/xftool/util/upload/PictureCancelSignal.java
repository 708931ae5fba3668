/*
 * Cancellation signal for the main picture upload; isCancelled always returns false, so this
 * signal never stops that transfer.
 */
package com.dorritix.xftool.util.upload;

import com.qiniu.android.storage.UpCancellationSignal;

class PictureCancelSignal implements UpCancellationSignal {

    final ShareUploader owner;

    PictureCancelSignal(ShareUploader uploader) {
        owner = uploader;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }
}

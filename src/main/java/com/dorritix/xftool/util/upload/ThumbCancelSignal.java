/*
 * Cancellation signal for the thumbnail upload; isCancelled always returns false, so that transfer
 * is never stopped through it.
 */
package com.dorritix.xftool.util.upload;

import com.qiniu.android.storage.UpCancellationSignal;

class ThumbCancelSignal implements UpCancellationSignal {

    final ShareUploader owner;

    ThumbCancelSignal(ShareUploader uploader) {
        owner = uploader;
    }

    @Override
    public boolean isCancelled() {
        //如果想要取消，return true即可
        return false;
    }
}

/*
 * Callbacks that report a TransTask's progress and outcome. They cover thumbnail and picture
 * failures, progress values, stitch and transcode steps, thumbnail saving, cancel, error, and the
 * final share and notice paths.
 */
package com.dorritix.xftool.util.transtool;

public interface VideoTaskListener {

    void onThumbFailed(TransTask task);

    void onProgress(TransTask task, double percent);

    void onFinish(TransTask task, boolean shared, String sharePath, String noticePath);

    void onStitchDone(TransTask task);

    void onTranscodeDone(TransTask task);

    void onCancel(TransTask task);

    void onError(TransTask task);

    void onThumbSaved(TransTask task);

    void onPictureFailed(TransTask task);

}

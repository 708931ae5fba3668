/*
 * Relays MediaTranscoder callbacks for one VideoTranscodeThread to the shared VideoTaskListener,
 * reaching the listener and the task through the thread's outer and task fields. On completion it
 * also exports the result through XFTransVideoJni.jni_exportShpericalVideo to a new path, and on
 * success replaces the transcoded file with the exported one.
 */
package com.dorritix.xftool.util.transtool;

import app.media.util.Logger;

import com.drarilor.dwpanolib.transcode.MediaTranscoder;

import java.io.File;

class TranscodeListener implements MediaTranscoder.Listener {
    final MediaTransTool.VideoTranscodeThread owner;

    TranscodeListener(MediaTransTool.VideoTranscodeThread owner) {
        this.owner = owner;
    }

    @Override
    public void onTranscodeProgress(double progress) {
        Logger.info("XFTransTool","onTranscodeProgress --- progress:"+progress);
        if(owner.outer.listener != null){
            owner.outer.listener.onProgress(owner.task, progress);
        }

    }

    @Override
    public void onTranscodeCompleted() {
        Logger.info("XFTransTool","onTranscodeProgress --- onTranscodeCompleted");

        //文件导出全景信息
        String newPath = owner.task.getOutputPath().replace("_1.mp4",".mp4");
        // Example: an output path of "/x/clip_1.mp4" becomes "/x/clip.mp4". A return value of 0
        // counts as success.
        int ret = XFTransVideoJni.jni_exportShpericalVideo(owner.task.getOutputPath(),newPath);
        String oldPath = owner.task.getOutputPath();
        // When the export fails, the transcoded file is kept and stays the task's output.
        if (ret == 0) {
            //删除原始文件
            new File(oldPath).delete();
            owner.task.setOutputPath(newPath);
        }
        Logger.info("onTranscodeCompleted","old_path:"+oldPath+"  newPath:"+newPath);

        if(owner.outer.listener != null){
            owner.outer.listener.onTranscodeDone(owner.task);
        }
    }

    @Override
    public void onTranscodeCanceled() {
        Logger.info("XFTransTool","onTranscodeProgress --- onTranscodeCanceled");
        if(owner.outer.listener != null){
            owner.outer.listener.onCancel(owner.task);
        }
    }

    @Override
    public void onTranscodeFailed(Exception exception) {
        // Failure is reported through onCancel, the same callback as a cancel, and the exception
        // is not passed on.
        Logger.info("XFTransTool","onTranscodeProgress --- onTranscodeFailed");
        if(owner.outer.listener != null){
            owner.outer.listener.onCancel(owner.task);
        }
    }
}

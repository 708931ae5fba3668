package com.mimevex.pano.view;

import app.media.GlobalHelper;

import com.dorritix.xftool.util.transtool.FileDataManager;

import java.io.File;

/**
 * Removes a photo's files and its FileDataManager record, then posts MSG_DELETED.
 */
class DeleteFilesTask implements Runnable {
    final XFShowPhotoActivity activity;

    DeleteFilesTask(XFShowPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        File photoFile = new File(activity.filePath);
        if (photoFile.exists()) {
            photoFile.delete();
        }
        // The origin copy uses the base name with an ".ljpg" extension.
        File originFile = new File(GlobalHelper.originDir + File.separator + GlobalHelper.stripExtension(activity.fileName) + ".ljpg");
        if (originFile.exists()) {
            originFile.delete();
        }
        // The thumbnail uses the base name with no extension. Each file is deleted only if it
        // exists.
        File thumbFile = new File(GlobalHelper.thumbDir + File.separator + GlobalHelper.stripExtension(activity.fileName));
        if (thumbFile.exists()) {
            thumbFile.delete();
        }
        FileDataManager.getInstance().deleteFileData(activity.fileName);
        // MSG_DELETED is posted through the handler 1.5 s after the record is removed.
        activity.handler.sendEmptyMessageDelayed(XFShowPhotoActivity.MSG_DELETED, 1500);
    }
}

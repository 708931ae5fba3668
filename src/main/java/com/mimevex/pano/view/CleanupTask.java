package com.mimevex.pano.view;

import java.io.File;

import app.media.GlobalHelper;
import com.dorritix.xftool.util.transtool.FileDataManager;

class CleanupTask implements Runnable {
    final XFShowVideoActivity activity;

    CleanupTask(XFShowVideoActivity activity) {
        this.activity = activity;
    }

    /**
     * Missing files are skipped. The thumbnail is named after videoName without its extension.
     * After deleting the data record, this posts MSG_DELETED with a 1.5 s delay.
     */
    @Override
    public void run() {
    	File localvideo = new File(this.activity.videoPath);
		if(localvideo.exists()){
			localvideo.delete();
		}
				
		File thumb = new File(GlobalHelper.thumbDir + File.separator + GlobalHelper.stripExtension(this.activity.videoName));
		if(thumb.exists())
			thumb.delete();
		
		FileDataManager.getInstance().deleteFileData(this.activity.videoName);
		this.activity.mainHandler.sendEmptyMessageDelayed(XFShowVideoActivity.MSG_DELETED, 1500);
    }
}

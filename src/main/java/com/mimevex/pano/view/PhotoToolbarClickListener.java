package com.mimevex.pano.view;

import android.os.Handler;
import android.view.View;

import com.dorritix.xftool.util.transtool.FileDataManager;
import com.dorritix.xftool.util.transtool.FileExtInfo;
import com.mimevex.m.pano.R;

class PhotoToolbarClickListener implements View.OnClickListener {
	final XFShowPhotoActivity activity;

	PhotoToolbarClickListener(XFShowPhotoActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		int msgCode;
		Handler handler;
		switch (view.getId()) {
			// If no info is saved, or the saved beauty level or filter differs from the current
			// one, MSG_UNSAVED_CHANGES shows the saving dialog. Otherwise MSG_LEAVE closes the
			// viewer directly.
			case R.id.bt_show_return:
				FileExtInfo fileInfo = FileDataManager.getInstance().getFileExt(activity.fileName);
				if (fileInfo == null || fileInfo.getBeautyLevel() != activity.beautyLevel
						|| !fileInfo.getFilterStr().equals(FileDataManager.getInstance().filterTypeToString(activity.filterType))) {
					handler = activity.handler;
					msgCode = XFShowPhotoActivity.MSG_UNSAVED_CHANGES;
				} else {
					handler = this.activity.handler;
					msgCode = XFShowPhotoActivity.MSG_LEAVE;
				}
				handler.sendEmptyMessage(msgCode);
				break;
			case R.id.iv_show_share:
				activity.showShareDialog(false);
				break;
			// The more button toggles: MSG_HIDE_MORE closes an existing popup and MSG_SHOW_MORE
			// opens one.
			case R.id.iv_show_photo_video_more:
				Handler handler2;
				if (this.activity.morePopup != null) {
					handler2 = activity.handler;
					msgCode = XFShowPhotoActivity.MSG_HIDE_MORE;
				} else {
					handler2 = activity.handler;
					msgCode = XFShowPhotoActivity.MSG_SHOW_MORE;
				}
				handler2.sendEmptyMessage(msgCode);
		}
	}
}

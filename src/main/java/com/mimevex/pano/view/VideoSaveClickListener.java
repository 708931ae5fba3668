package com.mimevex.pano.view;

import android.view.View;

class VideoSaveClickListener implements View.OnClickListener {
	final XFShowVideoActivity activity;

	VideoSaveClickListener(XFShowVideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Only forwards the click to mainHandler as MSG_SAVE_EDITS.
		activity.mainHandler.sendEmptyMessage(XFShowVideoActivity.MSG_SAVE_EDITS);
	}
}

package com.mimevex.pano.view;

import android.view.View;

class VideoClickListener2 implements View.OnClickListener {
	final XFShowVideoActivity activity;

	VideoClickListener2(XFShowVideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Only forwards the click to mainHandler as MSG_SAVE_EDITS.
		activity.mainHandler.sendEmptyMessage(XFShowVideoActivity.MSG_SAVE_EDITS);
	}
}

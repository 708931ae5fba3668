package com.mimevex.pano.view;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class ShowPhotoHandler extends Handler {
	final XFShowPhotoActivity act;

	ShowPhotoHandler(XFShowPhotoActivity act) {
		this.act = act;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
			case 1:
				act.toggleVrFullscreen();
				break;
			case 2:
				act.startSaving();
				break;
			// Code 3 dismisses the waiting dialog, then falls through to close the activity with
			// the same result as code 5.
			case 3:
				act.dismissWaitingDialog();
				// falls through to finish the activity
			case 5:
				act.setResult(45057);
				act.finish();
				break;
			case 4:
				String str = (String) msg.obj;
				Toast.makeText(act, str, Toast.LENGTH_SHORT).show();
				break;
			case 6:
				act.showFilterDialog();
				break;
			case 7:
				act.prepareShare();
				break;
			case 8:
				act.dismissFilterDialog();
				break;
			case 9:
				act.showMorePopupWindow();
				break;
			// This is the last case, so it needs no break.
			case 10:
				act.dismissMorePopupWindow();
		}
	}
}

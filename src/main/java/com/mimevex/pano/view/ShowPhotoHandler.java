/*
 * Runs XFShowPhotoActivity's message codes on the handler's thread, passing each one to the
 * activity's viewer, delete, filter-saving or popup methods. PhotoToolbarClickListener posts the
 * leave, unsaved-changes and more-popup codes.
 */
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
			case XFShowPhotoActivity.MSG_TOGGLE_VR:
				act.toggleVrFullscreen();
				break;
			case XFShowPhotoActivity.MSG_DELETE:
				act.deletePhoto();
				break;
			// MSG_DELETED dismisses the waiting dialog, then falls through to close the activity
			// with the same result as MSG_LEAVE.
			case XFShowPhotoActivity.MSG_DELETED:
				act.dismissWaitingDialog();
				// falls through to finish the activity
			case XFShowPhotoActivity.MSG_LEAVE:
				// Result code 45057 goes back to the caller when the viewer is left or after a
				// deletion.
				act.setResult(45057);
				act.finish();
				break;
			case XFShowPhotoActivity.MSG_TOAST:
				String str = (String) msg.obj;
				// For MSG_TOAST, obj must be a String.
				Toast.makeText(act, str, Toast.LENGTH_SHORT).show();
				break;
			case XFShowPhotoActivity.MSG_UNSAVED_CHANGES:
				act.showFilterDialog();
				break;
			case XFShowPhotoActivity.MSG_SAVE_EDITS:
				act.saveEdits();
				break;
			case XFShowPhotoActivity.MSG_DISCARD:
				// Discarding only closes the filter dialog and does not finish the activity.
				act.dismissFilterDialog();
				break;
			case XFShowPhotoActivity.MSG_SHOW_MORE:
				act.showMorePopupWindow();
				break;
			case XFShowPhotoActivity.MSG_HIDE_MORE:
				act.dismissMorePopupWindow();
		}
	}
}

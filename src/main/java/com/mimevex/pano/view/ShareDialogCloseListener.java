/*
 * Closes the fragment's share dialog by removing its share listener, dismissing it, and then
 * clearing the fragment's reference.
 */
package com.mimevex.pano.view;

import android.view.View;

class ShareDialogCloseListener implements View.OnClickListener {
	final MediaFragment fragment;

	ShareDialogCloseListener(MediaFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		fragment.shareDialog.setOnShareListener(null);
		fragment.shareDialog.dismiss();
		fragment.shareDialog = null;
	}
}

package com.mimevex.pano.view;

import android.view.View;

import com.mimevex.m.pano.widgets.ShareDialog;

class ShareDialogCloseListener implements View.OnClickListener {
	final MediaFragment fragment;

	ShareDialogCloseListener(MediaFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Detaches the share listener before dismissing, then drops the reference so the fragment
	 * keeps no closed dialog.
	 */
	@Override
	public void onClick(View view) {
		fragment.shareDialog.setOnShareListener((ShareDialog.OnShareSelectListener) null);
		fragment.shareDialog.dismiss();
		fragment.shareDialog = null;
	}
}

/*
 * Turns a tap on the share grid into a share choice. The tapped position indexes the label array
 * for the dialog's current mode, and the listener receives that label's localized text rather than
 * its resource id. Nothing happens when no listener is set.
 */
package com.mimevex.m.pano.widgets;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

class DialogItemClickListener implements OnItemClickListener {

	final ShareDialog dialog;

	DialogItemClickListener(ShareDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (dialog.shareListener != null) {
			int resId;
			if (dialog.shareLocalMode)
				resId = dialog.youtubeLabels[position];
			else
				resId = dialog.shareLabels[position];

			String label = dialog.context.getResources().getString(resId);
			dialog.shareListener.onShareSelected(label);
		}
	}

}

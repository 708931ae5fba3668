/*
 * Cancels the owning ShareDialog when clicked, so any cancel listener runs before the dialog is
 * dismissed.
 */
package com.mimevex.m.pano.widgets;

import android.view.View;
import android.view.View.OnClickListener;

class DialogCancelListener implements OnClickListener {

	final ShareDialog dialog;
	
	DialogCancelListener(ShareDialog dialog){
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
				dialog.cancel();
	}

}

/*
 * Closes the activity's share dialog on click: it drops the share listener, dismisses the dialog,
 * then clears the activity's reference to it.
 */
package com.mimevex.pano.view;

import android.view.View;

class DialogClearListener implements View.OnClickListener {
    final XFShowVideoActivity activity;

    DialogClearListener(XFShowVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.shareDialog.setOnShareListener(null);
        this.activity.shareDialog.dismiss();
        this.activity.shareDialog = null;
    }
}

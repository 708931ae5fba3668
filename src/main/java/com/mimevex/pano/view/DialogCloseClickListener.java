/*
 * Closes the share dialog: it detaches the dialog's share listener, dismisses it and clears the
 * activity's reference to it.
 */
package com.mimevex.pano.view;

import android.view.View;

import com.mimevex.m.pano.widgets.ShareDialog;

class DialogCloseClickListener implements View.OnClickListener {
    final XFShowPhotoActivity activity;

    DialogCloseClickListener(XFShowPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.shareDialog.setOnShareListener((ShareDialog.OnShareSelectListener) null);
        activity.shareDialog.dismiss();
        activity.shareDialog = null;
    }
}

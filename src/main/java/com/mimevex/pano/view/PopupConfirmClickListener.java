/*
 * Confirm button of a delete dialog. It closes the dialog and posts MSG_DELETE to the photo
 * viewer's handler.
 */
package com.mimevex.pano.view;

import android.view.View;

import com.mimevex.m.pano.widgets.ConfirmDialog;

class PopupConfirmClickListener implements View.OnClickListener {
    final XFShowPhotoActivity activity;
    /**
     * The dialog that owns this button, passed in so the listener can dismiss it.
     */
    final ConfirmDialog dialog;

    PopupConfirmClickListener(XFShowPhotoActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        // The dialog is dismissed before MSG_DELETE is posted.
        activity.handler.sendEmptyMessage(XFShowPhotoActivity.MSG_DELETE);
    }

}

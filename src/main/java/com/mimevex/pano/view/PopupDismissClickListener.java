/*
 * Cancel button of a confirm dialog. It only dismisses the dialog and posts nothing, so no
 * deletion is requested.
 */
package com.mimevex.pano.view;

import android.view.View;

import com.mimevex.m.pano.widgets.ConfirmDialog;

class PopupDismissClickListener implements View.OnClickListener {
    final XFShowPhotoActivity activity;
    final ConfirmDialog dialog;

    PopupDismissClickListener(XFShowPhotoActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}

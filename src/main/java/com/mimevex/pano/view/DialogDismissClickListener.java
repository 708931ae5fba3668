/*
 * Dismisses the ConfirmDialog given at construction when clicked; unlike
 * DialogDismissAndNotifyListener, it posts no message to the activity's handler.
 */
package com.mimevex.pano.view;

import android.view.View;

import com.mimevex.m.pano.widgets.ConfirmDialog;

class DialogDismissClickListener implements View.OnClickListener {
    final XFShowVideoActivity activity;
    final ConfirmDialog dialog;

    DialogDismissClickListener(XFShowVideoActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}

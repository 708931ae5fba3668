package com.mimevex.pano.view;

import android.view.View;

import com.mimevex.m.pano.widgets.ConfirmDialog;

class DialogDismissAndNotifyListener implements View.OnClickListener {
    final XFShowVideoActivity activity;
    final ConfirmDialog dialog;

    DialogDismissAndNotifyListener(XFShowVideoActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    /**
     * Closes the dialog first, then posts MSG_DELETE so the activity's main handler acts on the
     * choice.
     */
    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        this.activity.mainHandler.sendEmptyMessage(XFShowVideoActivity.MSG_DELETE);
    }
}

/*
 * Click listener that cancels the ConfirmDialog it was built with; ConfirmDialog attaches it to
 * its cancel button by default.
 */
package com.mimevex.m.pano.widgets;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final ConfirmDialog dialog;

    CancelClickListener(ConfirmDialog confirmdialog) {
        dialog = confirmdialog;
    }

    @Override
    public void onClick(View view) {
        dialog.cancel();
    }
}

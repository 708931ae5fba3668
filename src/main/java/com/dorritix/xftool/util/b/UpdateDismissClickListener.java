/*
 * Cancel-button listener for the update dialog: it marks the update as skipped, notifies any
 * registered listener, and posts msgDismissTips after 100 ms to close the dialog.
 */
package com.dorritix.xftool.util.b;

import android.view.View;

class UpdateDismissClickListener implements View.OnClickListener {
    final UpdateManager owner;

    UpdateDismissClickListener(UpdateManager manager) {
        this.owner = manager;
    }

    @Override
    public void onClick(View v) {
        owner.setSkipUpdate(true);
        if (owner.callback != null)
            owner.callback.onDismiss();
        // dismiss the update tips dialog
        owner.handler.sendEmptyMessageDelayed(UpdateManager.msgDismissTips, 100);
    }
}

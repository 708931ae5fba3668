/*
 * Confirm-button listener for the update dialog; it posts msgInstallNow to the manager's handler,
 * which starts the install or download.
 */
package com.dorritix.xftool.util.b;

import android.view.View;

class InstallClickListener implements View.OnClickListener {
    final UpdateManager owner;

    InstallClickListener(UpdateManager manager) {
        this.owner = manager;
    }

    @Override
    public void onClick(View v) {
        owner.handler.sendEmptyMessage(UpdateManager.msgInstallNow);
    }
}

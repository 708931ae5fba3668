/*
 * Forwards a PortraitSettingDialog choice to the fragment's handler as message 3, with the value
 * in arg1 and the command type in arg2, matching what SettingHandler's case 3 reads.
 */
package com.mimevex.pano.view;

import android.os.Message;

import app.media.util.Logger;
import app.ui.settings.PortraitSettingDialog;

class SetDialogListener implements PortraitSettingDialog.OnSelectListener {
    final SettingFragment fragment;

    SetDialogListener(SettingFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onSelect(int cdatas, int cmdtype) {
        Logger.log("SettingFragment", "porSetDialogListener" +
                "  value:" + cdatas
                + " cndTag:" + cmdtype);
        Message msg = this.fragment.handler.obtainMessage();
        msg.what = 3;
        msg.arg1 = cdatas;
        msg.arg2 = cmdtype;
        this.fragment.handler.sendMessage(msg);
    }
}

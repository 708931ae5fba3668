/*
 * Runs settings-page work on the handler's thread, picked by message code: 1 shows a tip string
 * inside the setting_parent layout, 2 refreshes the list adapter, 3 applies a dialog choice and
 * then posts 2, 9 reloads the values, and 40962 shows the update prompt. Any other code is
 * ignored.
 */
package com.mimevex.pano.view;

import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.dorritix.xftool.util.CameraController;
import com.dorritix.xftool.util.b.UpdateManager;
import com.mimevex.m.pano.R;
import com.mimevex.m.pano.widgets.TipHelper;

class SettingHandler extends Handler {
    final SettingFragment fragment;

    SettingHandler(SettingFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what){
            case 1:
                String tip = (String) msg.obj;
                TipHelper.show(this.fragment.optionsActivity, tip, (ViewGroup) this.fragment.rootView.findViewById(R.id.setting_parent));
                return;
            case 2:
                this.fragment.adapter.notifyDataSetChanged();
                return;
            case 3:
                int value = msg.arg1;
                int cmdType = msg.arg2;
                // Only command type 43690 changes the texture size: value 0 selects 2560×1280 and
                // any other value 1920×960. Other types just refresh the list.
                if (cmdType == 43690) {
                    if (value == 0) {
                        CameraController.getInstance().setTextureSize(2560, 1280);
                    } else {
                        CameraController.getInstance().setTextureSize(1920, 960);
                    }
                }
                this.fragment.handler.sendEmptyMessage(2);
                return;
            case 9:
                this.fragment.refreshValues();
                return;
            case 40962:
                UpdateManager.getInstance().showUpdateTips(this.fragment.getActivity());
                return;
            default:
                return;
        }
    }
}

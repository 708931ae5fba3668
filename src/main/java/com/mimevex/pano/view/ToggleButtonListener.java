/*
 * Stores a toggle change from the settings list. The value is a "group:child" tag that finds the
 * SettingItem through SettingsReader, and the state is saved as 1 or 0 under the item's id name.
 */
package com.mimevex.pano.view;

import device.settings.SettingItem;
import device.settings.SettingsReader;
import app.media.util.Logger;
import com.dorritix.xftool.util.AppConfig;

class ToggleButtonListener implements SettingFragment.ValueListener {
    final SettingFragment fragment;

    ToggleButtonListener(SettingFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onValueChanged(String value, boolean state) {
        Logger.log("SettingFragment", "toggleButtonClickRtn(" + value + ","+ state +")");
        String[] strings = value.split(":");
        // Tags with fewer than two parts are logged and ignored; e.g. "2:3" finds group 2, child
        // 3.
        if(strings.length<2){
            Logger.log("SettingFragment", "toggleButtonClickRtn() tags return error!");
            return;
        }
        int groupID = Integer.parseInt(strings[0]);
        int childID = Integer.parseInt(strings[1]);
        SettingItem item = SettingsReader.getInstance().getSetting(this.fragment.optionsActivity, groupID, childID);
        // The wifi item is not stored here, and record_15min goes to AppConfig instead of
        // SettingsReader.
        if (item.getIdName().equals("wifi")) {
        	return;
        }
        if(item.getIdName().equals("record_15min")) {
        	AppConfig.getInstance().setRecord15Min(state);
        	return;
        }
        
        SettingsReader.getInstance().putIndex(item.getIdName(), state?1:0);
    }
}

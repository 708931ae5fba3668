/*
 * Handler that has a MorePopupAdapter redraw its rows when it gets a message whose what is 1; it
 * ignores every other code.
 */
package com.mimevex.m.pano.widgets;

import android.os.Handler;
import android.os.Message;

class DataRefreshHandler extends Handler {
    final MorePopupAdapter adapter;

    DataRefreshHandler(MorePopupAdapter morepopupadapter) {
        super();
        adapter = morepopupadapter;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        if (message.what == 1) {
            adapter.notifyDataSetChanged();
        }
    }
}

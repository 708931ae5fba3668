/*
 * Handler that calls notifyDataSetChanged on a MediaExpandableListAdapter for message code 0.
 * Other threads can post here to get a redraw on the handler's thread.
 */
package com.mimevex.m.pano.widgets;

import android.os.Handler;
import android.os.Message;

class ListRefreshHandler extends Handler {
    final MediaExpandableListAdapter adapter;

    ListRefreshHandler(MediaExpandableListAdapter mediaexpandablelistadapter) {
        super();
        adapter = mediaexpandablelistadapter;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        if (message.what == 0)
            adapter.notifyDataSetChanged();
    }
}

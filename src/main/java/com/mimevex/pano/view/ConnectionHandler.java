/*
 * Routes messages for an OptionsActivity. One code first removes any copies of itself still queued
 * on the activity's handler and then calls exitWhenDisconnected. Another code shows the update
 * tips.
 */
package com.mimevex.pano.view;

import android.os.Handler;
import android.os.Message;

import com.dorritix.xftool.util.b.UpdateManager;

class ConnectionHandler extends Handler {
    ConnectionHandler(OptionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 40961: {
                // Pending copies are dropped first, so exitWhenDisconnected is not reached again
                // from a message that was already queued.
                if (activity.handler.hasMessages(40961)) {
                    activity.handler.removeMessages(40961);
                }
                activity.exitWhenDisconnected();
                break;
            }
            case 40962: {
                UpdateManager.getInstance().showUpdateTips(activity);
                break;
            }
            default:
                break;
        }
    }

    final OptionsActivity activity;
}

/*
 * Handles the Graph response for the user request. It logs the JSON and forwards its "name" value
 * to the activity's handler as MSG_SHOW_USERNAME.
 */
package com.mimevex.pano.view;

import android.os.Message;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONException;

import app.media.util.Logger;

class LiveGraphCallback implements GraphRequest.Callback {
    LiveGraphCallback(XFLiveActivity activity) {
        this.activity = activity;
    }
    final XFLiveActivity activity;
    @Override
    public void onCompleted(GraphResponse response) {
        Logger.logMessage("response:" + response.getJSONObject().toString());
        try {
            // The message comes from the handler's own pool. If "name" is missing, get throws, the
            // error is printed, no message is sent and the shown username stays as it was.
            Message msg = this.activity.handler.obtainMessage();
            msg.what = XFLiveActivity.MSG_SHOW_USERNAME;
            msg.obj = response.getJSONObject().get("name");
            this.activity.handler.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

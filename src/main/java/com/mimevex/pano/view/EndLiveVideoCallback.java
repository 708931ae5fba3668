/*
 * Completes the request that ends a live video. It logs the response, logs out of the Facebook
 * login manager and clears the activity's liveStreaming flag.
 */
package com.mimevex.pano.view;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;

import app.media.util.Logger;

class EndLiveVideoCallback implements GraphRequest.Callback {
    final MainActivity activity;

    EndLiveVideoCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompleted(GraphResponse response) {

        Logger.logMessage("GraphRequest end_live_video onCompleted response=" + response.toString());
        // The logout and the flag reset run whatever the response holds, success or error.
        LoginManager.getInstance().logOut();
        activity.liveStreaming = false;
    }
}

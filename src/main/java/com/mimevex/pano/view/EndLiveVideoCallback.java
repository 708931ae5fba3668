package com.mimevex.pano.view;

import com.facebook.GraphRequest;

import app.media.util.Logger;

class EndLiveVideoCallback implements GraphRequest.b_2 {
    final MainActivity activity;

    EndLiveVideoCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(com.facebook.L response) {

        // This runs whatever the response contains. liveStreaming is always cleared.
        Logger.logMessage("GraphRequest end_live_video onCompleted response=" + response.toString());
        com.facebook.login.D.a().b();
        activity.liveStreaming = false;
    }
}

package com.mimevex.pano.view;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import app.media.util.Logger;

import com.dorritix.xftool.util.CameraController;

import org.json.JSONException;
import org.json.JSONObject;

class LiveStreamRequestListener implements GraphRequest.Callback {
    final MainActivity activity;

    LiveStreamRequestListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompleted(GraphResponse response) {
        Logger.log("MainActivity", "foryoutest GraphRequest.newGraphPathRequest jsons:" + response.toString());
        try {
            // A failed request (no JSON answer) or a missing "stream_url" or "id" throws
            // JSONException. In that case the flags stay unset and only the loading is dismissed.
            JSONObject jObj = response.getJSONObject();
            if (jObj == null) throw new JSONException("live video not created: " + response.getError());
            Logger.log("MainActivity", "foryoutest jObj:" + jObj.toString());

            activity.streamUrl = jObj.getString("stream_url");
            Logger.log("MainActivity", "foryoutest streamUrl:" + activity.streamUrl);

            activity.liveVideoId = jObj.getString("id");
            Logger.log("MainActivity", "foryoutest stream_id:" + activity.liveVideoId);

            // Streaming to the URL starts before the streaming flags are set.
            CameraController.getInstance().startStreaming(activity.streamUrl);

            activity.liveStreaming = true;
            activity.recording = true;

            // All three messages have the same 2 s delay and are queued in send order. MainHandler
            // then updates the live icon, starts the record timer and dismisses loading.
            activity.handler.sendEmptyMessageDelayed(MainActivity.msgUpdateLiveIcon, 2000);
            activity.handler.sendEmptyMessageDelayed(MainActivity.msgTimerTick, 2000);
            activity.handler.sendEmptyMessageDelayed(MainActivity.msgDismissLoading, 2000);

        } catch (JSONException e) {
            e.printStackTrace();
            activity.handler.sendEmptyMessage(MainActivity.msgDismissLoading);
        }

    }
}

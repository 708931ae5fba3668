/*
 * Turns the ad-image reply from AdManager.requestAdImage into the image URL stored under
 * data.qiniuUrl. It runs on OkHttp's worker thread and hands the URL to AdMessageHandler. The
 * handler shows the image in the dialog, tells the AdManagerListener and, with repeat on,
 * schedules the click-link request. Network failures, other codes and bad JSON produce no message.
 */
package com.dorritix.xftool.util.ad;

import android.os.Message;

import app.media.util.Logger;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.Callback;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the ad image request. It posts MSG_IMAGE_LOADED only on code 200, so UI work runs on the
 * handler's thread.
 */
class AdImageLinkCallback implements Callback {
    final AdManager manager;

    AdImageLinkCallback(AdManager manager) {
        this.manager = manager;
    }

    @Override
    public void onFailure(Request request, IOException e) {
    }

    @Override
    public void onResponse(Response response) throws IOException {
        String result = response.body().string();
        Logger.debug("XFStormTool", "getReqAdImageLink onResponse result:" + result);


        JSONObject jo;
        try {
            jo = new JSONObject(result);
            int code = jo.getInt("code");
            if (code == 200) {
                JSONObject jData = jo.getJSONObject("data");
                // Unlike the click link, this URL gets no added scheme and goes to the image
                // loader exactly as received.
                String imgUrl = jData.getString("qiniuUrl");

                Logger.debug("XFStormTool", "getReqAdImageLink() ----- qiniuUrl:" + imgUrl);

                Message msg = manager.handler.obtainMessage();
                msg.what = AdManager.MSG_IMAGE_LOADED;
                msg.obj = imgUrl;
                manager.handler.sendMessage(msg);

            } else {
                if (code == 1001)
                    Logger.error("XFStormTool", "getReqAdImageLink error code 1001");
                else
                    Logger.error("XFStormTool", "getReqAdImageLink error see log");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}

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
 * Handles the click-link request. On code 200 it posts MSG_OPEN_AD with the link.
 */
class AdClickLinkCallback implements Callback {

    /**
     * Gives access to the manager's handler, which the AdManager constructor creates before any
     * request can run.
     */
    final AdManager manager;

    AdClickLinkCallback(AdManager manager) {
        this.manager = manager;
    }

    /**
     * A network failure posts no message, so no handler work follows a failed request.
     */
    @Override
    public void onFailure(Request request, IOException e) {
    }

    @Override
    public void onResponse(Response response) throws IOException {
        // string() reads the whole body at once; if it throws IOException, the method ends without
        // posting anything.
        String result = response.body().string();
        Logger.debug("XFStormTool", "getReqClickAdImageLink onResponse result:" + result);


        JSONObject jo;
        try {
            jo = new JSONObject(result);
            int code = jo.getInt("code");
            if (code == 200) {
                JSONObject jData = jo.getJSONObject("data");
                String linkUrl = jData.getString("adUrl");

                if (!(linkUrl.startsWith("http://") || linkUrl.startsWith("https://")))
                    linkUrl = "http://" + linkUrl;

                Logger.debug("XFStormTool", "getReqClickAdImageLink() ----- adUrl:" + linkUrl);

                // obtainMessage takes a pooled Message already aimed at this handler. sendMessage
                // moves the work from the network thread to the handler's looper.
                Message msg = manager.handler.obtainMessage();
                msg.what = AdManager.MSG_OPEN_AD;
                msg.obj = linkUrl;
                manager.handler.sendMessage(msg);

            } else {
                if (code == 1001)
                    Logger.error("XFStormTool", "getReqClickAdImageLink error code 1001");
                else
                    Logger.error("XFStormTool", "getReqClickAdImageLink error see log");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}

/*
 * Handles the save-product-status response: it logs the raw body, does nothing on code 200, logs
 * code 1001 and any other code as errors, and ends the process on 500. Network failures are
 * ignored and JSON errors are only printed, so no state changes here.
 */
package com.dorritix.xftool.util.c;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.Callback;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.media.util.Logger;

class SaveStatusCallback implements Callback {
    final CharlesClient owner;

    SaveStatusCallback(CharlesClient o) {
        this.owner = o;
    }

    @Override
    public void onFailure(Request request, IOException e) {

    }

    @Override
    public void onResponse(Response response) throws IOException {
        String rsp = response.body().string();
        // The full response text is logged before parsing, so error codes can be traced in the
        // log.
        Logger.log("XFCharlesTool", "reqSaveProductStatus onResponse result:" + rsp);
        try {
            JSONObject jsonObj = new JSONObject(rsp);
            int backCode = jsonObj.getInt("code");
            String errorMsg = "";
            if (backCode == 200) {
                // nothing to do on success
            } else if (backCode == 1001) {
                errorMsg = "reqSaveProductStatus error code 1001";
                Logger.error("XFCharlesTool", errorMsg);
            } else if (backCode == 500) {
                // As in LoginCallback, code 500 kills the current process.
                android.os.Process.killProcess(android.os.Process.myPid());
            } else {
                errorMsg = "reqSaveProductStatus error see log";
                Logger.error("XFCharlesTool", errorMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

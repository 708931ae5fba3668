/*
 * Parses the login response JSON and, on code 200, stores the session values in CharlesClient's
 * static fields for later requests; other codes are logged, and code 500 ends the process. Network
 * failures are ignored.
 */
package com.dorritix.xftool.util.c;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.Callback;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.media.util.Logger;

class LoginCallback implements Callback {
    final CharlesClient owner;

    LoginCallback(CharlesClient o) {
        this.owner = o;
    }

    @Override
    public void onFailure(Request request, IOException e) {

    }

    @Override
    public void onResponse(Response response) throws IOException {
        // body().string() reads the whole body, which can be read only once.
        String rsp = response.body().string();
        Logger.log("XFCharlesTool", "reqLogin onResponse");
        try {
            JSONObject jsonObj = new JSONObject(rsp);
            // A missing or non-integer code throws JSONException, which is only printed, leaving
            // the login state unchanged.
            int backCode = jsonObj.getInt("code");
            String errorMsg = "";
            if (backCode == 200) {
                JSONObject dataObj = jsonObj.getJSONObject("data");
                CharlesClient.loginId = dataObj.getInt("loginId");
                CharlesClient.token = dataObj.getString("token");
                // A missing key in data throws before loggedIn is set, so loggedIn being true
                // means all four values were stored.
                CharlesClient.loginStatusId = dataObj.getInt("loginStstusId");
                CharlesClient.userId = dataObj.getJSONObject("user").getInt("id");
                errorMsg = "reqLogin success ---- LOGIN_ID:" + CharlesClient.loginId + " LOGIN_STATUS_ID:" + CharlesClient.loginStatusId + " LOGIN_USER_ID:" + CharlesClient.userId;
                Logger.log("XFCharlesTool", errorMsg);
                CharlesClient.loggedIn = true;
            } else if (backCode == 1001) {
                errorMsg = "reqLogin error code 1001";
                Logger.error("XFCharlesTool", errorMsg);
            } else if (backCode == 500) {
                // Code 500 terminates the app's own process immediately.
                android.os.Process.killProcess(android.os.Process.myPid());
            } else {
                errorMsg = "reqLogin error see log";
                Logger.error("XFCharlesTool", errorMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Reduces the login reply from OkHttp to one empty handler message on the login activity: 0 for
 * code 200, 1 for code 1001, 2 for any other code or a network failure. On success, the session
 * values are written to static fields of LoginActivity before 0 is sent, so the handler can read
 * them from there.
 */
package com.mimevex.pano.view;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.media.util.Logger;

class LoginResponseCallback implements com.squareup.okhttp.Callback {
    final LoginActivity activity;

    LoginResponseCallback(LoginActivity activity) {
        this.activity = activity;
    }

    public void onFailure(com.squareup.okhttp.Request request, IOException exception) {
        this.activity.handler.sendEmptyMessage(2);
    }

    public void onResponse(com.squareup.okhttp.Response response) throws IOException {
        // An IOException while reading the body is not caught, so onResponse ends without sending
        // any message.
        String result = response.body().string();
        Logger.log("LoginActivity", "reqLogin onResponse");

        try {
            // Bad JSON, or a missing key, throws JSONException, which sends 2 like a network
            // failure. 0 is sent only once the login fields are stored.
            JSONObject json = new JSONObject(result);
            int code = json.getInt("code");
            // Example: {"code":1001} sends 1 without reading data; {"code":500} sends 2.
            if (code == 200) {
                JSONObject data = json.getJSONObject("data");
                LoginActivity.loginId = data.getInt("loginId");
                LoginActivity.token = data.getString("token");
                LoginActivity.loginStatusId = data.getInt("loginStstusId");
                // A missing user object throws here after loginId, token and loginStatusId are
                // already stored, yet 2 is still sent.
                LoginActivity.userId = data.getJSONObject("user").getInt("id");
                Logger.log("LoginActivity", "login success ---- LOGIN_ID:" + LoginActivity.loginId + " LOGIN_STATUS_ID:" + LoginActivity.loginStatusId + " LOGIN_USER_ID:" + LoginActivity.userId);
                this.activity.handler.sendEmptyMessage(0);
            } else if (code == 1001) {
                this.activity.handler.sendEmptyMessage(1);
            } else {
                this.activity.handler.sendEmptyMessage(2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            this.activity.handler.sendEmptyMessage(2);
        }

    }
}

/*
 * Reduces the registration reply to one empty handler message on the login activity: 0 for code
 * 200, 1 for code 1001, 2 for any other code, an unparsable body or a network failure. Unlike
 * login, success stores nothing, and the raw body is logged.
 */
package com.mimevex.pano.view;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.media.util.Logger;

class RegisterResponseCallback implements com.squareup.okhttp.Callback {
    final LoginActivity activity;

    RegisterResponseCallback(LoginActivity activity) {
        this.activity = activity;
    }

    public void onFailure(com.squareup.okhttp.Request request, IOException exception) {
        this.activity.handler.sendEmptyMessage(2);
    }

    public void onResponse(com.squareup.okhttp.Response response) throws IOException {
        // An IOException while reading the body is not caught, so no message is sent for it.
        String result = response.body().string();
        Logger.log("LoginActivity", "reqRegister onResponse result:" + result);
        try {
            // A JSONException sends 2, as does a network failure.
            JSONObject json = new JSONObject(result);
            int code = json.getInt("code");
            // Example: {"code":200} sends 0 and {"code":404} sends 2.
            if (code == 200) {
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

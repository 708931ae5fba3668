/*
 * Reads the user-data response and turns the server's code into a LoginHandler message. The toast
 * then appears on the handler's thread rather than on OkHttp's callback thread. Code 200 posts 0
 * and code 1001 posts 1. Any other code, or a body that is not JSON with an integer "code", posts
 * 2.
 */
package com.mimevex.pano.view;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.media.util.Logger;

class LoginUserDataCallback implements com.squareup.okhttp.Callback {
    LoginUserDataCallback(LoginActivity activity) {
        this.activity = activity;
    }

    final LoginActivity activity;

    /**
     * A network failure sends 2, like an unknown code.
     */
    @Override
    public void onFailure(com.squareup.okhttp.Request call, IOException e) {
        activity.handler.sendEmptyMessage(2);
    }

    @Override
    public void onResponse(com.squareup.okhttp.Response response) throws IOException {
        // string() reads the whole body into memory, and the body cannot be read a second time
        // after this.
        String result = response.body().string();
        Logger.log("LoginActivity", "reqGetUserData onResponse result:" + result);

        try {
            JSONObject jsonObject = new JSONObject(result);
            // getInt throws JSONException when "code" is absent or not numeric, which leads to the
            // catch and posts 2. For example, {"code":"abc"} posts 2.
            int code = jsonObject.getInt("code");
            if (code == 200) {
                activity.handler.sendEmptyMessage(0);
            } else if (code == 1001) {
                activity.handler.sendEmptyMessage(1);
            } else {
                activity.handler.sendEmptyMessage(2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            activity.handler.sendEmptyMessage(2);
        }
    }
}

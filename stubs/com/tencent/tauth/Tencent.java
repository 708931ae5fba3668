// Stand-in for the Tencent QQ SDK's Tencent: a share to QQ/Qzone is taken at once and reported to the listener on the main looper (ret 0), or an error when the share has no target URL.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        if (listener == null) {
            return;
        }
        Runnable report;
        if (TextUtils.isEmpty(params.getString("targetUrl"))) {
            report = () -> listener.onError(new UiError(-6, "targetUrl is empty", null));
        } else {
            JSONObject response = new JSONObject();
            try {
                response.put("ret", 0).put("appid", appId);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            report = () -> listener.onComplete(response);
        }
        new Handler(Looper.getMainLooper()).post(report);
    }
}

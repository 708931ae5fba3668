// Stand-in for the WeChat Open SDK's WXAPIFactory: an IWXAPI that takes a request once the app is registered and WeChat counts as installed (system property wechat.installed, default true).
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            private boolean registered;

            @Override
            public boolean registerApp(String id) {
                registered = isWXAppInstalled();
                return registered;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return registered && req != null;
            }

            @Override
            public boolean isWXAppInstalled() {
                return Boolean.parseBoolean(System.getProperty("wechat.installed", "true"));
            }
        };
    }
}

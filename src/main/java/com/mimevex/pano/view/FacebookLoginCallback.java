package com.mimevex.pano.view;

import app.media.util.Logger;

class FacebookLoginCallback implements com.facebook.q {
    final MainActivity activity;

    FacebookLoginCallback(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * This callback and onCancel make the same call, so both outcomes are handled alike.
     */
    @Override
    public void a(com.facebook.t error) {
        com.facebook.login.D.a().b();
    }

    @Override
    public void onCancel() {
        com.facebook.login.D.a().b();
    }

    @Override
    public void onSuccess(Object result) {
        Logger.log("MainActivity", "rptest onSuccess() ");

        // result is cast to com.facebook.login.E. Any other type throws ClassCastException.
        com.facebook.login.E loginResult = (com.facebook.login.E) result;

        Logger.log("MainActivity", "rptest 所有的权限=" + loginResult.a());
        Logger.log("MainActivity", "rptest 被拒绝的权限=" + loginResult.b());
        Logger.log("MainActivity", "rptest 获取的权限=" + loginResult.c());

        // Live-start messages are sent only on success.
        activity.sendLiveStartMessages();
    }
}

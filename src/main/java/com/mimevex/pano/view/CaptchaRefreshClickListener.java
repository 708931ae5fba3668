/*
 * Refreshes the login screen's captcha on click by generating a new bitmap from the shared
 * CaptchaGenerator instance and showing it in the activity's verifyImage view.
 */
package com.mimevex.pano.view;

import android.view.View;

import app.media.util.CaptchaGenerator;

class CaptchaRefreshClickListener implements View.OnClickListener {
    CaptchaRefreshClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    final LoginActivity activity;

    @Override
    public void onClick(View v) {
        // Each click replaces the old image with a freshly created bitmap.
        this.activity.verifyImage.setImageBitmap(CaptchaGenerator.getInstance().createBitmap());
    }
}

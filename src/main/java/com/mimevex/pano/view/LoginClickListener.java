/*
 * Starts the login request on click by calling the activity's requestLogin, without checking
 * anything here.
 */
package com.mimevex.pano.view;

import android.view.View;

class LoginClickListener implements View.OnClickListener {
    LoginClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    final LoginActivity activity;

    @Override
    public void onClick(View v) {
        this.activity.requestLogin();
    }
}

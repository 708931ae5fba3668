/*
 * Forwards each click on the attached view to the login activity's logout request, holding no
 * state.
 */
package com.mimevex.pano.view;

import android.view.View;

class LoginLogoutClickListener implements View.OnClickListener {
    final LoginActivity activity;

    LoginLogoutClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.requestLogout();
    }
}

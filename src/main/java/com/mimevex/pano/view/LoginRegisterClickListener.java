/*
 * Forwards each click on the attached view to the login activity's register request, holding no
 * state itself.
 */
package com.mimevex.pano.view;

import android.view.View;

class LoginRegisterClickListener implements View.OnClickListener {
    final LoginActivity activity;

    LoginRegisterClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.requestRegister();
    }
}

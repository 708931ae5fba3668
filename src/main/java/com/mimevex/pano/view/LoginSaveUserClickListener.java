/*
 * Forwards each click on the attached view to the login activity's save-user request, holding no
 * state itself.
 */
package com.mimevex.pano.view;

import android.view.View;

class LoginSaveUserClickListener implements View.OnClickListener {
    final LoginActivity activity;

    LoginSaveUserClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.requestSaveUser();
    }
}

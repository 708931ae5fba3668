/*
 * Forwards each click on the attached view to the login activity's user-data request, holding no
 * state itself.
 */
package com.mimevex.pano.view;

import android.view.View;

class LoginUserDataClickListener implements View.OnClickListener {
    final LoginActivity activity;

    LoginUserDataClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.requestUserData();
    }
}

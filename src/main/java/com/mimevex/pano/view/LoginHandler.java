package com.mimevex.pano.view;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Codes 0 to 2 come from the account callbacks by server response; a failed request or an
 * unreadable answer sends 2. Code 3 is the captcha error toast.
 */
class LoginHandler extends Handler {
    LoginHandler(LoginActivity activity) {
        this.activity = activity;
    }

    final LoginActivity activity;

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                Toast.makeText(this.activity, "ok", Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(this.activity, "customer Error", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(this.activity, "unkown", Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(this.activity, "验证码错误", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}

/*
 * A dialog that shows scrollable update text with confirm and cancel buttons, whose listeners
 * callers supply. Neither setCancelable(false) nor the back-key override lets the user close it
 * without choosing a button.
 */
package com.mimevex.m.pano.widgets;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mimevex.m.pano.R;

public class UpdateDialog extends Dialog {

    private Button cancelButton;
    private Button confirmButton;
    private TextView contentText;

    public UpdateDialog(Context context) {
        super(context, R.style.saving_dialog);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.update_dialog);
        contentText = (TextView) findViewById(R.id.tv_splash_update_text);
        confirmButton = (Button) findViewById(R.id.bt_splash_update_confirm);
        cancelButton = (Button) findViewById(R.id.bt_splash_update_cancel);
        // Lets long text scroll inside the TextView instead of being cut off.
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        setCancelable(false);
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    public void setContent(String text) {
        contentText.setText(text);
    }

    public void setConfirmListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returns without calling the Dialog's own back handling, so back never starts a dismiss.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}

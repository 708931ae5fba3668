/*
 * A non-cancellable dialog that shows one line of loading text, set with setMessage.
 */
package com.mimevex.m.pano.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.TextView;

import com.mimevex.m.pano.R;

public class LoadingDialog extends Dialog {

    private TextView messageText;
    /**
     * Starts true, so dispatchKeyEvent drops every key, including back, and the dialog stays up
     * until code dismisses it.
     */
    private boolean keysBlocked = true;

    public LoadingDialog(Context context) {
        super(context, R.style.loading_dialog);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.loading_dialog);
        messageText = (TextView) findViewById(R.id.tv_text_1);
        setCancelable(false);
    }

    public void setMessage(String text) {
        // Guards against a layout without tv_text_1, where findViewById returned null.
        if (messageText != null) {
            messageText.setText(text);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (keysBlocked) {
            return false;
        }
        return super.dispatchKeyEvent(event);
    }
}

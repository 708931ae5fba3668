/*
 * A confirmation dialog with one message and confirm and cancel buttons, drawn full screen width
 * along the bottom edge. The constructor builds the views, so setContent and the listener setters
 * can be used right after construction. Cancel closes the dialog until setCancelListener replaces
 * that behaviour. Touches outside the window do not cancel it.
 */
package com.mimevex.m.pano.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import app.media.GlobalHelper;

import com.mimevex.m.pano.R;

public class ConfirmDialog extends Dialog {

    private Button cancelButton;
    private Button confirmButton;
    private TextView contentText;
    private Context context;

    private boolean hideCancel = false;

    public ConfirmDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.confirm_dialog);
        cancelButton = (Button) findViewById(R.id.cancel);
        cancelButton.setVisibility(hideCancel ? View.GONE : View.VISIBLE);
        // Default cancel behaviour; setCancelListener overwrites this listener rather than adding
        // to it.
        cancelButton.setOnClickListener(new CancelClickListener(this));
        confirmButton = (Button) findViewById(R.id.confirm);
        contentText = (TextView) findViewById(R.id.content);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Full GlobalHelper.screenWidth wide, anchored to the bottom edge.
        params.width = GlobalHelper.screenWidth;
        window.setGravity(Gravity.BOTTOM);
        // Pushes the widened parameters to the window; changing params alone would not resize it.
        onWindowAttributesChanged(params);
        setCanceledOnTouchOutside(false);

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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs initViews a second time when the dialog is first created. This inflates the layout
        // again and points the button and text fields at the new views.
        initViews();

    }

}

/*
 * A dialog with a title, optional content text, and save and discard buttons whose labels and
 * listeners callers set. setLandscape sizes the window to the full screen for the current
 * orientation, using GlobalHelper's stored sizes. The constructor builds the views, so every
 * setter can be called straight away. While the dialog is showing, dispatchKeyEvent keeps back and
 * other keys from reaching it, so it closes only through code, typically the button listeners.
 */
package com.mimevex.m.pano.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import app.media.GlobalHelper;

import com.mimevex.m.pano.R;

public class SavingDialog extends Dialog {

    private Button saveButton;
    private Button discardButton;
    private TextView titleText;
    private TextView contentText;

    public SavingDialog(Context context) {
        super(context, R.style.saving_dialog);
        initViews();
    }

    private void initViews() {
        // Binds all four views once in the constructor. The setters assume these ids exist in the
        // layout.
        setContentView(R.layout.all_srceen_dialog);
        saveButton = (Button) findViewById(R.id.bt_show_photo_saving_save);
        discardButton = (Button) findViewById(R.id.bt_show_photo_saving_discard);
        titleText = (TextView) findViewById(R.id.tv_text_1);
        contentText = (TextView) findViewById(R.id.tv_text_2);
    }

    public void setDiscardListener(View.OnClickListener listener) {
        discardButton.setOnClickListener(listener);
    }

    public void setDiscardText(String text) {
        discardButton.setText(text);
    }

    /**
     * The two GlobalHelper sizes swap roles: landscape uses screenHeight as width and screenWidth as
     * height, portrait the reverse.
     */
    public void setLandscape(boolean landscape) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (landscape) {
            params.width = GlobalHelper.screenHeight;
            params.height = GlobalHelper.screenWidth;
        } else {
            params.width = GlobalHelper.screenWidth;
            params.height = GlobalHelper.screenHeight;
        }
        // Applies the new size right away, so the call also works on a dialog that is already
        // showing.
        getWindow().setAttributes(params);
    }

    public void setSaveListener(View.OnClickListener listener) {
        saveButton.setOnClickListener(listener);
    }

    public void setSaveText(String text) {
        saveButton.setText(text);
    }

    /**
     * A String argument selects this method over Dialog.setTitle(CharSequence), so the text goes
     * into the layout's title view, not the window title.
     */
    public void setTitle(String text) {
        titleText.setText(text);
    }

    public void setContent(String text) {
        contentText.setText(text);
        // Also forces the view visible, so a content view hidden in the layout appears only once
        // text is given.
        contentText.setVisibility(View.VISIBLE);
    }

    // Key events are swallowed while the dialog is showing
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (isShowing()) {
            return false;
        }
        return super.dispatchKeyEvent(event);
    }
}

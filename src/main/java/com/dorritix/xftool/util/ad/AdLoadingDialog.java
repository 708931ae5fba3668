/*
 * A modal dialog that shows a progress bar, a text line, an ad image loaded by URL and an optional
 * cancel button. The owner builds it with two flags and sets a listener. After that it pushes
 * progress, messages and the image URL into the dialog. Clicks on the image or on cancel go back
 * through the listener, but image clicks are swallowed when adClickable is false.
 */
package com.dorritix.xftool.util.ad;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.media.util.Logger;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.mimevex.m.pano.R;

public class AdLoadingDialog extends Dialog implements View.OnClickListener{

    private ImageView cancelButton;
    private ProgressBar progressBar;
    private TextView messageText;
    private ImageView adImage;

    /**
     * Read only in initView, where false hides the cancel button; changing it after construction
     * has no effect.
     */
    private boolean cancelVisible = true;
    /**
     * Checked on every image click in onClick, so it decides whether the listener hears about the
     * click at all.
     */
    private boolean adClickable = true;

    /**
     * May stay null, in which case both kinds of click are ignored.
     */
    private AdLoadingDialogListener listener;

    public interface AdLoadingDialogListener {
        void onAdClick();
        void onCancelClick();
    }

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;


    /**
     * The flags are stored before initView because it reads cancelVisible while building the
     * views.
     */
    public AdLoadingDialog(Context context, int theme, boolean cancelVisible, boolean adClickable) {
        super(context, theme);
        this.cancelVisible = cancelVisible;
        this.adClickable = adClickable;
        initView();
    }

    /**
     * The bar's range is 0 to 100, as initView sets it; ProgressBar clamps values outside that
     * range.
     */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void setListener(AdLoadingDialogListener listener) {
        this.listener = listener;
    }

    private void initView() {
        Logger.debug("XFStormLoadingDialog", "initView()");

        // The content view must be set before any findViewById below, or those lookups find
        // nothing.
        setContentView(R.layout.storm_loading_dialog);

        cancelButton = (ImageView) findViewById(R.id.iv_cancel);
        cancelButton.setOnClickListener(this);
        if (!cancelVisible)
             cancelButton.setVisibility(View.GONE);

        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        progressBar.setMax(100);

        messageText = (TextView) findViewById(R.id.tv_text_1);

        progressBar.setProgress(0);

        adImage = (ImageView) findViewById(R.id.iv_ad);
        adImage.setOnClickListener(this);

        // A touch outside the window doesn't dismiss the dialog.
        setCanceledOnTouchOutside(false);

        imageLoader= ImageLoader.getInstance();
        // One placeholder drawable shows while loading, for an empty URI and on failure. Memory
        // and disk caching are both off, so each loadAdImage fetches the image again. A corner
        // radius of 0 gives square corners.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ad_img_00)
                .showImageForEmptyUri(R.drawable.ad_img_00)
                .showImageOnFail(R.drawable.ad_img_00)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .displayer(new RoundedBitmapDisplayer(0))
                .build();

    }

    public void loadAdImage(String imageUrl) {
        // AdMessageHandler calls this only while the dialog is showing.
        imageLoader.displayImage(imageUrl, adImage, displayOptions);
    }


    public void setMessage(String message) {
        messageText.setText(message);
    }


    @Override
    public void onClick(View v) {
        // Dispatch is by view id, so only the two views registered in initView can reach the
        // listener.
        switch (v.getId()) {
            case R.id.iv_ad:
                if (!adClickable)
                    return;
                if (listener != null)
                    listener.onAdClick();
                break;

            case R.id.iv_cancel:
                if (listener != null)
                    listener.onCancelClick();
                break;

            default:
                break;
        }

    }


}

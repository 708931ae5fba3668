// Stand-in for the Facebook SDK's ShareDialog: showing link content posts it at once and reports completion (a Sharer.Result) to the registered callback on the main looper; content without a link is an error.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback,
                                 int requestCode) {
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        final FacebookCallback<Sharer.Result> target = callback;
        if (target == null) {
            return;
        }
        Runnable report;
        if (content.getContentUrl() == null) {
            report = () -> target.onError(new FacebookException("Content URL is required."));
        } else {
            final Sharer.Result result = new Sharer.Result();
            report = () -> target.onSuccess(result);
        }
        new Handler(Looper.getMainLooper()).post(report);
    }
}

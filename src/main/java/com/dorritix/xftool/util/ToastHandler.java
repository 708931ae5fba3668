/*
 * Runs on the looper of the thread that created it and acts only on what values 0, 1 and 999; any
 * other value is ignored.
 */
package com.dorritix.xftool.util;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.mimevex.m.pano.R;

/**
 * Shows the progress view or a toast message, then hides the progress.
 */
class ToastHandler extends Handler {
  final MD360PlayerActivity activity;

  ToastHandler(MD360PlayerActivity activity) {
    this.activity = activity;
  }

  @Override public void handleMessage(Message msg) {
    Toast toast;
    switch (msg.what){
      // Message 0 only shows the progress view, so a later 1 or 999 message is what hides it
      // again.
      case 0:
        activity.findViewById(R.id.progress).setVisibility(View.VISIBLE);
        break;
      case 1:
        // Message 1 needs a non-null obj, whose toString() becomes the long toast text.
        String obj = msg.obj.toString();
        toast = Toast.makeText(activity, obj, Toast.LENGTH_LONG);
        toast.show();
        activity.hideProgress();
        break;

      case 999:
        toast = Toast.makeText(activity, "Sorry, file can't convert to pano!",
                Toast.LENGTH_LONG);
        toast.show();
        activity.hideProgress();
        break;
    }
  }
}

/*
 * Carries out AdManager's work on the handler's looper and reads the manager's fields directly. An
 * image URL updates the showing dialog and the listener, and a click-link request calls back into
 * AdManager. An ad link is reported, closes the dialog and opens a VIEW intent from the stored
 * activity. A cancel closes the dialog before the listener is told.
 */
package com.dorritix.xftool.util.ad;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

/**
 * Runs AdManager's messages on the looper the handler was created on.
 */
class AdMessageHandler extends Handler {

    final AdManager manager;

    AdMessageHandler(AdManager manager) {
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        Intent intent;

        switch(msg.what) {

            case AdManager.MSG_IMAGE_LOADED:
                // The dialog may already be gone when the reply arrives, so the image only goes
                // into a dialog that is still showing.
                if (manager.dialog != null && manager.dialog.isShowing()){
                    manager.dialog.loadAdImage((String)msg.obj);
                }
                if (manager.listener != null)
                    manager.listener.onImageReady((String)msg.obj);
                // With repeat on, this schedules MSG_REQUEST_CLICK_LINK after refreshInterval
                // milliseconds.
                if (manager.repeatEnabled)
                    manager.handler.sendEmptyMessageDelayed(AdManager.MSG_REQUEST_CLICK_LINK, manager.refreshInterval);
                break;

            case AdManager.MSG_REQUEST_CLICK_LINK:
                // Reads the adName and activity stored by the last showAd call.
                String adName = manager.adName;
                int pid = manager.getPid(manager.activity);
                manager.requestClickAdImage(adName, pid, manager.getCountryCode(manager.activity));
                break;

            case AdManager.MSG_OPEN_AD:
                if (manager.listener != null)
                    manager.listener.onAdClick((String)msg.obj);

                // The dialog is dismissed before the activity starts the VIEW intent.
                manager.dismissDialog();

                // 打开广告链接
                intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri contentUrl = Uri.parse((String)msg.obj);
                intent.setData(contentUrl);
                manager.activity.startActivity(intent);
                break;

            case AdManager.MSG_DIALOG_CANCEL:
                // The dialog is dismissed first, so the listener sees it already closed.
                manager.dismissDialog();
                if (manager.listener != null)
                    manager.listener.onCancel();
                break;

            default:
                break;

        }

    }

}

package com.dorritix.xftool.util.ad;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

/**
 * Runs AdManager's messages on the looper the handler was created on. The literal codes must match
 * AdManager's msg constants.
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

            case 40961: // msgImageLoaded
                if (manager.dialog != null && manager.dialog.isShowing()){
                    manager.dialog.loadAdImage((String)msg.obj);
                }
                if (manager.listener != null)
                    manager.listener.onImageReady((String)msg.obj);
                // With repeat on, this schedules msgRequestClickLink after refreshInterval
                // milliseconds.
                if (manager.repeatEnabled)
                    manager.handler.sendEmptyMessageDelayed(40962, manager.refreshInterval);
                break;

            case 40962: // msgRequestClickLink
                String adName = manager.adName;
                // The name, pid and country are read again for each request from the state showAd
                // left.
                int pid = manager.getPid(manager.activity);
                manager.requestClickAdImage(adName, pid, manager.getCountryCode(manager.activity));
                break;

            case 40963: // msgOpenAd
                if (manager.listener != null)
                    manager.listener.onAdClick((String)msg.obj);

                // The dialog is dismissed before the link opens. The activity used is the one from
                // the last showAd call.
                manager.dismissDialog();

                // 打开广告链接
                intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse((String)msg.obj);
                intent.setData(content_url);
                manager.activity.startActivity(intent);
                break;

            case 40964: // msgDialogCancel
                manager.dismissDialog();
                if (manager.listener != null)
                    manager.listener.onCancel();
                break;

            default:
                break;

        }

    }

}

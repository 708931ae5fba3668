package com.mimevex.pano.view;

import com.mimevex.m.pano.R;
import com.dorritix.xftool.util.CameraController;

import app.media.util.Logger;

/**
 * Turns camera controller events into main activity updates and handler messages.
 */
class MainDeviceCallback implements CameraController.PreviewListener {
    final MainActivity activity;

    MainDeviceCallback(MainActivity activity) {
        this.activity = activity;
    }

    public void onDeviceConnected() {
        Logger.log("MainActivity", "devConnect()");
        // msgStartPreview is sent after one second, and only when reinitOnResume is false.
        if(!this.activity.reinitOnResume) {
            Logger.log("MainActivity", "devConnect() isStop = false then start preview");
            this.activity.handler.sendEmptyMessageDelayed(MainActivity.msgStartPreview, 1000L);
        }

    }

    public void onDeviceAttached() {
        MainActivity mainActivity = this.activity;
        mainActivity.postToast(mainActivity.getResources().getString(R.string.tips_device_plugin));
    }

    public void onHotspotTouched() {
        this.activity.showScreenLockHint();
    }

    public void onDeviceDetached() {
        Logger.log("MainActivity", "devDettach()");
        MainActivity mainActivity = this.activity;
        mainActivity.postToast(mainActivity.getResources().getString(R.string.error_device_unplugin));
        // The connected flag is cleared before the disconnect overlay is shown and options open.
        if(MainActivity.cameraConnected) {
            MainActivity.cameraConnected = false;
        }

        this.activity.postShowDisconnect();
        this.activity.postResetPanels();
        this.activity.openOptions();
    }

    public void onFrameUpdated() {
        Logger.log("MainActivity", "showFrame()");
        // A shown frame is what marks the camera as connected.
        MainActivity.cameraConnected = true;
        this.activity.postHideDisconnect();
        CameraController.getInstance().scheduleVRUpdate();
    }

    public void onStartPreview() {
        // Pairs with onStopPreview: a paused recording's loading dialog is dismissed here, and the
        // flag is cleared only at this point.
        if(this.activity.recordingPaused) {
            this.activity.handler.sendEmptyMessage(MainActivity.msgDismissLoading);
            this.activity.recordingPaused = false;
        }

    }

    public void onStopPreview() {
        if(this.activity.recordingPaused) {
            CameraController controller = null;
            // Resolution index 0 selects 2560x1280, any other index 1920x960. Both keep a 2:1
            // ratio.
            if(this.activity.resolutionIndex == 0) {
                controller = CameraController.getInstance();
                controller.setTextureSize(2560 ,1280);
            } else {
                controller = CameraController.getInstance();
                controller.setTextureSize(1920 ,960);
            }

            // msgRestartPreview is sent 500 ms after the texture size is set.
            this.activity.handler.sendEmptyMessageDelayed(MainActivity.msgRestartPreview, 500L);
        }

    }
}

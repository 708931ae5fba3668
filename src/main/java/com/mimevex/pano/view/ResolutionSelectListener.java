/*
 * Handles a tap on a resolution option. It stores the selection and the index and marks recording
 * as paused. While the camera is connected, it also stops the preview and shows loading.
 */
package com.mimevex.pano.view;

import android.view.View;

import app.media.util.Logger;

import com.dorritix.xftool.util.CameraController;
import com.mimevex.m.pano.widgets.XFHorizontalScrollViewForText;

class ResolutionSelectListener implements XFHorizontalScrollViewForText.BeautifyTextListener {
    final MainActivity activity;

    ResolutionSelectListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int barId, View view, int position) {
        activity.beautifyTag = (XFHorizontalScrollViewForText.BeautifyTextItem) view.getTag();
        // This updates timeCaptureSettingScroll, the same field that CaptureTimeSelectListener
        // updates, so the time and resolution lists share one scroll view.
        activity.timeCaptureSettingScroll.setSelectCount(position);
        activity.recordingPaused = true;
        activity.resolutionIndex = position;
        // The preview is stopped only if connected. cameraConnected is cleared and
        // msgShowLoading is posted.
        if (MainActivity.cameraConnected) {
            MainActivity.cameraConnected = false;
            CameraController.getInstance().stopPreview();
            activity.handler.sendEmptyMessage(MainActivity.msgShowLoading);
        }
        Logger.log("MainActivity", "resolution selected:" + activity.resolutionIndex);
    }
}

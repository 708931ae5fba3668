package com.mimevex.pano.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import app.media.GlobalHelper;
import app.media.util.PrefsHelper;

import com.dorritix.xftool.util.CameraController;
import com.dorritix.xftool.util.c.CharlesClient;
import com.dorritix.xftool.util.transtool.FileDataManager;
import com.dorritix.xftool.util.transtool.FileExtInfo;
import com.dorritix.xftool.util.transtool.MediaTransTool;
import com.mimevex.m.pano.R;
import com.mimevex.m.pano.widgets.TipHelper;

/**
 * Runs MainActivity actions by message code. Codes not listed, including 13, are ignored.
 */
class MainHandler extends Handler {
    final MainActivity activity;

    MainHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                activity.startVideoRecording();
                break;
            case 2:
                activity.stopVideoRecording();
                break;
            case 3:
                activity.capturePhoto();
                break;
            case 4:
                activity.onRecordTick();
                break;
            case 5:
                activity.refreshCapacity();
                break;
            case 6:
                activity.endTimedCapture();

                // When the capture has no stored FileExtInfo, a default is built here. It uses
                // beauty level 0, filter "NONE" and the best known product id.
                FileExtInfo info = FileDataManager.getInstance().getFileExt(activity.currentCapture.getName());
                if (info == null) {
                    int pid = CharlesClient.productId;
                    // A productId of -1 means the device has not reported one. The id saved under
                    // "pid" is used instead, or 2 if nothing was saved.
                    if (pid == -1) {
                        if (PrefsHelper.contains(activity, "pid")) {
                            pid = (int) PrefsHelper.get(activity, "pid", 2);
                        } else {
                            pid = 2;
                        }
                    }
                    info = new FileExtInfo(activity.currentCapture.getName(), 0, "NONE", pid);
                }

                // The listener is set before the stitch starts, so that task's callbacks reach
                // transferListener.
                MediaTransTool.getInstance().setListener(activity.transferListener);
                MediaTransTool.getInstance().transStitchFile(activity.currentCapture, info.getFilterStr(), info.getBeautyLevel());
                GlobalHelper.scanMediaFile((Context) activity, GlobalHelper.rootDir);
                break;
            case 7:
                activity.onCountdownTick();
                break;
            case 8:
                // The label text is set only when the label becomes visible, so repeated 8s leave
                // it unchanged.
                if (activity.timerLabel.getVisibility() != View.VISIBLE) {
                    activity.timerLabel.setText("" + activity.timeCaptureSeconds);
                    activity.timerLabel.setVisibility(View.VISIBLE);
                }
                break;
            case 9:
                // Code 9 ends a timed capture: it clears the countdown, hides the timer label and
                // clears timedCapturing.
                if (activity.countdownSeconds != 0) {
                    activity.countdownSeconds = 0;
                }
                if (activity.timerLabel.getVisibility() != View.GONE) {
                    activity.timerLabel.setVisibility(View.GONE);
                }
                activity.timedCapturing = false;
                break;
            case 10:
                activity.disconnectLayout.setVisibility(View.GONE);
                if (activity.overlayAnimation != null) {
                    activity.overlayAnimation.cancel();
                    activity.overlayAnimation = null;
                }
                // About 1 s after the disconnect overlay is cleared, code 12 runs
                // onCameraInitialized here.
                activity.handler.sendEmptyMessageDelayed(12, 1000);
                break;
            case 11:
                activity.onBrightnessRefreshed();
                break;
            case 12:
                activity.onCameraInitialized();
                break;
            case 13:
                break;
            case 14:
                activity.refreshMediaThumbnail();
                break;
            case 15:
                // msg.obj must be the tip text as a String.
                String text = (String) msg.obj;
                TipHelper.show(activity, text, (ViewGroup) activity.findViewById(R.id.for_toast));
                break;
            case 16:
                // cameraConnected is static, so every MainActivity instance sees the disconnect.
                MainActivity.cameraConnected = false;
                activity.disconnectLayout.setVisibility(View.VISIBLE);
                break;
            case 17:
                if (activity.overlayAnimation == null) {
                    activity.overlayAnimation = AnimationUtils.loadAnimation(activity, R.anim.loading_animation);
                }
                activity.disconnectIcon.startAnimation(activity.overlayAnimation);
                // falls through to restart the preview
            case 25:
                CameraController.getInstance().startPreview();
                break;
            case 18:
                activity.resetBeautifyIfOn();
                break;
            case 19:
                activity.resetPanels();
                break;
            case 20:
                activity.stopPending = false;
                break;
            case 21:
                // Any other queued 21s are removed, so a burst of requests starts the live stream
                // only once.
                if (activity.handler.hasMessages(21)) {
                    activity.handler.removeMessages(21);
                }
                activity.startFacebookLive();
                break;
            case 22:
                activity.showLoading();
                break;
            case 23:
                activity.dismissLoading();
                break;
            case 24:
                // msg.obj must be a Boolean.
                activity.setTimeOrResolutionList((Boolean) msg.obj);
                break;
            case 32:
                activity.onTimerTick();
                break;
            case 33:
                activity.updateLiveIcon();
                break;
            case 34:
                activity.updateLiveIcon();
                break;
            default:
                break;
        }
    }
}

/*
 * Turns message codes posted to MainActivity's handler into calls on the activity, so listeners
 * and callbacks can queue camera and UI work by code. Most cases call a single activity method. A
 * few carry their own logic: finishing a timed capture starts a stitch transfer, hiding the
 * disconnect overlay schedules camera init, starting the preview falls through to restarting it,
 * and live start collapses duplicate requests. Payloads come from msg.obj: a String for msgToast
 * and a Boolean for msgSetTimeOrResolution.
 */
package com.mimevex.pano.view;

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
 * Runs MainActivity actions by message code. Codes not listed are ignored; msgSettingUi does nothing.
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
            case MainActivity.msgStartRecording:
                activity.startVideoRecording();
                break;
            case MainActivity.msgStopRecording:
                activity.stopVideoRecording();
                break;
            case MainActivity.msgCapturePhoto:
                activity.capturePhoto();
                break;
            case MainActivity.msgRecordTick:
                activity.onRecordTick();
                break;
            case MainActivity.msgRefreshCapacity:
                activity.refreshCapacity();
                break;
            case MainActivity.msgFinishCapture:
                // endTimedCapture runs first. After it, the file in currentCapture is handed to
                // the transfer tool for stitching.
                activity.endTimedCapture();

                // When the file has no stored record, one is built from its name, the values 0 and
                // "NONE", and a product id. The record's filter string and beauty level are then
                // passed to the stitch.
                FileExtInfo info = FileDataManager.getInstance().getFileExt(activity.currentCapture.getName());
                if (info == null) {
                    // The product id falls back in order: CharlesClient.productId unless it is -1,
                    // then the saved "pid" preference, then 2. For example, with productId -1 and
                    // no saved pid, pid becomes 2.
                    int pid = CharlesClient.productId;
                    if (pid == -1) {
                        if (PrefsHelper.contains(activity, "pid")) {
                            pid = (int) PrefsHelper.get(activity, "pid", 2);
                        } else {
                            pid = 2;
                        }
                    }
                    info = new FileExtInfo(activity.currentCapture.getName(), 0, "NONE", pid);
                }

                // The activity's transferListener is installed on the shared transfer tool before
                // the stitch request is made.
                MediaTransTool.getInstance().setListener(activity.transferListener);
                MediaTransTool.getInstance().transStitchFile(activity.currentCapture, info.getFilterStr(), info.getBeautyLevel());
                GlobalHelper.scanMediaFile(activity, GlobalHelper.rootDir);
                break;
            case MainActivity.msgCountdownTick:
                activity.onCountdownTick();
                break;
            case MainActivity.msgTimedStart:
                // The label text is set only when the label becomes visible, so repeated msgTimedStart messages leave
                // it unchanged.
                if (activity.timerLabel.getVisibility() != View.VISIBLE) {
                    activity.timerLabel.setText("" + activity.timeCaptureSeconds);
                    activity.timerLabel.setVisibility(View.VISIBLE);
                }
                break;
            case MainActivity.msgTimedStop:
                // msgTimedStop ends a timed capture: it clears the countdown, hides the timer label and
                // clears timedCapturing.
                if (activity.countdownSeconds != 0) {
                    activity.countdownSeconds = 0;
                }
                if (activity.timerLabel.getVisibility() != View.GONE) {
                    activity.timerLabel.setVisibility(View.GONE);
                }
                activity.timedCapturing = false;
                break;
            case MainActivity.msgHideDisconnect:
                activity.disconnectLayout.setVisibility(View.GONE);
                // The null check lets msgHideDisconnect arrive when no animation was started.
                // Cancelling and clearing the animation makes msgStartPreview load a fresh one
                // next time.
                if (activity.overlayAnimation != null) {
                    activity.overlayAnimation.cancel();
                    activity.overlayAnimation = null;
                }
                // About 1 s after the disconnect overlay is cleared, msgInitCamera runs
                // onCameraInitialized here.
                activity.handler.sendEmptyMessageDelayed(MainActivity.msgInitCamera, 1000);
                break;
            case MainActivity.msgRefreshBrightness:
                activity.onBrightnessRefreshed();
                break;
            case MainActivity.msgInitCamera:
                activity.onCameraInitialized();
                break;
            case MainActivity.msgSettingUi:
                break;
            case MainActivity.msgRefreshThumbnail:
                activity.refreshMediaThumbnail();
                break;
            case MainActivity.msgToast:
                // msg.obj must be a String here, or the cast throws ClassCastException.
                String text = (String) msg.obj;
                TipHelper.show(activity, text, (ViewGroup) activity.findViewById(R.id.for_toast));
                break;
            case MainActivity.msgShowDisconnect:
                // cameraConnected is static on MainActivity, so clearing it here affects every
                // reader of that flag, such as ResolutionSelectListener.
                MainActivity.cameraConnected = false;
                activity.disconnectLayout.setVisibility(View.VISIBLE);
                break;
            case MainActivity.msgStartPreview:
                // The animation is loaded once and reused until msgHideDisconnect cancels it and
                // sets it to null.
                if (activity.overlayAnimation == null) {
                    activity.overlayAnimation = AnimationUtils.loadAnimation(activity, R.anim.loading_animation);
                }
                activity.disconnectIcon.startAnimation(activity.overlayAnimation);
                // falls through to restart the preview
            case MainActivity.msgRestartPreview:
                CameraController.getInstance().startPreview();
                break;
            case MainActivity.msgResetBeautify:
                activity.resetBeautifyIfOn();
                break;
            case MainActivity.msgResetPanels:
                activity.resetPanels();
                break;
            case MainActivity.msgStopRecordDelay:
                // This case only clears stopPending; how long the flag stays set depends on when
                // the message is posted.
                activity.stopPending = false;
                break;
            case MainActivity.msgLiveStart:
                // Any other queued msgLiveStart messages are removed, so a burst of requests starts the live stream
                // only once.
                if (activity.handler.hasMessages(MainActivity.msgLiveStart)) {
                    activity.handler.removeMessages(MainActivity.msgLiveStart);
                }
                activity.startFacebookLive();
                break;
            case MainActivity.msgShowLoading:
                activity.showLoading();
                break;
            case MainActivity.msgDismissLoading:
                activity.dismissLoading();
                break;
            case MainActivity.msgSetTimeOrResolution:
                // msg.obj is cast to Boolean; any other type throws ClassCastException.
                activity.setTimeOrResolutionList((Boolean) msg.obj);
                break;
            // This is separate from msgRecordTick. LiveStreamRequestListener posts this code 2 s
            // after it starts a stream.
            case MainActivity.msgTimerTick:
                activity.onTimerTick();
                break;
            // msgUpdateLiveIcon and msgRefreshLiveIcon both call updateLiveIcon, so either code
            // refreshes the live icon.
            case MainActivity.msgUpdateLiveIcon:
                activity.updateLiveIcon();
                break;
            case MainActivity.msgRefreshLiveIcon:
                activity.updateLiveIcon();
                break;
            default:
                break;
        }
    }
}

/*
 * Runs the main camera screen for a connected panoramic camera. It switches between photo, video
 * and live modes, turns taps and the volume-up key into shutter presses, and shows the media
 * thumbnail, storage capacity and the beautify and settings panels. Most timed work goes through a
 * Handler: methods post the msg* codes to a MainHandler built with this activity, and the record,
 * timer and countdown ticks re-post themselves every second. Boolean fields such as recording,
 * capturing, timedCapturing, videoMode, liveMode and the panel flags are state shared by onClick,
 * onKeyDown, the lifecycle methods and the handler callbacks. Views are bound in initViews:
 * onCreate calls it at once when the app was already started, and otherwise onResume calls it
 * after onStop has set reinitOnResume.
 */
package com.mimevex.pano.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drarilor.dwpanolib.vrlib.filters.helper.MagicFilterType;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.dorritix.xftool.util.AppConfig;
import com.dorritix.xftool.util.CameraController;
import com.dorritix.xftool.util.CameraServerHandler;
import com.dorritix.xftool.util.ScreenStateMonitor;
import com.dorritix.xftool.util.c.CharlesClient;
import com.dorritix.xftool.util.transtool.FileDataManager;
import com.dorritix.xftool.util.transtool.FileExtInfo;
import com.dorritix.xftool.util.transtool.MediaTransTool;
import com.dorritix.xftool.util.transtool.TransTask;
import com.dorritix.xftool.util.transtool.VideoTaskListener;
import com.mimevex.m.pano.R;
import com.mimevex.m.pano.widgets.LoadingDialog;
import com.mimevex.m.pano.widgets.RoundImageView;
import com.mimevex.m.pano.widgets.XFHorizontalScrollView;
import com.mimevex.m.pano.widgets.XFHorizontalScrollViewForFilter;
import com.mimevex.m.pano.widgets.XFHorizontalScrollViewForText;
import app.media.GlobalHelper;
import app.media.util.Logger;
import app.media.util.PrefsHelper;
import youtube.auth.AuthManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener on its own buttons and as the item listener of both setting
 * scroll bars, cameraSettingScroll and recordSettingScroll, in initViews.
 */
public class MainActivity extends Activity implements View.OnClickListener, XFHorizontalScrollView.OnItemClickListener {
    /**
     * Static, so every instance shares it. openOptions and onDestroy clear it before stopping the
     * preview, and onKeyDown ignores volume-up while it is false.
     */
    static boolean cameraConnected;
    /**
     * Message codes carried in the handler's what field. hasMessages and removeMessages in this
     * class match by code, so two constants with the same value would cancel each other's pending
     * messages.
     */
    static final int msgStartRecording = 1;
    static final int msgStopRecording = 2;
    static final int msgCapturePhoto = 3;
    static final int msgRecordTick = 4;
    static final int msgRefreshCapacity = 5;
    static final int msgFinishCapture = 6;
    static final int msgCountdownTick = 7;
    static final int msgTimedStart = 8;
    static final int msgTimedStop = 9;
    static final int msgHideDisconnect = 10;
    static final int msgRefreshBrightness = 11;
    static final int msgInitCamera = 12;
    static final int msgSettingUi = 13;
    static final int msgRefreshThumbnail = 14;
    static final int msgToast = 15;
    static final int msgShowDisconnect = 16;
    static final int msgStartPreview = 17;
    static final int msgResetBeautify = 18;
    static final int msgResetPanels = 19;
    static final int msgStopRecordDelay = 20;
    static final int msgLiveStart = 21;
    static final int msgShowLoading = 22;
    static final int msgDismissLoading = 23;
    static final int msgSetTimeOrResolution = 24;
    static final int msgRestartPreview = 25;
    static final int msgTimerTick = 32;
    static final int msgUpdateLiveIcon = 33;
    static final int msgRefreshLiveIcon = 34;
    /**
     * Passed as request codes to startActivityForResult. onActivityResult compares the returned
     * resultCode with these same values to choose the live platform.
     */
    private final int GET_URL_FACEBOOK_RESULT_OK = 41233;
    private final int GET_URL_YOUTUBE_RESULT_OK = 41506;
    /**
     * Receives every msg* code posted by this class. Delayed messages stay queued until they run
     * or are removed, as toggleTimedCapture and stopVideoRecording do.
     */
    Handler handler = new MainHandler(this);
    TextView beautifyLabel;
    XFHorizontalScrollViewForText.BeautifyTextItem beautifyTag;
    XFHorizontalScrollViewForText beautifyScroll;
    TextView filterLabel;
    XFHorizontalScrollViewForFilter.ItemHolder filterItem;
    XFHorizontalScrollViewForFilter filterScroll;
    TextView timerLabel;
    RelativeLayout disconnectLayout;
    ImageView disconnectIcon;
    Animation overlayAnimation;
    String streamUrl;
    /**
     * Replaced on each capturePhoto call with the task describing that photo's origin, transcoded
     * and thumbnail paths.
     */
    TransTask currentCapture;
    /**
     * Countdown length for timed photos. 0 makes onShutterPressed capture at once, any value above
     * 0 starts the countdown. initViews resets it to 0.
     */
    int timeCaptureSeconds;
    int timeCaptureIndex;
    int resolutionIndex;
    /**
     * -1 until the first timed capture; toggleTimedCapture seeds it from timeCaptureSeconds and
     * onCountdownTick counts it down to 0.
     */
    int countdownSeconds = -1;
    boolean timedCapturing = false;
    boolean recordingPaused;
    private int captureMode;
    /**
     * Cleared in landscape by onConfigurationChanged. endTimedCapture restores the bottom and mode
     * bars only while it is true.
     */
    private boolean portraitMode = true;
    private boolean initialized = false;
    /**
     * 0 selects Facebook and 1 selects YouTube in the shutter, stop, result and icon switches; any
     * other value takes no live action.
     */
    private int livePlatform;
    /**
     * Set true by initViews. While true, a Facebook live shutter press opens XFLiveActivity
     * directly instead of starting a login. onActivityResult clears it once a Facebook stream is
     * accepted.
     */
    private boolean facebookReady;
    private ScreenStateMonitor screenMonitor;
    private boolean cameraSettingOpen = false;
    private boolean recordSettingOpen = false;
    private Context appContext;
    private RelativeLayout topBarLayout;
    private RelativeLayout modelBarLayout;
    private ImageView batteryIcon;
    private ImageView infoIcon;
    private RelativeLayout bottomBarLayout;
    private ImageView shutterButton;
    private RoundImageView mediaThumbnail;
    private ImageView liveSettingButton;
    private ImageView beautifyButton;
    private ImageView settingButton;
    private LinearLayout beautifyFilterLayout;
    private XFHorizontalScrollView cameraSettingScroll;
    private RelativeLayout brightnessLayout;
    private SeekBar brightnessSeekBar;
    private RelativeLayout seekBarParentLayout;
    private TextView seekBarLabel;
    private ImageView seekBarReturnButton;
    private RelativeLayout awbLayout;
    private RelativeLayout awbPanel;
    XFHorizontalScrollViewForText timeCaptureSettingScroll;
    private ImageView cameraModeButton;
    private ImageView videoModeButton;
    private ImageView liveModeButton;
    private ImageView cameraIndicator;
    private ImageView videoIndicator;
    private ImageView liveIndicator;
    /**
     * videoMode covers both plain video and live; liveMode picks between them, and setModeUi sets
     * both.
     */
    boolean videoMode = false;
    private boolean liveMode = false;
    /**
     * True only after a YouTube stream is accepted in onActivityResult. stopRecordUi skips all
     * stop work in live mode while it is false.
     */
    boolean liveStreaming = false;
    private boolean settingPanelOpen = false;
    boolean recording = false;
    private boolean capturing = false;
    private boolean beautifyPanelOpen = false;
    /**
     * Set when a recording stop is scheduled. While it is true, onShutterPressed ignores every
     * press.
     */
    boolean stopPending = false;
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    private LinearLayout recordingLayout;
    private TextView recordTimeLabel;
    private ImageView recordButton;
    private XFHorizontalScrollView recordSettingScroll;
    private XFHorizontalScrollView.ItemHolder selectedItemTag;
    private MediaPlayer mediaPlayer;
    boolean reinitOnResume = false;
    /**
     * True between startVideoRecording and stopVideoRecording. While it is true, the beautify,
     * setting and seek-bar return taps are ignored and openOptions may refuse to leave.
     */
    private boolean recordingVideo = false;
    /**
     * -1 while idle, so the first record or timer tick makes it 0 and shows "00:00".
     */
    private int recordSeconds = -1;
    /**
     * Brightness baseline, set to 50 in onCameraInitialized. The seek-bar return button writes it
     * back to the camera and the seek bar.
     */
    private int brightness = 50;
    private int playerType = 0;
    /**
     * Given to MediaTransTool in onResume and before thumbnail generation, and removed in onStop,
     * so transfer callbacks only arrive while the activity is started.
     */
    VideoTaskListener transferListener = new MainTransCallback(this);
    TextView capacityLabel;
    private TextView timeCaptureLabel;
    boolean shutterHeld = false;
    CameraController.PreviewListener cameraCallback = new MainDeviceCallback(this);
    /**
     * The user's beauty level and filter. They are saved with every new file through
     * FileDataManager and reapplied to the camera when live mode is left.
     */
    int beautyLevel = 0;
    MagicFilterType filterType = MagicFilterType.NONE;
    private LoadingDialog loadingDialog;
    String liveVideoId;
    private CallbackManager callbackManager;
    private String liveDescription;
    private FacebookCallback loginCallback = new FacebookLoginCallback(this);

    public MainActivity() {
    }

    /* 点击拍照快门按钮 */
    private void onShutterPressed() {
        // Ignored while a recording, a photo capture or a pending stop is active. Because of this
        // early return, the toggles below always switch recording or capturing from false to true.
        if (recording || this.capturing || this.stopPending) {
            return;
        }
        // Blocks the shot when 500,000,000 bytes or less remain. hasLowStorage would also stop a
        // recording, but recording is already false here.
        if (hasLowStorage()) {
            return;
        }
        // Shows the recording strip: in video mode with the record icon and capacity, in photo
        // mode with the hold-still hint.
        setRecordingUi(videoMode);
        if (videoMode) {
            bottomBarLayout.setVisibility(View.GONE);
            modelBarLayout.setVisibility(View.GONE);
            this.recording = !this.recording;
            if (recording) {
                // recording is already true here, but no stream starts until XFLiveActivity
                // returns and onActivityResult posts the start messages.
                if (this.liveMode) {
                    capacityLabel.setVisibility(View.GONE);
                    Intent intent;
                    switch (livePlatform) {
                        case 0:
                            // On the first Facebook press a login is requested with read and then
                            // publish permissions. Its result comes back through callbackManager,
                            // which onActivityResult feeds, to loginCallback.
                            if (!facebookReady) {
                                if (callbackManager == null)
                                    callbackManager = CallbackManager.Factory.create();
                                LoginManager.getInstance().registerCallback(callbackManager, loginCallback);
                                LoginManager.getInstance().logInWithReadPermissions(MainActivity.this, Arrays.asList("public_profile"));
                                LoginManager.getInstance().logInWithPublishPermissions(MainActivity.this, Arrays.asList("publish_actions"));
                            } else {
                                intent = new Intent(this, XFLiveActivity.class);
                                startActivityForResult(intent, GET_URL_FACEBOOK_RESULT_OK);
                            }
                            break;
                        case 1:
                            // Only the YouTube path puts live_platform into the intent; the
                            // Facebook path above opens XFLiveActivity without it.
                            intent = new Intent(this, XFLiveActivity.class);
                            intent.putExtra("live_platform", livePlatform);
                            startActivityForResult(intent, GET_URL_YOUTUBE_RESULT_OK);
                            break;
                        default:
                            break;
                    }
                } else {
                    // Plain video: the start message is queued first, then the first record tick,
                    // which moves recordSeconds from -1 to 0.
                    postStartRecording();
                }
            }
        } else {
            capturing = !capturing;
            Logger.info("MainActivity", "RPTEST click shutter isCapturing = " + capturing);
            if (capturing) {
                bottomBarLayout.setVisibility(View.GONE);
                modelBarLayout.setVisibility(View.GONE);
                // With a countdown set, the photo is taken when onCountdownTick reaches 0;
                // otherwise it is taken at once.
                if (timeCaptureSeconds > 0) {
                    toggleTimedCapture();
                } else {
                    startPhotoCapture();
                }
            }
        }
    }

    private void startScreenMonitor() {
        this.screenMonitor = new ScreenStateMonitor(this);
        this.screenMonitor.setListener(new MainScreenCallback(this));
        this.screenMonitor.register();
    }

    /**
     * Releases the previous player so only one MediaPlayer holds native resources. Both callers
     * assign a new player right after this call.
     */
    private void resetMediaPlayer() {
        if (mediaPlayer != null) mediaPlayer.release();
    }

    /**
     * Creates the dialog lazily. dismissLoading sets the field to null, so a show after a dismiss
     * builds a new dialog.
     */
    final void showLoading() {
        if (loadingDialog == null) loadingDialog = new LoadingDialog(this);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
            loadingDialog.setMessage(getResources().getString(R.string.share_status_loading));
        }
    }

    /* 播放自动拍照音效 */
    private void playAutoPhotoSound() {
        resetMediaPlayer();
        mediaPlayer = MediaPlayer.create(this, R.raw.autophoto);
        mediaPlayer.start();
    }

    private void startPhotoCapture() {
        // msgCapturePhoto takes the photo now; msgFinishCapture ends the capture 1500 ms later.
        handler.sendEmptyMessage(msgCapturePhoto);
        handler.sendEmptyMessageDelayed(msgFinishCapture, 1500);
    }

    /**
     * Acts as a toggle. Stopping removes any pending start, tick and stop messages and then posts
     * one immediate msgTimedStop, so exactly one stop runs. Starting seeds the countdown and
     * schedules the first tick 1000 ms later. For example, with timeCaptureSeconds = 3 the ticks
     * at 1 s, 2 s and 3 s show 2, 1 and 0, and the last one takes the photo.
     */
    private void toggleTimedCapture() {
        if (timedCapturing) {
            if (handler.hasMessages(msgTimedStart)) handler.removeMessages(msgTimedStart);
            if (handler.hasMessages(msgCountdownTick)) handler.removeMessages(msgCountdownTick);
            if (handler.hasMessages(msgTimedStop)) handler.removeMessages(msgTimedStop);
            handler.sendEmptyMessage(msgTimedStop);
            timedCapturing = false;
        } else {
            timedCapturing = true;
            countdownSeconds = timeCaptureSeconds;
            handler.sendEmptyMessage(msgTimedStart);
            handler.sendEmptyMessageDelayed(msgCountdownTick, 1000);
            playAutoPhotoSound();
        }
    }

    /* 检测设备 */
    private void applyVivoOrientation() {
        // On devices GlobalHelper reports as vivo, the screen follows the sensor in every
        // orientation.
        boolean isVIVO = GlobalHelper.isVivoDevice();
        Logger.info("MainActivity", "startCheckIsVIVO isVIVO=" + isVIVO);
        if (isVIVO) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
    }

    /* 开始Facebook直播 */
    final void startFacebookLive() {
        Logger.info("MainActivity", "foryoutest startfacebooklive()");
        createFacebookLive();
    }

    /**
     * The loading dialog message is queued before the live start, so the handler processes them in
     * that order.
     */
    final void sendLiveStartMessages() {
        handler.sendEmptyMessage(msgShowLoading);
        handler.sendEmptyMessage(msgLiveStart);
    }

    final void postShowDisconnect() {
        handler.sendEmptyMessage(msgShowDisconnect);
    }

    private void postStartRecording() {
        handler.sendEmptyMessage(msgStartRecording);
        handler.sendEmptyMessage(msgRecordTick);
    }

    private void playShutterSound() {
        resetMediaPlayer();
        mediaPlayer = MediaPlayer.create(this, R.raw.shutter);
        mediaPlayer.start();
    }

    /**
     * Does nothing unless a capture is active. It cancels a running countdown, hides the recording
     * strip, restores the bars in portrait and finally clears capturing so the shutter accepts
     * presses again.
     */
    final void endTimedCapture() {
        if (capturing) {
            if (timedCapturing) toggleTimedCapture();
            if (recordingLayout.getVisibility() != View.GONE)
                recordingLayout.setVisibility(View.GONE);
            if (portraitMode) {
                bottomBarLayout.setVisibility(View.VISIBLE);
                modelBarLayout.setVisibility(View.VISIBLE);
            }
            capturing = !capturing;
        }
    }

    final void postHideDisconnect() {
        handler.sendEmptyMessage(msgHideDisconnect);
    }

    /**
     * Very short recordings (recordSeconds of -1, 0 or 1) get msgStopRecording after 500 ms;
     * longer ones get it at once. Stopping at second 1 waits 500 ms, stopping at second 5 waits 0
     * ms.
     */
    private void scheduleStopRecord() {
        int delay = recordSeconds <= 1 ? 500 : 0;
        Logger.info("MainActivity", "stopRecord() -------- delay:" + delay);
        handler.sendEmptyMessageDelayed(msgStopRecording, delay);
    }

    /* 停止录制 */
    private void stopRecordUi() {
        Logger.info("MainActivity", "stopRecordUI()");
        if (recording) {
            recordingLayout.setVisibility(View.GONE);
            bottomBarLayout.setVisibility(View.VISIBLE);
            modelBarLayout.setVisibility(View.VISIBLE);
            recording = !recording;
            if (!recording) {
                if (!liveMode || liveStreaming) {
                    if (liveMode) {
                        switch (livePlatform) {
                            // Facebook: the camera stream stops first, the timer label resets, and
                            // a Graph API POST with end_live_video=true is sent to the live video
                            // id. Its answer goes to EndLiveVideoCallback, and the shared stop
                            // path below is skipped by the return.
                            case 0:
                                CameraController.getInstance().stopStreaming();
                                scheduleStopRecord();
                                stopPending = true;
                                handler.sendEmptyMessageDelayed(msgStopRecordDelay, 2000);
                                try {
                                    recordSeconds = -1;
                                    recordTimeLabel.setText("00:00");
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("end_live_video", true);
                                    GraphRequest.newPostRequest(AccessToken.getCurrentAccessToken(),
                                            "/" + liveVideoId, jsonObject,
                                            new EndLiveVideoCallback(this)).executeAsync();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                return;
                            case 1:
                                // YouTube ends its live event, then falls through to the same stop
                                // scheduling as plain video.
                                AuthManager.getInstance().endLiveEvent();
                                break;
                            default:
                                return;
                        }
                    }
                    scheduleStopRecord();
                    stopPending = true;
                    handler.sendEmptyMessageDelayed(msgStopRecordDelay, 2000);
                }
            }
        }
    }

    final void postResetBeautify() {
        handler.sendEmptyMessage(msgResetBeautify);
    }

    // 秒数转为 MM:SS
    private String formatElapsed(int seconds) {
        // Shows minutes modulo 60 and seconds. For example, 3725 s gives 62 minutes, so the result
        // is "02:05"; the hour count is not shown.
        int minutes = seconds / 60;
        int hours = minutes / 60;
        seconds %= 60;
        minutes %= 60;

        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Sends the text in msg.obj so the handler can show it on the UI thread.
     */
    void postToast(String message) {
        Message msg = handler.obtainMessage();
        msg.what = msgToast;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    /* 点击预览画面时提示屏幕已锁定 */
    final void showScreenLockHint() {
        postToast(getResources().getString(R.string.tips_screen_locked));
    }

    /* 更新直播平台图标 */
    final void updateLiveIcon() {
        switch (livePlatform) {
            case 0:
                liveSettingButton.setImageResource(R.drawable.main_live_facebook);
                break;
            case 1:
                liveSettingButton.setImageResource(R.drawable.main_live_youtube);
                break;
            default:
                break;
        }
    }

    /**
     * true sets the strip up for video (record icon, capacity shown, white time); false shows the
     * hold-still hint in gray with the shutter icon. Either way the strip becomes visible.
     */
    final void setRecordingUi(boolean isRecording) {
        if (isRecording) {
            recordButton.setImageResource(R.drawable.recoding);
            capacityLabel.setVisibility(View.VISIBLE);
            recordTimeLabel.setTextColor(getResources().getColor(R.color.white));
        } else {
            recordTimeLabel.setText(getResources().getString(R.string.please_donot_move_the_device_when_capturing));
            recordTimeLabel.setTextColor(getResources().getColor(R.color.main_color_gray));
            recordButton.setImageResource(R.drawable.shutter);
            capacityLabel.setVisibility(View.GONE);
        }
        recordingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Ends whichever of a recording or a timed capture is running; calling it when both are idle
     * does nothing.
     */
    final void stopAllModes() {
        if (recording) stopRecordUi();
        if (timedCapturing) endTimedCapture();
    }

    /**
     * Live mode forces beauty level 0 and filter NONE on the camera but keeps beautyLevel and filterType, so
     * leaving live mode restores the user's filter.
     */
    private void setLiveModeUi(boolean live) {
        if (live) {
            // Live mode hides the thumbnail, setting and beautify buttons so they cannot be used,
            // and shows the live platform button.
            mediaThumbnail.setVisibility(View.GONE);
            settingButton.setVisibility(View.GONE);
            beautifyButton.setVisibility(View.GONE);
            liveSettingButton.setVisibility(View.VISIBLE);
            CameraController.getInstance().switchFilter(0, MagicFilterType.NONE);
        } else {
            mediaThumbnail.setVisibility(View.VISIBLE);
            settingButton.setVisibility(View.VISIBLE);
            beautifyButton.setVisibility(View.VISIBLE);
            liveSettingButton.setVisibility(View.GONE);
            // 切换滤镜
            CameraController.getInstance().switchFilter(beautyLevel, filterType);
        }
    }

    /**
     * true selects photo and clears both videoMode and liveMode. false reads liveMode to choose
     * between the live and video icons, so callers must set liveMode before calling, as onClick
     * does.
     */
    private void setModeUi(boolean photo) {
        if (photo) {
            cameraModeButton.setImageResource(R.drawable.camera_selector);
            videoModeButton.setImageResource(R.drawable.video_normal);
            liveModeButton.setImageResource(R.drawable.live_normal);
            cameraIndicator.setVisibility(View.VISIBLE);
            videoIndicator.setVisibility(View.GONE);
            liveIndicator.setVisibility(View.GONE);
            shutterButton.setImageResource(R.drawable.shutter);
            videoMode = false;
            liveMode = false;
        } else {
            cameraModeButton.setImageResource(R.drawable.camera_normal);
            if (liveMode) {
                liveModeButton.setImageResource(R.drawable.live_press);
                videoModeButton.setImageResource(R.drawable.video_normal);
                liveIndicator.setVisibility(View.VISIBLE);
                videoIndicator.setVisibility(View.GONE);
            } else {
                videoModeButton.setImageResource(R.drawable.video_selector);
                liveModeButton.setImageResource(R.drawable.live_normal);
                videoIndicator.setVisibility(View.VISIBLE);
                liveIndicator.setVisibility(View.GONE);
            }
            cameraIndicator.setVisibility(View.GONE);
            shutterButton.setImageResource(R.drawable.shutter_video);
            videoMode = true;
        }
    }

    /**
     * Block size and count are held as long, so their product cannot overflow int. Any result of
     * 500,000,000 bytes or less counts as low; for example, 4096 × 100,000 blocks = 409,600,000
     * bytes is low. A running recording is stopped as a side effect.
     */
    private boolean hasLowStorage() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());

        long nBlockSize = stat.getBlockSize();

        long nTotalBlocks = stat.getBlockCount();
        long nTotalCapacity = nBlockSize * nTotalBlocks;

        long nAvailableBlocks = stat.getAvailableBlocks();
        long nAvailableCapacity = nBlockSize * nAvailableBlocks;
        Logger.info("MainActivity", "size_total=" + nTotalCapacity + "  " + "size_left=" + nAvailableCapacity);
        if (nAvailableCapacity <= 500000000) {
            if (recording) stopRecordUi();
            return true;
        } else {
            return false;
        }
    }

    final void postResetPanels() {
        handler.sendEmptyMessage(msgResetPanels);
    }

    /**
     * The argument is the current state: true closes the panel and false opens it, and the flag
     * then becomes !open. onClick passes beautifyPanelOpen to toggle it, or true to force it
     * closed.
     */
    private void setBeautifyPanel(boolean open) {
        if (open) {
            beautifyFilterLayout.setVisibility(View.GONE);
            modelBarLayout.setVisibility(View.VISIBLE);
            beautifyButton.setImageResource(R.drawable.beautify_normal);
        } else {
            modelBarLayout.setVisibility(View.GONE);
            beautifyFilterLayout.setVisibility(View.VISIBLE);
            beautifyButton.setImageResource(R.drawable.beautify_selector);
        }
        beautifyPanelOpen = !open;
    }

    /**
     * Dismisses the dialog if it is showing and drops it, so the next showLoading creates a fresh
     * one.
     */
    final void dismissLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /* 点击设置按钮 */
    private void setSettingPanel(boolean open) {
        // While the white-balance or seek-bar sub-panel is open, any call closes everything and
        // returns, whatever open says. Otherwise it toggles like setBeautifyPanel, showing the
        // list for the current mode.
        if (cameraSettingOpen || recordSettingOpen) {
            settingButton.setImageResource(R.drawable.setting_normal);
            modelBarLayout.setVisibility(View.VISIBLE);
            if (seekBarParentLayout.getVisibility() != View.GONE)
                seekBarParentLayout.setVisibility(View.GONE);
            if (awbPanel.getVisibility() != View.GONE) awbPanel.setVisibility(View.GONE);
            if (videoMode) recordSettingScroll.setVisibility(View.GONE);
            else cameraSettingScroll.setVisibility(View.GONE);
            recordSettingOpen = false;
            cameraSettingOpen = false;
            settingPanelOpen = false;
            recordSettingOpen = false;
            return;
        }
        if (open) {
            modelBarLayout.setVisibility(View.VISIBLE);
            if (videoMode) recordSettingScroll.setVisibility(View.GONE);
            else cameraSettingScroll.setVisibility(View.GONE);
            settingButton.setImageResource(R.drawable.setting_normal);
        } else {
            modelBarLayout.setVisibility(View.GONE);
            if (videoMode) {
                recordSettingScroll.setVisibility(View.VISIBLE);
                // Only the video-mode list asks the handler for msgSettingUi when it opens.
                handler.sendEmptyMessage(msgSettingUi);
            } else cameraSettingScroll.setVisibility(View.VISIBLE);
            settingButton.setImageResource(R.drawable.setting_selector);
        }
        settingPanelOpen = !open;
    }

    /**
     * Sends the task to the background by launching the home screen; the activity itself is not
     * finished.
     */
    private void goHome() {
        Logger.info("MainActivity", "enterBackgroundView()");
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
    }

    @SuppressWarnings("unchecked")
    final void setTimeOrResolutionList(boolean isTime) {
        if (timeCaptureSettingScroll == null)
            timeCaptureSettingScroll = (XFHorizontalScrollViewForText) findViewById(R.id.hs_main_awb);
        LinearLayout list = (LinearLayout) findViewById(R.id.li_main_time_capture);
        list.removeAllViews();
        int count;

        if (isTime) {
            timeCaptureLabel.setText(getResources().getText(R.string.time_capture));
            count = GlobalHelper.timeCaptureOptions.length;
            timeCaptureSettingScroll.setData(list, count, GlobalHelper.timeCaptureOptions);
            timeCaptureSettingScroll.setSelectCount(timeCaptureIndex);
            timeCaptureSettingScroll
                    .setOnItemClickListener(new CaptureTimeSelectListener(this));
        } else {
            timeCaptureLabel.setText(getResources().getText(R.string.set_resolution));
            count = GlobalHelper.recordResolutionLabels.length;
            timeCaptureSettingScroll.setData(list, count, GlobalHelper.recordResolutionLabels);
            timeCaptureSettingScroll.setSelectCount(resolutionIndex);
            timeCaptureSettingScroll
                    .setOnItemClickListener(new ResolutionSelectListener(this));
        }
    }

    /**
     * Finishes every activity listed in GlobalHelper.activities; a null list is skipped.
     */
    private void finishOldActivities() {
        if (GlobalHelper.activities != null) {
            Logger.warn("MainActivity", "listBgActivity clear！");
            for (Activity activity : GlobalHelper.activities) {
                activity.finish();
            }
        }
    }

    /* 创建直播 */
    private void createFacebookLive() {
        try {
            // An empty description is replaced with the default text; a null one is passed on as
            // it is.
            if (liveDescription != null && liveDescription.equals("")) {
                liveDescription = getResources().getString(R.string.live_description);
            }
            // Creates a spherical, saved, immediately live video with public privacy on the
            // signed-in account. privacy is sent as a JSON string, and the response goes to
            // LiveStreamRequestListener.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("is_spherical", true);
            jsonObject.put("save_vod", true);
            jsonObject.put("status", "LIVE_NOW");
            jsonObject.put("description", liveDescription);
            jsonObject.put("privacy", "{\"value\":\"EVERYONE\"}");
            Logger.info("jsonObject：" + jsonObject.toString());
            GraphRequest.newPostRequest(AccessToken.getCurrentAccessToken(),
                    "/me/live_videos", jsonObject, new LiveStreamRequestListener(this)).executeAsync();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Available blocks times block size, formatted by Formatter into a readable size such as
     * "12.34 GB".
     */
    private String getFreeSpace() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long nBlockSize = stat.getBlockSize();
        @SuppressWarnings("deprecation")
        long nAvailBlocks = stat.getAvailableBlocks();
        return Formatter.formatFileSize(this, nAvailBlocks * nBlockSize);
    }

    private String getTotalSpace() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long nBlockSize = stat.getBlockSize();
        @SuppressWarnings("deprecation")
        long nTotalBlocks = stat.getBlockCount();
        return Formatter.formatFileSize(this, nTotalBlocks * nBlockSize);
    }

    /* 照片（缩略图）点击事件 */
    final void openOptions() {
        // Refused only while a timed capture and a video recording are both active. Otherwise the
        // preview stops if connected, OptionsActivity opens and this activity finishes, so coming
        // back creates a new MainActivity.
        if (timedCapturing && recordingVideo) return;
        postShowDisconnect();
        if (cameraConnected) {
            cameraConnected = false;
            CameraController.getInstance().stopPreview();
            postShowDisconnect();
        }
        startActivity(new Intent(this, OptionsActivity.class));
        finish();
    }

    /**
     * Returns early once the countdown was cancelled, so a late tick does nothing. Each tick plays
     * the sound, counts down and shows the remaining seconds. From 3, the ticks show 2, 1 and 0,
     * and at 0 the photo is taken and msgTimedStop is posted instead of another tick.
     */
    final void onCountdownTick() {
        if (!timedCapturing) return;
        playAutoPhotoSound();
        countdownSeconds--;
        timerLabel.setText(countdownSeconds + "");
        if (countdownSeconds > 0) handler.sendEmptyMessageDelayed(msgCountdownTick, 1000);
        if (countdownSeconds == 0) {
            startPhotoCapture();
            handler.sendEmptyMessage(msgTimedStop);
        }
    }

    /* 关闭设置面板 */
    final void resetPanels() {
        // Ends any recording or timed capture first, then closes the beautify and settings panels
        // using the same steps as their close branches. Panels that are already closed stay
        // untouched.
        stopAllModes();
        if (beautifyPanelOpen) {
            beautifyFilterLayout.setVisibility(View.GONE);
            modelBarLayout.setVisibility(View.VISIBLE);
            beautifyButton.setImageResource(R.drawable.beautify_normal);
            beautifyPanelOpen = !beautifyPanelOpen;
        }
        if (cameraSettingOpen || recordSettingOpen) {
            settingButton.setImageResource(R.drawable.setting_normal);
            modelBarLayout.setVisibility(View.VISIBLE);
            if (seekBarParentLayout.getVisibility() != View.GONE)
                seekBarParentLayout.setVisibility(View.GONE);
            if (awbPanel.getVisibility() != View.GONE) awbPanel.setVisibility(View.GONE);
            if (videoMode) recordSettingScroll.setVisibility(View.GONE);
            else cameraSettingScroll.setVisibility(View.GONE);
            recordSettingOpen = false;
            cameraSettingOpen = false;
            settingPanelOpen = false;
            recordSettingOpen = false;
        }
    }

    /**
     * Used for the YouTube live timer queued in onActivityResult. It counts like onRecordTick but
     * has no capacity refresh and no 15-minute limit, and it also makes the label visible.
     * Rescheduling stops as soon as recording is false.
     */
    final void onTimerTick() {
        if (recordTimeLabel == null) {
            recordTimeLabel = (TextView) findViewById(R.id.tv_main_recordOver);
            recordTimeLabel.setText("00:00");
        }
        if (recordTimeLabel.getVisibility() != View.VISIBLE)
            recordTimeLabel.setVisibility(View.VISIBLE);
        if (recording) {
            recordSeconds++;
            // The guard keeps the -1 idle value from being shown.
            if (recordSeconds >= 0) recordTimeLabel.setText(formatElapsed(recordSeconds));
            handler.sendEmptyMessageDelayed(msgTimerTick, 1000);
        }
    }

    /**
     * Each tick adds one second while recording and re-sends itself every 1000 ms. Capacity is
     * refreshed at second 0 and every 10 seconds after (0, 10, 20, ...). When AppConfig's
     * record15Min is set, recording stops at 900 seconds (15:00) and no further tick is scheduled.
     */
    final void onRecordTick() {
        if (recordTimeLabel == null) {
            recordTimeLabel = (TextView) findViewById(R.id.tv_main_recordOver);
            recordTimeLabel.setText("00:00");
        }

        if (recording) {
            recordSeconds++;
            // Runs at 0, 10, 20 and so on.
            if (recordSeconds == 0 || recordSeconds % 10 == 0) {
                handler.sendEmptyMessage(msgRefreshCapacity);
            }
            if (recordSeconds >= 0) recordTimeLabel.setText(formatElapsed(recordSeconds));
            // Stopping here skips the next tick, because stopRecordUi clears recording.
            if (AppConfig.getInstance().isRecord15Min() && recordSeconds == 900) stopRecordUi();
            else handler.sendEmptyMessageDelayed(msgRecordTick, 1000);
        }
    }

    final void onCameraInitialized() {
        Logger.info("MainActivity", "handleInitCameraData()");
        // Resets the brightness baseline that the seek-bar return button restores, and reads
        // playerType from the controller.
        brightness = 50;
        Logger.info("MainActivity", "handleInitCameraData() brightness:" + brightness);
        playerType = CameraController.getInstance().getPlayerType();
    }

    final void onBrightnessRefreshed() {
        // This local brightness shadows the field, so the baseline kept for the return button is
        // not changed here.
        int brightness = CameraController.getInstance().getBrightness();
        Logger.info("MainActivity", "handleRefreshBrightnessSet() --- brightness = " + brightness);
        brightnessSeekBar.setProgress(brightness);
    }

    /* 显示剩余/总存储空间 */
    final void refreshCapacity() {
        Logger.info("MainActivity", "handleRefreshCapacity()");
        if (capacityLabel == null)
            capacityLabel = (TextView) findViewById(R.id.tv_main_recordOver_capacity);
        String nFree = getFreeSpace();
        String nTotal = getTotalSpace();
        // Shown as "free/total". The hasLowStorage call below may stop a recording when space
        // drops to 500,000,000 bytes or less; its result is not used here.
        String mCapacity = nFree + "/" + nTotal;
        capacityLabel.setText(mCapacity);
        hasLowStorage();
    }

    final void refreshMediaThumbnail() {
        Logger.info("MainActivity", "handleRefreshMediaIcon()");
        // The loader and its options are created once. The very large corner radius makes the
        // thumbnail as round as its size allows, and the media icon stands in while loading, for
        // an empty URI or on failure.
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
            imageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.media)
                    .showImageForEmptyUri(R.drawable.media)
                    .showImageOnFail(R.drawable.media).cacheInMemory(true)
                    .cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(10000)).build();
        }

        // listFiles returns null for a missing or unreadable folder; that case and an empty folder
        // both show the default icon. FileComparator sets the order, and the first file becomes
        // the thumbnail.
        File[] files = new File(GlobalHelper.transDir).listFiles();
        if (files != null && files.length != 0) {
            List<File> fileList = new ArrayList<File>();
            for (File f : files) fileList.add(f);
            Collections.sort(fileList, new FileComparator(this));
            File thumbFile = fileList.get(0);
            String thumbFileName = thumbFile.getName();

            // Matching uses contains, not endsWith. Files matching neither extension leave the
            // current thumbnail as it is.
            if (thumbFileName.contains(".lmp4")) {
                // Thumbnails live in thumbDir under the media file's name without its extension,
                // the same path capturePhoto uses.
                String dest = GlobalHelper.thumbDir + File.separator + GlobalHelper.stripExtension(thumbFileName);
                File f = new File(dest);

                //如果是视频文件,检查缩略图在不在...
                if (f.exists()) {
                    imageLoader.displayImage("file:///" + dest, mediaThumbnail, imageOptions);
                } else {
                    FileExtInfo info = FileDataManager.getInstance().getFileExt(thumbFileName);
                    // When no saved filter info exists, the thumbnail is generated with beauty
                    // level 0, filter "NONE" and the product id. The id comes from CharlesClient,
                    // then from prefs, falling back to 2.
                    if (info == null) {
                        int pid = CharlesClient.productId;
                        if (pid == -1)
                            pid = PrefsHelper.contains(this, "pid") ? (Integer) PrefsHelper.get(this, "pid", 2) : 2;
                        info = new FileExtInfo(thumbFileName, 0, "NONE", pid);
                    }
                    // When no video thumbnail exists, MediaTransTool renders one from the file
                    // with its saved filter and beauty level. Completion is reported to
                    // transferListener, so this call shows nothing by itself.
                    MediaTransTool.getInstance().setListener(transferListener);
                    TransTask task = new TransTask(MainActivity.this, thumbFileName,
                            GlobalHelper.transDir + File.separator + thumbFileName,
                            GlobalHelper.tmpDir + File.separator + thumbFileName, dest, "", "", "");

                    MediaTransTool.getInstance().transVideoThumb(task, info.getFilterStr(), info.getBeautyLevel());
                }
            } else if (thumbFileName.contains(".ljpg")) {
                String dest = GlobalHelper.thumbDir + File.separator + GlobalHelper.stripExtension(thumbFileName);
                File f = new File(dest);
                // 如果是图片缩略图...
                if (f.exists() && f.length() > 0) {
                    imageLoader.displayImage("file:///" + dest, mediaThumbnail, imageOptions);
                } else {
                    mediaThumbnail.setImageDrawable(getResources().getDrawable(R.drawable.media));
                }
            }
        } else {
            mediaThumbnail.setImageDrawable(getResources().getDrawable(R.drawable.media));
        }
    }

    /* 拍照：生成照片文件名并发送拍照命令 */
    final void capturePhoto() {
        // One Date feeds both the file name and the timestamp, so they match. The origin and
        // transcoded files use the base name with .ljpg, and the thumbnail uses the bare base
        // name, which is what refreshMediaThumbnail looks for.
        Date d = new Date(System.currentTimeMillis());
        String capturedPhotoName = GlobalHelper.formatDate(d, "yyyyMMdd_HHmmsss") + ".jpg";
        String timestamp = GlobalHelper.formatDate(d, "yyyy:MM:dd HH:mm:sss");
        String originFile = GlobalHelper.originDir + File.separator + GlobalHelper.stripExtension(capturedPhotoName) +
                ".ljpg";
        String transcodedFile = GlobalHelper.transDir + File.separator + GlobalHelper.stripExtension(capturedPhotoName) +
                ".ljpg";
        String thumbFile = GlobalHelper.thumbDir + File.separator + GlobalHelper.stripExtension(capturedPhotoName);
        currentCapture = new TransTask(MainActivity.this, capturedPhotoName, originFile,
                transcodedFile, thumbFile, "unknown", timestamp, CameraServerHandler.defaultLensInfo);
        Logger.info("MainActivity", "handleStartCapture() --- fileCapture: " + currentCapture);
        // The shutter sound plays before the still command is sent. The beauty and filter settings
        // are then saved under the .jpg name.
        playShutterSound();
        CameraController.getInstance().captureStill(originFile);
        FileDataManager.getInstance().saveFileData(capturedPhotoName, beautyLevel, filterType, CharlesClient.productId);
    }

    /* 开始录制视频 */
    final void startVideoRecording() {
        capacityLabel.setVisibility(View.VISIBLE);
        // The .lmp4 file is written straight into transDir, where refreshMediaThumbnail finds it.
        // Filter info is saved under that same name, so getFileExt can later find it when a
        // thumbnail is generated.
        recordingVideo = true;
        String record_video_name = GlobalHelper.formatNow("") + ".lmp4";
        String filepath = GlobalHelper.transDir + File.separator + record_video_name;
        CameraController.getInstance().startRecording(filepath);
        FileDataManager.getInstance().saveFileData(record_video_name, beautyLevel, filterType, CharlesClient.productId);
    }

    /* 停止录制视频 */
    final void stopVideoRecording() {
        // Pending record ticks are removed so the counter stops. The timer resets, a thumbnail
        // refresh is queued 500 ms later, and rootDir is scanned so the new file shows up as
        // media.
        CameraController.getInstance().stopRecording();
        if (handler.hasMessages(msgRecordTick)) handler.removeMessages(msgRecordTick);
        recordSeconds = -1;
        recordTimeLabel.setText("00:00");
        recordingVideo = false;
        handler.sendEmptyMessageDelayed(msgRefreshThumbnail, 500);
        GlobalHelper.scanMediaFile(MainActivity.this, GlobalHelper.rootDir);
    }

    /**
     * Same steps as the close branch of setBeautifyPanel, but it runs only when the panel is open.
     */
    final void resetBeautifyIfOn() {
        if (beautifyPanelOpen) {
            beautifyFilterLayout.setVisibility(View.GONE);
            modelBarLayout.setVisibility(View.VISIBLE);
            beautifyButton.setImageResource(R.drawable.beautify_normal);
            beautifyPanelOpen = !beautifyPanelOpen;
        }
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        super.onPanelClosed(featureId, menu);
    }

    private void initFacebook() {
        Logger.info("MainActivity", "initFacebook()");
        FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
        // Creates callbackManager, which onActivityResult forwards to and onShutterPressed
        // registers the login callback on.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
    }

    private void initViews() {
        // Resets the session state: Facebook is the default platform, nothing is streaming, and
        // login is treated as already done.
        initialized = true;
        recordingPaused = false;
        facebookReady = true;
        liveStreaming = false;
        livePlatform = 0;

        // The resolution list starts at entry 1 when the camera's default width is 1920, and at
        // entry 0 otherwise.
        if (CameraServerHandler.defaultWidth == 1920) {
            resolutionIndex = 1;
        } else {
            resolutionIndex = 0;
        }
        timeCaptureSeconds = 0;
        timeCaptureIndex = 0;
        captureMode = 2;

        // Until these lookups run, every view field is null, so UI methods that use them must not
        // run before initViews.
        timeCaptureLabel = (TextView) findViewById(R.id.tv_main_time_capture);
        timeCaptureLabel.setText(String.format(getResources()
                .getString(R.string.set_time_capture), String.valueOf(timeCaptureSeconds)));
        seekBarLabel = (TextView) findViewById(R.id.tv_main_seekBar);
        seekBarLabel.setText(getResources().getString(R.string.explosure));
        topBarLayout = (RelativeLayout) findViewById(R.id.re_main_topBar);
        modelBarLayout = (RelativeLayout) findViewById(R.id.re_main_model_bar);
        batteryIcon = (ImageView) findViewById(R.id.iv_main_battery);
        infoIcon = (ImageView) findViewById(R.id.iv_main_info);
        bottomBarLayout = (RelativeLayout) findViewById(R.id.re_main_bottomBar);
        shutterButton = (ImageView) findViewById(R.id.iv_main_shutter);
        mediaThumbnail = (RoundImageView) findViewById(R.id.iv_main_media);
        liveSettingButton = (ImageView) findViewById(R.id.iv_live_setting);
        beautifyButton = (ImageView) findViewById(R.id.iv_main_beautify);
        settingButton = (ImageView) findViewById(R.id.iv_main_setting);
        cameraModeButton = (ImageView) findViewById(R.id.iv_main_camera);
        videoModeButton = (ImageView) findViewById(R.id.iv_main_video);
        liveModeButton = (ImageView) findViewById(R.id.iv_main_live);
        cameraIndicator = (ImageView) findViewById(R.id.iv_main_camera_indicator);
        videoIndicator = (ImageView) findViewById(R.id.iv_main_video_indicator);
        liveIndicator = (ImageView) findViewById(R.id.iv_main_live_indicator);
        brightnessLayout = (RelativeLayout) findViewById(R.id.re_main_seekBar);
        brightnessSeekBar = (SeekBar) findViewById(R.id.sb_main_seekBar);
        // The 0–100 range starts at 50, matching the brightness baseline.
        brightnessSeekBar.setMax(100);
        brightnessSeekBar.setProgress(50);
        seekBarParentLayout = (RelativeLayout) findViewById(R.id.re_main_seekBar_parents);
        awbLayout = (RelativeLayout) findViewById(R.id.re_main_awb_1);
        seekBarReturnButton = (ImageView) findViewById(R.id.iv_main_seekBar_return);
        seekBarReturnButton.setOnClickListener(this);
        awbPanel = (RelativeLayout) findViewById(R.id.re_main_awb);
        recordingLayout = (LinearLayout) findViewById(R.id.li_main_recording);
        recordButton = (ImageView) findViewById(R.id.iv_main_recording);

        beautifyFilterLayout = (LinearLayout) findViewById(R.id.li_main_beautify_filter);
        filterLabel = (TextView) findViewById(R.id.tv_main_filter);
        recordTimeLabel = (TextView) findViewById(R.id.tv_main_recordOver);
        capacityLabel = (TextView) findViewById(R.id.tv_main_recordOver_capacity);
        timerLabel = (TextView) findViewById(R.id.tv_main_timerTask);
        disconnectLayout = (RelativeLayout) findViewById(R.id.re_main_disconnect_bg);
        disconnectIcon = (ImageView) findViewById(R.id.iv_main_disconnect);

        // 设置按钮监听
        infoIcon.setOnClickListener(this);
        shutterButton.setOnClickListener(this);
        mediaThumbnail.setOnClickListener(this);
        beautifyButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        cameraModeButton.setOnClickListener(this);
        videoModeButton.setOnClickListener(this);
        liveModeButton.setOnClickListener(this);
        brightnessLayout.setOnClickListener(this);
        awbLayout.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        liveSettingButton.setOnClickListener(this);

        // The camera list shows time-capture icons and labels and the record list shows resolution
        // entries; both report clicks to onItemClick.
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBarListener(MainActivity.this));
        LinearLayout list = (LinearLayout) findViewById(R.id.li_main_camera_setting);
        cameraSettingScroll = (XFHorizontalScrollView) findViewById(R.id.hs_main_camera_setting);
        int count = GlobalHelper.timeCaptureIcons.length;
        cameraSettingScroll.setData(list, count, GlobalHelper.timeCaptureLabels,
                GlobalHelper.timeCaptureIcons);
        cameraSettingScroll.setOnItemClickListener(this);
        recordSettingScroll = (XFHorizontalScrollView) findViewById(R.id.hs_main_record_setting);
        LinearLayout recordList = (LinearLayout) findViewById(R.id.li_main_record_setting);
        count = GlobalHelper.resolutionLabels.length;
        recordSettingScroll.setData(recordList, count,
                GlobalHelper.resolutionLabels, GlobalHelper.resolutionIcons);
        recordSettingScroll.setOnItemClickListener(this);
        // The shared option list starts with the time-capture entries.
        setTimeOrResolutionList(true);
        beautifyLabel = (TextView) findViewById(R.id.tv_main_beautify);
        beautifyScroll = (XFHorizontalScrollViewForText) findViewById(R.id.hs_main_beautify);
        count = GlobalHelper.fairLabels.length;
        LinearLayout beautifyList = (LinearLayout) findViewById(R.id.li_main_beautify);
        beautifyScroll.setData(beautifyList, count, GlobalHelper.fairLabels);
        beautifyScroll.setOnItemClickListener(new BeautySelectListener(this));
        filterScroll = (XFHorizontalScrollViewForFilter) findViewById(R.id.hs_main_filter);
        count = GlobalHelper.demoIcons.length;
        LinearLayout filterList = (LinearLayout) findViewById(R.id.li_main_filter);
        filterScroll.setData(filterList, count, GlobalHelper.filterLabels, GlobalHelper.demoIcons);
        filterScroll.setOnItemClickListener(new FilterSelectListener(this));
    }

    /**
     * 进入设置列表监听
     */
    @Override
    public void onItemClick(int barId, View view, int index) {
        // The view's tag carries the icon and text used for the seek bar header. Index 0 opens
        // white balance and sends msgSetTimeOrResolution with obj true for the camera list or false
        // for the record list. Index 1 opens the seek bar.
        selectedItemTag = (XFHorizontalScrollView.ItemHolder) view.getTag();
        switch (barId) {
            case R.id.hs_main_camera_setting:
                cameraSettingOpen = true;
                switch (index) {
                    case 0:
                        if (awbPanel.getVisibility() != View.VISIBLE)
                            awbPanel.setVisibility(View.VISIBLE);

                        if (cameraSettingScroll.getVisibility() != View.GONE)
                            cameraSettingScroll.setVisibility(View.GONE);

                        Message msg1 = handler.obtainMessage();
                        msg1.what = msgSetTimeOrResolution;
                        msg1.obj = true;
                        handler.sendMessage(msg1);
                        break;
                    case 1:
                        seekBarLabel.setCompoundDrawables(null, selectedItemTag.icon.getDrawable(), null, null);
                        seekBarLabel.setText(selectedItemTag.text.getText());
                        seekBarParentLayout.setVisibility(View.VISIBLE);
                        handler.sendEmptyMessage(msgRefreshBrightness);
                        cameraSettingScroll.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
                break;
            case R.id.hs_main_record_setting:
                recordSettingOpen = true;
                switch (index) {
                    case 0:
                        if (awbPanel.getVisibility() != View.VISIBLE)
                            awbPanel.setVisibility(View.VISIBLE);

                        if (recordSettingScroll.getVisibility() != View.GONE)
                            recordSettingScroll.setVisibility(View.GONE);

                        Message msg1 = handler.obtainMessage();
                        msg1.what = msgSetTimeOrResolution;
                        msg1.obj = false;
                        handler.sendMessage(msg1);
                        break;
                    case 1:
                        // The record list opens the seek bar without updating its header, so the
                        // header keeps the icon and text it last had.
                        seekBarParentLayout.setVisibility(View.VISIBLE);
                        handler.sendEmptyMessage(msgRefreshBrightness);
                        recordSettingScroll.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /* 直播：选择推流（Facebook、Youtube） */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Login results must reach callbackManager before the resultCode switch, or loginCallback
        // never hears about them.
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        // Any other code returns without updating the live icon. The extra key is read as
        // "steam_allow_live" and must match what the sender writes.
        switch (resultCode) {
            case GET_URL_FACEBOOK_RESULT_OK:
                livePlatform = 0;
                boolean live;
                live = data.getBooleanExtra("steam_allow_live", false);
                if (live) {
                    liveDescription = data.getStringExtra("stream_description");
                    // The description is used by createFacebookLive. facebookReady goes false, so
                    // the next Facebook live press goes through login again.
                    sendLiveStartMessages();
                    facebookReady = false;
                } else {
                    // A declined stream ends in stopRecordUi; because liveStreaming is still
                    // false, that only restores the bars and clears recording.
                    stopRecordUi();
                }
                break;
            case GET_URL_YOUTUBE_RESULT_OK:
                Logger.info("MainActivity", "fatal GET_URL_YOUTUBE_RESULT_OK");
                livePlatform = 1;
                live = data.getBooleanExtra("steam_allow_live", false);
                if (live) {
                    // YouTube: the event starts, the stream is marked live, the icon updates after
                    // 500 ms and the live timer starts after 1000 ms.
                    AuthManager.getInstance().startLiveEvent();
                    recording = true;
                    liveStreaming = true;
                    handler.sendEmptyMessageDelayed(msgUpdateLiveIcon, 500);
                    handler.sendEmptyMessageDelayed(msgTimerTick, 1000);
                } else {
                    Logger.info("MainActivity", "fatal stopRecordUI");
                    stopRecordUi();
                }
                break;
            default:
                return;
        }
        updateLiveIcon();
    }

    /* 切换时 ,相机界面操作 */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Any tap outside the beautify button closes an open beautify panel, unless a timed
        // capture or a video recording is running. Taps outside the setting-related views then
        // close the settings panel before the tap itself is handled.
        if (!timedCapturing && !recordingVideo) {
            if (beautifyPanelOpen && id != R.id.iv_main_beautify) {
                setBeautifyPanel(true);
            }
        }
        if (settingPanelOpen) {
            if (id != R.id.iv_main_setting && id != R.id.re_main_awb_1 &&
                    id != R.id.re_main_seekBar && id != R.id.iv_main_seekBar_return) {
                setSettingPanel(true);
            }
        }
        Intent intent;
        switch (id) {
            case R.id.iv_main_info:
                Logger.info("MainActivity", "RPTEST onclick info~");
                break;
            case R.id.iv_main_shutter:
                Logger.info("MainActivity", "RPTEST click shutter ~");
                onShutterPressed();
                break;
            case R.id.iv_main_media:
                openOptions();
                break;
            case R.id.iv_main_beautify:
                if (timedCapturing || recordingVideo) break;
                setBeautifyPanel(beautifyPanelOpen);
                break;
            case R.id.iv_main_setting:
                if (timedCapturing || recordingVideo) break;
                setSettingPanel(settingPanelOpen);
                break;
            case R.id.iv_main_camera:
                // Photo mode clears liveMode inside setModeUi, then restores the user's filter.
                setModeUi(true);
                setLiveModeUi(false);
                break;
            case R.id.iv_main_video:
                // liveMode is set before setModeUi, which reads it to choose the icons.
                liveMode = false;
                setModeUi(false);
                setLiveModeUi(false);
                break;
            case R.id.iv_main_live:
                liveMode = true;
                setModeUi(false);
                setLiveModeUi(true);
                break;
            case R.id.iv_main_recording:
                // The on-screen record button ends a timed capture or a recording, whichever is
                // running.
                if (timedCapturing) endTimedCapture();
                if (recording) stopRecordUi();
                break;
            case R.id.iv_live_setting:
                intent = new Intent(this, XFLiveActivity.class);
                intent.putExtra("live_platform", livePlatform);
                switch (livePlatform) {
                    case 0:
                        startActivityForResult(intent, GET_URL_FACEBOOK_RESULT_OK);
                        break;
                    case 1:
                        startActivityForResult(intent, GET_URL_YOUTUBE_RESULT_OK);
                        break;
                    default:
                        break;
                }
                break;
            case R.id.iv_main_seekBar_return:
                if (timedCapturing || recordingVideo) break;
                // Writes the saved baseline back to the camera and the seek bar.
                CameraController.getInstance().setBrightness(brightness);
                brightnessSeekBar.setProgress(brightness);
                break;
            case R.id.re_main_seekBar:
                // Going back from the seek bar to its list clears the open flag, so the next
                // settings tap toggles normally.
                seekBarParentLayout.setVisibility(View.GONE);
                if (videoMode) {
                    recordSettingScroll.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessage(msgSettingUi);
                    recordSettingOpen = false;
                } else {
                    cameraSettingScroll.setVisibility(View.VISIBLE);
                    cameraSettingOpen = false;
                }
                break;
            case R.id.re_main_awb_1:
                awbPanel.setVisibility(View.GONE);
                if (videoMode) {
                    recordSettingScroll.setVisibility(View.VISIBLE);
                    recordSettingOpen = false;
                } else {
                    cameraSettingScroll.setVisibility(View.VISIBLE);
                    cameraSettingOpen = false;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides all bars, panels and the recording strip. Portrait restores the top bar
        // and then either the recording strip (while recording video or in a timed capture) or the
        // mode and bottom bars. Open panel flags are cleared and their icons reset, but the panels
        // are not shown again.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                portraitMode = false;
                if (topBarLayout.getVisibility() != View.GONE)
                    topBarLayout.setVisibility(View.GONE);
                if (modelBarLayout.getVisibility() != View.GONE)
                    modelBarLayout.setVisibility(View.GONE);
                if (bottomBarLayout.getVisibility() != View.GONE)
                    bottomBarLayout.setVisibility(View.GONE);
                if (beautifyFilterLayout.getVisibility() != View.GONE)
                    beautifyFilterLayout.setVisibility(View.GONE);
                if (recordSettingScroll.getVisibility() != View.GONE)
                    recordSettingScroll.setVisibility(View.GONE);
                if (cameraSettingScroll.getVisibility() != View.GONE)
                    cameraSettingScroll.setVisibility(View.GONE);
                if (recordingLayout.getVisibility() != View.GONE)
                    recordingLayout.setVisibility(View.GONE);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                portraitMode = true;
                if (topBarLayout.getVisibility() != View.VISIBLE)
                    topBarLayout.setVisibility(View.VISIBLE);
                if (recordingVideo) {
                    if (recordingLayout.getVisibility() != View.VISIBLE)
                        recordingLayout.setVisibility(View.VISIBLE);
                } else if (!timedCapturing) {
                    if (modelBarLayout.getVisibility() != View.VISIBLE)
                        modelBarLayout.setVisibility(View.VISIBLE);
                    if (bottomBarLayout.getVisibility() != View.VISIBLE)
                        bottomBarLayout.setVisibility(View.VISIBLE);
                } else {
                    if (recordingLayout.getVisibility() != View.VISIBLE)
                        recordingLayout.setVisibility(View.VISIBLE);
                }
                if (beautifyPanelOpen) {
                    beautifyButton.setImageResource(R.drawable.beautify_normal);
                    beautifyPanelOpen = false;
                }

                if (settingPanelOpen) {
                    settingButton.setImageResource(R.drawable.setting_normal);
                    settingPanelOpen = false;
                }
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.info("MainActivity", "onCreate");
        // The layout must be set before initVideoView binds the camera view to gl_view. The
        // preview listener is registered right after the tool is initialized.
        super.onCreate(savedInstanceState);
        // 保持屏幕长亮，禁止锁屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 加载布局
        setContentView(R.layout.activity_main);
        // 初始化相机工具
        CameraController.getInstance().initTool(this);
        // 注册相机预览回调
        CameraController.getInstance().setPreviewListener(cameraCallback);
        // 初始化相机view
        CameraController.getInstance().initVideoView(MainActivity.this, R.id.gl_view);
        appContext = this;
        // On the first launch the app is marked as started and SplashActivity opens with
        // isfrommain=1. In that case the views are set up later in onResume, after onStop has set
        // reinitOnResume. Later launches set up at once and queue the thumbnail and preview after
        // 1000 ms.
        if (!GlobalHelper.getAppStarted()) {
            GlobalHelper.setAppStarted(true);
            Logger.info("MainActivity", "insert device start --- ");
            Intent show = new Intent(MainActivity.this, SplashActivity.class);
            show.putExtra("isfrommain", 1);
            startActivity(show);
        } else {
            initViews();
            startScreenMonitor();
            handler.sendEmptyMessageDelayed(msgRefreshThumbnail, 1000);
            handler.sendEmptyMessageDelayed(msgStartPreview, 1000);
        }
        applyVivoOrientation(); // VIVO手机设置屏幕方向随传感器旋转
        finishOldActivities(); // 关闭旧的activity
        initFacebook(); // 初始化Facebook
    }


    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }


    @Override
    protected void onDestroy() {
        // Stops the preview if connected, releases the camera tool and any player, logs out of
        // Facebook when a token exists, and shuts down AuthManager.
        Logger.info("MainActivity", "onStop");
        super.onDestroy();
        if (cameraConnected) {
            cameraConnected = false;
            CameraController.getInstance().stopPreview();
        }
        CameraController.getInstance().release(this);
        if (mediaPlayer != null) mediaPlayer.release();
        if (AccessToken.getCurrentAccessToken() != null) LoginManager.getInstance().logOut();
        AuthManager.getInstance().shutdown();
    }

    /* 返回键回到桌面，音量加键拍照 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back without a repeat sends the task home instead of finishing the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            goHome();
            return false;
        }
        // Volume-up acts as the shutter only while the camera is connected. It first closes open
        // panels the way a tap would, and returning true keeps the volume from changing.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (!cameraConnected) {
                Logger.warn("MainActivity", "haven't  connect success!");
                return true;
            }
            if (!timedCapturing && !recordingVideo && beautifyPanelOpen)
                setBeautifyPanel(true);
            if (settingPanelOpen)
                setSettingPanel(true);
            Logger.info("MainActivity", "RPTEST click shutter ~");
            onShutterPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.info("MainActivity", "onNewIntent");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /* 继续返回相机界面调用 */
    @Override
    protected void onResume() {
        Logger.info("MainActivity", "onResume");
        super.onResume();
        // The transfer listener is attached on every resume. After a stop, views are set up once
        // if needed, the screen monitor is registered again, and the preview and thumbnail are
        // queued after 1000 ms.
        MediaTransTool.getInstance().setListener(transferListener);
        if (reinitOnResume) {
            if (!initialized) {
                initViews();
                initialized = true;
            }
            reinitOnResume = false;
            startScreenMonitor();
            handler.sendEmptyMessageDelayed(msgStartPreview, 1000);
            handler.sendEmptyMessageDelayed(msgRefreshThumbnail, 1000);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        Logger.info("MainActivity", "onStop");
        super.onStop();
        // Marks the next onResume to set up again. It also drops the screen monitor and the
        // transfer listener, so no callbacks reach the activity while it is stopped.
        reinitOnResume = true;
        if (this.screenMonitor != null) {
            this.screenMonitor.unregister();
            this.screenMonitor = null;
        }
        MediaTransTool.getInstance().setListener(null);
    }

}

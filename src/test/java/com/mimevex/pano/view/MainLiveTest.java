package com.mimevex.pano.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.media.GlobalHelper;
import backend.BackendServer;

import com.dorritix.xftool.util.CameraController;
import com.drarilor.dwpanolib.live.SrsPublisher;
import com.drarilor.dwpanolib.vrlib.MDVRLibrary;
import com.facebook.AccessToken;
import com.mimevex.m.pano.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import youtube.auth.AuthManager;
import youtube.auth.YouTubeSignIn;

/** Live from the camera screen with the camera plugged in: start from the shutter, time counting, stop. */
@RunWith(RobolectricTestRunner.class)
public class MainLiveTest {
    private static BackendServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private Intent toLive;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("pano.serverUrl", server.baseUrl());
        System.setProperty("facebook.live.rtmp", "rtmp://127.0.0.1/fb/");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("facebook.live.rtmp");
    }

    @Before
    public void plugCameraAndOpenMain() throws Exception {
        GlobalHelper.serverUrl = server.baseUrl();
        OptionsTestSupport.prepareApp();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        UsbDevice camera = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(camera, "mName", "/dev/bus/usb/001/002");
        ReflectionHelpers.setField(camera, "mProductName", "Lolly360");
        ReflectionHelpers.setField(camera, "mConfigurations", new UsbConfiguration[0]);
        shadowOf((UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE))
                .addOrUpdateUsbDevice(camera, true);
        GlobalHelper.setAppStarted(true);
        YouTubeSignIn.installBrowser();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The host's GL thread: the renderer makes the video surface the camera preview waits for.
        MDVRLibrary vr = ReflectionHelpers.getField(CameraController.getInstance(), "vrLibrary");
        vr.getRenderer().onSurfaceCreated(null, null);
        vr.getRenderer().onDrawFrame(null);
        OptionsTestSupport.waitFor(() -> MainActivity.cameraConnected);
    }

    @After
    public void closeMain() {
        controller.pause().stop().destroy();
    }

    /** Live mode, shutter: the live screen opens for a result. */
    private XFLiveActivity pressShutterInLiveMode() {
        main.findViewById(R.id.iv_main_live).performClick();
        main.findViewById(R.id.iv_main_shutter).performClick();
        toLive = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(XFLiveActivity.class, toLive).setup().get();
    }

    private void returnResult(XFLiveActivity live) {
        assertTrue(live.isFinishing());
        shadowOf(main).receiveResult(toLive, shadowOf(live).getResultCode(), shadowOf(live).getResultIntent());
    }

    private String label() {
        return ((TextView) main.findViewById(R.id.tv_main_recordOver)).getText().toString();
    }

    private int seconds() {
        String[] mmss = label().split(":");
        return Integer.parseInt(mmss[0]) * 60 + Integer.parseInt(mmss[1]);
    }

    /** The live time counts up about a second per second once the first tick has come (camera threads also move the clock). */
    private void assertTimeCounts(int firstTickMs) {
        OptionsTestSupport.idle(firstTickMs);
        int start = seconds();
        OptionsTestSupport.idle(3000);
        int counted = seconds() - start;
        assertTrue("counted " + counted + " s in 3 s", counted >= 2 && counted <= 4);
    }

    private int liveIcon() {
        return shadowOf(((ImageView) main.findViewById(R.id.iv_live_setting)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void facebookLiveStreamsToTheAnsweredUrlCountsAndEnds() throws Exception {
        XFLiveActivity live = pressShutterInLiveMode();
        live.findViewById(R.id.re_live_login).performClick();
        OptionsTestSupport.idle(300);
        live.findViewById(R.id.bt_share_out).performClick();
        OptionsTestSupport.idle(100);
        returnResult(live);

        OptionsTestSupport.waitFor(() -> SrsPublisher.getPublishUrl() != null);
        assertEquals(main.pendingLabel, SrsPublisher.getPublishUrl());
        assertTrue(main.pendingLabel.startsWith("rtmp://127.0.0.1/fb/" + main.liveVideoId));
        assertTimeCounts(2000);
        assertEquals(R.drawable.main_live_facebook, liveIcon());

        main.findViewById(R.id.iv_main_recording).performClick();
        OptionsTestSupport.waitFor(() -> SrsPublisher.getPublishUrl() == null && !main.liveStreaming);
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals("00:00", label());
    }

    @Test
    public void youTubeLiveGoesLiveOnTheBoundStreamCountsAndCompletes() throws Exception {
        XFLiveActivity live = pressShutterInLiveMode();
        live.findViewById(R.id.bt_live_youtube).performClick();
        YouTubeSignIn.awaitAuthReady();
        live.findViewById(R.id.re_live_youtube_login).performClick();
        YouTubeSignIn.approve(live);
        ((EditText) live.findViewById(R.id.ed_youtube_name)).setText("Harbour at dawn");
        ((EditText) live.findViewById(R.id.ed_youtube_description)).setText("360 live");
        live.findViewById(R.id.bt_share_out).performClick();
        YouTubeSignIn.drainExecutor();
        OptionsTestSupport.idle(100);
        returnResult(live);

        OptionsTestSupport.waitFor(() -> SrsPublisher.getPublishUrl() != null);
        assertTrue(SrsPublisher.getPublishUrl().startsWith("rtmp://127.0.0.1/live2/"));
        YouTubeSignIn.drainExecutor();
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("transition") && r.contains("broadcastStatus=live")));
        assertTimeCounts(1000);
        assertEquals(R.drawable.main_live_youtube, liveIcon());

        main.findViewById(R.id.iv_main_recording).performClick();
        OptionsTestSupport.waitFor(() -> SrsPublisher.getPublishUrl() == null);
        YouTubeSignIn.drainExecutor();
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("transition") && r.contains("broadcastStatus=complete")));
    }
}

/*
 * Robolectric tests of live streaming from MainActivity. Setup plugs in a test camera, points the
 * Facebook RTMP base at a local address through a system property, logs out of Facebook, and waits
 * for the camera to connect. Each test switches to live mode and presses the shutter, which starts
 * XFLiveActivity for a result. A helper builds that screen from the captured intent and drives it,
 * and its result is handed back to MainActivity with receiveResult. The tests then check main's
 * streaming flag, stream URL, timer label and live icon, and the backend requests made after
 * setup.
 */
package com.mimevex.pano.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import backend.BackendServer;
import backend.TestBackend;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.mimevex.m.pano.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import youtube.auth.YouTubeSignIn;

/** Live from the camera screen with the camera plugged in: start from the shutter, time counting, stop. */
@RunWith(RobolectricTestRunner.class)
public class MainLiveTest {
    private BackendServer server;
    /**
     * Count of backend requests recorded at the end of setup, so served(...) only looks at
     * requests the test itself caused.
     */
    private int served;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private Intent toLive;

    @Before
    public void plugCameraAndOpenMain() throws Exception {
        server = TestBackend.get();
        // Set before MainActivity is built and cleared in closeMain, so the local RTMP base does
        // not leak into other tests.
        System.setProperty("facebook.live.rtmp", "rtmp://127.0.0.1/fb/");
        CameraTestSupport.prepareApp(2000 * CameraTestSupport.MB);
        CameraTestSupport.plugIn(CameraTestSupport.camera());
        LoginManager.getInstance().logOut();
        YouTubeSignIn.prepareDevice();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        CameraTestSupport.drawGl((GLSurfaceView) main.findViewById(R.id.gl_view));
        // Blocks until MainActivity reports the camera connected, with 20000 as the limit.
        CameraTestSupport.pumpUntil(() -> MainActivity.cameraConnected, 20000);
        served = server.requests().size();
    }

    @After
    public void closeMain() {
        controller.pause().stop().destroy();
        System.clearProperty("facebook.live.rtmp");
    }

    private boolean served(String... parts) {
        // True if any request after the snapshot contains every given part; with no parts,
        // allMatch on an empty stream is true, so any new request would match.
        return server.requests().subList(served, server.requests().size()).stream()
                .anyMatch(r -> java.util.Arrays.stream(parts).allMatch(r::contains));
    }

    /** Live mode, shutter: the live screen opens for a result. */
    private XFLiveActivity pressShutterInLiveMode() {
        main.findViewById(R.id.iv_main_live).performClick();
        main.findViewById(R.id.iv_main_shutter).performClick();
        // Takes the intent the shutter started for a result and keeps it in toLive, so
        // returnResult can pair the live screen's result with that request.
        toLive = shadowOf(main).getNextStartedActivityForResult().intent;
        // Robolectric does not launch started activities by itself, so the live screen is built
        // and set up from the captured intent here.
        return Robolectric.buildActivity(XFLiveActivity.class, toLive).setup().get();
    }

    /** On the live screen: link Facebook, then go live; the screen ends with its result. */
    private XFLiveActivity linkFacebookAndGoLive() {
        XFLiveActivity live = pressShutterInLiveMode();
        live.findViewById(R.id.re_live_login).performClick();
        OptionsTestSupport.idle(300);
        live.findViewById(R.id.bt_share_out).performClick();
        OptionsTestSupport.idle(100);
        return live;
    }

    private void returnResult(XFLiveActivity live) {
        // The live screen must already be finishing, which means it has set its result, before
        // that result is delivered to main.
        assertTrue(live.isFinishing());
        shadowOf(main).receiveResult(toLive, shadowOf(live).getResultCode(), shadowOf(live).getResultIntent());
    }

    private String label() {
        return ((TextView) main.findViewById(R.id.tv_main_recordOver)).getText().toString();
    }

    private int seconds() {
        // The label reads minutes and seconds split by a colon; for example "01:05" gives 1 * 60 +
        // 5 = 65.
        String[] mmss = label().split(":");
        return Integer.parseInt(mmss[0]) * 60 + Integer.parseInt(mmss[1]);
    }

    /** The live time counts up about a second per second once the first tick has come (camera threads also move the clock). */
    private void assertTimeCounts(int firstTickMs) {
        OptionsTestSupport.idle(firstTickMs);
        int start = seconds();
        OptionsTestSupport.idle(3000);
        int counted = seconds() - start;
        // A window of 2 to 4 seconds over 3000 ms of idle time allows for where the tick falls and
        // for camera threads moving the clock.
        assertTrue("counted " + counted + " s in 3 s", counted >= 2 && counted <= 4);
    }

    private int liveIcon() {
        // Resource id the live setting icon's drawable was created from, compared against the
        // expected platform drawable.
        return shadowOf(((ImageView) main.findViewById(R.id.iv_live_setting)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void facebookLiveStreamsToTheAnsweredUrlCountsAndEnds() throws Exception {
        XFLiveActivity live = linkFacebookAndGoLive();
        returnResult(live);

        CameraTestSupport.pumpUntil(() -> main.liveStreaming, 10000);
        // The stream URL must begin with the local base set in setup followed by the live video id
        // main received.
        assertTrue(main.streamUrl.startsWith("rtmp://127.0.0.1/fb/" + main.liveVideoId));
        assertTimeCounts(2000);
        assertEquals(R.drawable.main_live_facebook, liveIcon());

        main.findViewById(R.id.iv_main_recording).performClick();
        CameraTestSupport.pumpUntil(() -> !main.liveStreaming, 10000);
        // Stopping the Facebook live also leaves no current Facebook access token.
        assertNull(AccessToken.getCurrentAccessToken());
        // The timer label returns to "00:00" once streaming has ended.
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

        YouTubeSignIn.drainExecutor();
        // Going live must have sent a transition request carrying broadcastStatus=live after
        // setup.
        assertTrue(served("/liveBroadcasts/transition", "broadcastStatus=live"));
        assertTimeCounts(1000);
        assertEquals(R.drawable.main_live_youtube, liveIcon());

        main.findViewById(R.id.iv_main_recording).performClick();
        YouTubeSignIn.drainExecutor();
        assertTrue(served("/liveBroadcasts/transition", "broadcastStatus=complete"));
    }

    @Test
    public void facebookLiveRefusedByGraphEndsTheLoading() throws Exception {
        XFLiveActivity live = linkFacebookAndGoLive();
        // The Facebook session ends before the live video is asked for, so Graph answers an error.
        LoginManager.getInstance().logOut();
        returnResult(live);

        OptionsTestSupport.idle(3000);
        assertFalse(main.liveStreaming);
        // The latest dialog, presumably the loading one, must be dismissed even though the live
        // never started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}

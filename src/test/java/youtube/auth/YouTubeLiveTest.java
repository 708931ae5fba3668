package youtube.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import app.media.GlobalHelper;
import backend.BackendServer;
import backend.TestBackend;

import com.mimevex.m.pano.R;
import com.mimevex.pano.view.XFLiveActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class YouTubeLiveTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.get();
        GlobalHelper.serverUrl = server.baseUrl();
    }

    @After
    public void tearDown() {
        AuthManager.getInstance().shutdown();
    }

    private XFLiveActivity openYouTube() throws Exception {
        YouTubeSignIn.prepareDevice();
        Intent intent = new Intent().putExtra("live_platform", 1);
        XFLiveActivity live = Robolectric.buildActivity(XFLiveActivity.class, intent).setup().get();
        YouTubeSignIn.awaitAuthReady();
        return live;
    }

    @Test
    public void signInThroughTheServerThenCreateABoundBroadcast() throws Exception {
        XFLiveActivity live = openYouTube();
        live.findViewById(R.id.re_live_youtube_login).performClick();
        YouTubeSignIn.approve(live);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(live.getString(R.string.live_link_youtube_linked),
                ((TextView) live.findViewById(R.id.tv_youtube_live_username)).getText().toString());

        ((EditText) live.findViewById(R.id.ed_youtube_name)).setText("Harbour at dawn");
        ((EditText) live.findViewById(R.id.ed_youtube_description)).setText("360 live");
        live.findViewById(R.id.bt_share_out).performClick();
        YouTubeSignIn.drainExecutor();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity shadow = shadowOf(live);
        assertTrue(live.isFinishing());
        assertEquals(41506, shadow.getResultCode());
        assertTrue(shadow.getResultIntent().getBooleanExtra("steam_allow_live", false));
        AuthManager auth = AuthManager.getInstance();
        assertTrue(auth.resultBundle.getString("steam_url").startsWith("rtmp://127.0.0.1/live2/"));
        String id = auth.resultBundle.getString("broadcastId");
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("POST /youtube/v3/liveBroadcasts/bind?id=" + id)));
    }

    @Test
    public void unlinkDropsTheTokensAndGoLiveIsRefused() throws Exception {
        XFLiveActivity live = openYouTube();
        live.findViewById(R.id.re_live_youtube_login).performClick();
        YouTubeSignIn.approve(live);

        live.findViewById(R.id.re_live_youtube_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AuthManager.getInstance().isLoggedIn());
        assertFalse(com.live.youtube.utils.AuthStateStore.getInstance(live).getCurrent().isAuthorized());

        live.findViewById(R.id.bt_share_out).performClick();
        assertFalse(live.isFinishing());
    }
}

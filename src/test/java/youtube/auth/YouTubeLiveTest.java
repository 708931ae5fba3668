/*
 * Drives XFLiveActivity, opened with live_platform 1, through linking and unlinking a YouTube
 * account under Robolectric, against TestBackend. YouTubeSignIn prepares the device and plays the
 * approving user, and the results are read from the AuthManager singleton and AuthStateStore.
 * setUp must run before any activity is built, and tearDown shuts AuthManager down so that no
 * executor outlives a test.
 */
package youtube.auth;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import app.media.GlobalHelper;
import backend.TestBackend;

import com.live.youtube.utils.AuthStateStore;
import com.mimevex.m.pano.R;
import com.mimevex.pano.view.XFLiveActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.openid.appauth.AuthorizationException;

@RunWith(RobolectricTestRunner.class)
public class YouTubeLiveTest {
    @Before
    public void setUp() throws Exception {
        // Every request the app makes from here on goes to the loopback backend.
        GlobalHelper.serverUrl = TestBackend.get().baseUrl();
    }

    @After
    public void tearDown() {
        AuthManager.getInstance().shutdown();
    }

    private XFLiveActivity openYouTube() throws Exception {
        YouTubeSignIn.prepareDevice();
        Intent intent = new Intent().putExtra("live_platform", 1);
        XFLiveActivity live = Robolectric.buildActivity(XFLiveActivity.class, intent).setup().get();
        // Lets the sign-in setup that is queued when the activity starts finish, so the tap below
        // finds it ready.
        YouTubeSignIn.awaitAuthReady();
        return live;
    }

    @Test
    public void unlinkDropsTheTokensAndGoLiveIsRefused() throws Exception {
        XFLiveActivity live = openYouTube();
        live.findViewById(R.id.re_live_youtube_login).performClick();
        YouTubeSignIn.approve(live);

        // A second tap on the same view, with the account now linked, unlinks it; the idle then
        // runs the work that was posted to the main looper.
        live.findViewById(R.id.re_live_youtube_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AuthManager.getInstance().isLoggedIn());
        assertFalse(com.live.youtube.utils.AuthStateStore.getInstance(live).getCurrent().isAuthorized());

        // With no tokens left, going live must be refused without finishing the activity.
        live.findViewById(R.id.bt_share_out).performClick();
        assertFalse(live.isFinishing());
    }

    @Test
    public void linkTappedBeforeTheSignInIsPreparedStillOpensIt() throws Exception {
        YouTubeSignIn.prepareDevice();
        Intent intent = new Intent().putExtra("live_platform", 1);
        XFLiveActivity live;
        // While the state store is held, the sign-in is not prepared: the user taps "link" first.
        synchronized (AuthStateStore.getInstance(RuntimeEnvironment.getApplication())) {
            live = Robolectric.buildActivity(XFLiveActivity.class, intent).setup().get();
            live.findViewById(R.id.re_live_youtube_login).performClick();
        }
        // Polls up to 100 times, 50 ms apart (about 5 s), idling the main looper each time, until
        // the sign-in that the lock held back starts the authorization activity.
        for (int i = 0; i < 100 && shadowOf(live).peekNextStartedActivityForResult() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(shadowOf(live).peekNextStartedActivityForResult());
        YouTubeSignIn.approve(live);
        assertTrue(AuthManager.getInstance().isLoggedIn());
    }

    @Test
    public void refusedSignInLeavesTheLiveUnlinked() throws Exception {
        XFLiveActivity live = openYouTube();
        live.findViewById(R.id.re_live_youtube_login).performClick();
        YouTubeSignIn.drainExecutor();
        // Takes the authorization intent that the tap queued; drainExecutor above makes sure the
        // executor has already started it.
        Intent authStart = shadowOf(live).getNextStartedActivityForResult().intent;
        // What AppAuth answers when the user refuses in the browser.
        shadowOf(live).receiveResult(authStart, Activity.RESULT_OK,
                AuthorizationException.AuthorizationRequestErrors.ACCESS_DENIED.toIntent());
        // Runs the result handling, so the refusal is processed before the login state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AuthManager.getInstance().isLoggedIn());
    }
}

/*
 * Robolectric tests of the live screen's login row, using the Facebook SDK's LoginManager and
 * AccessToken. The system property sets the user name the tests expect on screen. Logging out in
 * both setUp and tearDown keeps a token from one test out of the next. One test logs in by tapping
 * the row and then logs out through a confirm dialog. The other starts with a token and checks
 * that the name is shown at once.
 */
package com.mimevex.pano.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.mimevex.m.pano.R;

import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class XFLiveActivityTest {

    @Before
    public void setUp() {
        System.setProperty("facebook.user.name", "Ada Lovelace");
        LoginManager.getInstance().logOut();
    }

    @After
    public void tearDown() {
        LoginManager.getInstance().logOut();
        System.clearProperty("facebook.user.name");
    }

    private static void idle(int ms) {
        // Advances the main looper's clock by the given milliseconds, running what is due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void facebookLoginShowsTheNameAndLogoutAsksFirst() {
        XFLiveActivity live = Robolectric.buildActivity(XFLiveActivity.class).setup().get();

        // With no token, a tap on the row logs in.
        live.findViewById(R.id.re_live_login).performClick();
        idle(500);
        assertNotNull(AccessToken.getCurrentAccessToken());
        assertEquals("Ada Lovelace", live.usernameView.getText().toString());

        // With a token the same row asks before logging out.
        live.findViewById(R.id.re_live_login).performClick();
        idle(100);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // The dialog only asks; the token stays until the user confirms.
        assertNotNull(AccessToken.getCurrentAccessToken());

        // The confirm dialog's save button is the one that logs out.
        confirm.findViewById(R.id.bt_show_photo_saving_save).performClick();
        idle(500);
        assertNull(AccessToken.getCurrentAccessToken());
        assertFalse(confirm.isShowing());
        // After logout, the name field shows the unlinked text instead of a user name.
        assertEquals(live.getString(R.string.live_link_facebook_unlinked), live.usernameView.getText().toString());
    }

    @Test
    public void reopeningWithATokenKeepsTheUserAndShowsTheName() {
        // Logging in before the screen exists gives it a current token at creation.
        LoginManager.getInstance().logInWithReadPermissions(null, Collections.singletonList("public_profile"));
        XFLiveActivity live = Robolectric.buildActivity(XFLiveActivity.class).setup().get();
        idle(500);

        assertNotNull(AccessToken.getCurrentAccessToken());
        assertEquals("Ada Lovelace", live.usernameView.getText().toString());
    }
}

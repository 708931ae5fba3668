/*
 * Runs the login screen against the shared test backend, pressing its buttons and reading the
 * toast each answer shows. press() resets the toast shadow, clicks, then alternates real sleeps
 * for the request thread with fake main-looper time until a toast appears. One test points the
 * static register and save URLs at a port with no listener and restores them afterwards.
 */
package com.mimevex.pano.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import app.media.GlobalHelper;
import backend.TestBackend;
import com.mimevex.m.pano.R;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LoginActivity login;

    @Before
    public void openLogin() throws Exception {
        // LoginActivity builds its URLs once, when it is loaded.
        GlobalHelper.serverUrl = TestBackend.get().baseUrl();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void registerLogInGetAndSaveUserThenLogOut() {
        type("new.user@mail.example", "secret1");
        // The steps share one account and session: login sets the token, and after logout getuser
        // is refused.
        assertEquals("ok", press(R.id.btn_register));
        assertEquals("ok", press(R.id.btn_login));
        assertTrue(LoginActivity.token.length() > 0);
        assertEquals("ok", press(R.id.btn_getuser));
        assertEquals("ok", press(R.id.btn_saveUser));
        assertEquals("ok", press(R.id.btn_logout));
        assertEquals("customer Error", press(R.id.btn_getuser));
    }

    @Test
    public void wrongPasswordIsRefused() {
        type("tester@mail.example", "wrong");
        assertEquals("customer Error", press(R.id.btn_login));
    }

    @Test
    public void tappingTheCaptchaDrawsANewOne() {
        ImageView verify = (ImageView) login.findViewById(R.id.verify);
        // assertNotSame compares object identity, so a new bitmap object is required, not just
        // different pixels.
        Object before = ((BitmapDrawable) verify.getDrawable()).getBitmap();
        verify.performClick();
        assertNotSame(before, ((BitmapDrawable) verify.getDrawable()).getBitmap());
    }

    private void type(String email, String password) {
        ((EditText) login.findViewById(R.id.ed_count)).setText(email);
        ((EditText) login.findViewById(R.id.ed_pwd)).setText(password);
    }

    /** Presses a button and waits for the toast its answer shows. */
    private String press(int button) {
        // Clears earlier toasts so the loop waits for this button's answer and not a previous one.
        ShadowToast.reset();
        login.findViewById(button).performClick();
        // At most 100 rounds of 50 ms, about 5 s in each clock.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void loginKeepsThePasswordOutOfTheAddress() throws Exception {
        type("tester@mail.example", "PASSWORD_PLACEHOLDER");
        assertEquals("ok", press(R.id.btn_login));
        // Checks each recorded request naming /api/login; the assertion message shows the request
        // that failed.
        for (String request : TestBackend.get().requests()) {
            if (request.contains("/api/login")) {
                assertFalse(request, request.contains("PASSWORD_PLACEHOLDER"));
            }
        }
    }

    @Test
    public void registerAndSaveUserReportAnUnreachableServer() throws Exception {
        String register = ReflectionHelpers.getStaticField(LoginActivity.class, "registerUrl");
        String saveUser = ReflectionHelpers.getStaticField(LoginActivity.class, "saveUserUrl");
        String closed;
        // The socket closes when the block ends, so its port is left with no listener when the
        // URLs use it.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = "http://127.0.0.1:" + socket.getLocalPort();
        }
        ReflectionHelpers.setStaticField(LoginActivity.class, "registerUrl", closed + "/api/register");
        ReflectionHelpers.setStaticField(LoginActivity.class, "saveUserUrl", closed + "/api/saveUser");
        // The static URL fields outlive this test, so the finally block puts the originals back.
        try {
            type("new.user@mail.example", "secret1");
            // "unkown" is the toast both buttons show when their request fails.
            assertEquals("unkown", press(R.id.btn_register));
            assertEquals("unkown", press(R.id.btn_saveUser));
        } finally {
            ReflectionHelpers.setStaticField(LoginActivity.class, "registerUrl", register);
            ReflectionHelpers.setStaticField(LoginActivity.class, "saveUserUrl", saveUser);
        }
    }
}

package youtube.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;

import com.live.youtube.utils.AuthStateStore;

import java.net.HttpURLConnection;
import java.net.URL;

import net.openid.appauth.AuthorizationManagementActivity;
import net.openid.appauth.RedirectUriReceiverActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

/** The host's part of a Google sign-in: a browser on the device, and the user approving in it. */
public final class YouTubeSignIn {
    private YouTubeSignIn() {
    }

    /**
     * A fresh start: no AuthManager left from an earlier test (it is a process-wide singleton), and
     * a browser AppAuth can pick (it finds none on a bare Robolectric device).
     */
    public static void prepareDevice() {
        if (AuthManager.getInstance().executor != null) {
            AuthManager.getInstance().shutdown();
        }
        ReflectionHelpers.setStaticField(AuthManager.class, "instance", null);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = "org.example.browser";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.signatures = new Signature[] {new Signature(new byte[] {1, 2, 3})};
        pm.installPackage(info);
        ComponentName browser = new ComponentName(info.packageName, "org.example.browser.Main");
        pm.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        pm.addIntentFilterForActivity(browser, filter);
    }

    /** Waits until the AuthManager executor has run everything queued so far. */
    public static void drainExecutor() throws Exception {
        AuthManager.getInstance().executor.submit(() -> { }).get();
    }

    /** Runs the init queued by onStart, so the custom tab is ready before the user taps "link". */
    public static void awaitAuthReady() throws Exception {
        drainExecutor();
        shadowOf(Looper.getMainLooper()).idle();
        drainExecutor();
    }

    /**
     * Answers the authorization intent the activity started: the browser opens the request on the
     * server, which approves and redirects to the app's redirect URI; the app's manifest routes that
     * to AppAuth, whose result goes back to the activity. Then waits for the token exchange.
     */
    public static void approve(Activity activity) throws Exception {
        drainExecutor();
        Intent authStart = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<AuthorizationManagementActivity> management =
                Robolectric.buildActivity(AuthorizationManagementActivity.class, authStart).setup();
        Intent browser = shadowOf(management.get()).getNextStartedActivity();

        HttpURLConnection conn = (HttpURLConnection) new URL(browser.getData().toString()).openConnection();
        conn.setInstanceFollowRedirects(false);
        assertEquals(302, conn.getResponseCode());
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(conn.getHeaderField("Location")))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(RedirectUriReceiverActivity.class.getName(),
                activity.getPackageManager().resolveActivity(redirect, 0).activityInfo.name);
        RedirectUriReceiverActivity receiver =
                Robolectric.buildActivity(RedirectUriReceiverActivity.class, redirect).create().get();

        management.pause().newIntent(shadowOf(receiver).getNextStartedActivity()).resume();
        shadowOf(activity).receiveResult(authStart, shadowOf(management.get()).getResultCode(),
                shadowOf(management.get()).getResultIntent());
        for (int i = 0; i < 100 && !AuthStateStore.getInstance(activity).getCurrent().isAuthorized(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(AuthStateStore.getInstance(activity).getCurrent().isAuthorized());
    }
}

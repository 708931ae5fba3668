/*
 * Runs on its own thread, started by startAuthorization. It builds the custom tab intent for the
 * stored request with the primary toolbar color, then opens authReady.
 */
package youtube.auth;

import android.app.Activity;
import android.support.customtabs.CustomTabsIntent;

import com.mimevex.m.pano.R;

import net.openid.appauth.AuthorizationRequest;

class AuthorizeTask implements Runnable
{
    final AuthManager host;
    final Activity activity;

    AuthorizeTask(AuthManager host, Activity activity)
    {
        this.host = host;
        this.activity = activity;
    }

    public void run()
    {
        CustomTabsIntent.Builder intentBuilder = host.authService.createCustomTabsIntentBuilder(host.authRequest.get().toUri());
        intentBuilder.setToolbarColor(host.colorFor(activity, R.color.colorPrimary));
        // Stored before the countdown, so a waiter released by the latch finds it already set.
        host.customTabsSession.set(intentBuilder.build());
        host.authReady.countDown();
    }
}

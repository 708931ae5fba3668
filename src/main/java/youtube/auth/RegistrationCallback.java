/*
 * Handles the dynamic registration result, storing it in the AuthState so later runs can reuse its
 * client id. On success it sets clientId and calls startAuthorization on the callback's thread.
 */
package youtube.auth;

import android.app.Activity;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.RegistrationResponse;

class RegistrationCallback implements AuthorizationService.RegistrationResponseCallback
{
    final AuthManager host;
    final Activity activity;

    RegistrationCallback(AuthManager host, Activity activity)
    {
        this.host = host;
        this.activity = activity;
    }

    public void onRegistrationRequestCompleted(RegistrationResponse resp, AuthorizationException ex)
    {
        // Recorded before the null check, so an error is kept as well.
        host.authStateStore.updateAfterRegistration(resp, ex);
        if (resp == null) return;
        host.clientId.set(resp.clientId);
        host.startAuthorization(activity);
    }
}

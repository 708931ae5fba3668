/*
 * Receives the discovery result. A fetched configuration replaces the stored AuthState, and
 * ApplyConfigTask, which reads this object's fields, is queued to continue with registration.
 */
package youtube.auth;

import android.app.Activity;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationServiceConfiguration;

class ConfigCallback implements AuthorizationServiceConfiguration.RetrieveConfigurationCallback
{
    final AuthManager host;
    final Activity activity;

    ConfigCallback(AuthManager host, Activity activity)
    {
        this.host = host;
        this.activity = activity;
    }

    public void onFetchConfigurationCompleted(AuthorizationServiceConfiguration config, AuthorizationException ex)
    {
        // A failed fetch gives a null config, and the flow stops here without logging.
        if (config == null) return;
        host.authStateStore.replace(new AuthState(config));
        host.executor.submit(new ApplyConfigTask(this));
    }
}

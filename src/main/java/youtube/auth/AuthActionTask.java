/*
 * Takes the fresh access token from performActionWithFreshTokens and queues the YouTube setup with
 * the title and description given to createLiveEvent; the id token and any exception are not
 * checked.
 */
package youtube.auth;

import android.app.Activity;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

class AuthActionTask implements AuthState.AuthStateAction
{
    final AuthManager host;
    final Activity activity;
    final String title;
    final String description;

    AuthActionTask(AuthManager host, Activity activity, String title, String description)
    {
        this.host = host;
        this.activity = activity;
        this.title = title;
        this.description = description;
    }

    public void execute(String accessToken, String idToken, AuthorizationException ex)
    {
        host.setupYouTubeAsync(activity, accessToken, title, description);
    }
}

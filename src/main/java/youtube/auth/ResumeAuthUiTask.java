/*
 * ensureRegistered posts this to the UI thread when the last registration's client id is reused;
 * it starts authorization.
 */
package youtube.auth;

import android.app.Activity;

class ResumeAuthUiTask implements Runnable
{
    final AuthManager host;
    final Activity activity;

    ResumeAuthUiTask(AuthManager host, Activity activity)
    {
        this.host = host;
        this.activity = activity;
    }

    public void run()
    {
        host.startAuthorization(activity);
    }
}

/*
 * ensureRegistered posts this to the UI thread when a configured client id is used; it starts
 * authorization.
 */
package youtube.auth;

import android.app.Activity;

class ResumeAuthTask implements Runnable
{
    final AuthManager host;
    final Activity activity;

    ResumeAuthTask(AuthManager host, Activity activity)
    {
        this.host = host;
        this.activity = activity;
    }

    public void run()
    {
        host.startAuthorization(activity);
    }
}

/*
 * Queued by init, so initAuthService runs on the executor thread before any task submitted later.
 */
package youtube.auth;

import android.app.Activity;

class InitAuthTask implements Runnable
{
    final AuthManager host;
    final Activity activity;

    InitAuthTask(AuthManager host, Activity activity)
    {
        this.host = host;
        this.activity = activity;
    }

    public void run()
    {
        host.initAuthService(activity);
    }
}

/*
 * Queued by login, it runs awaitAndStartAuthIntent on the executor thread and blocks that thread
 * until the tab intent is ready.
 */
package youtube.auth;

import android.app.Activity;

class AuthStartTask implements Runnable
{
    final AuthManager host;
    final Activity activity;

    AuthStartTask(AuthManager host, Activity activity)
    {
        this.host = host;
        this.activity = activity;
    }

    public void run()
    {
        host.awaitAndStartAuthIntent(activity);
    }
}

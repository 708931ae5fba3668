/*
 * Completes the broadcast named by "broadcastId" in resultBundle and then clears the bundle. On
 * IOException the trace is printed and the bundle stays.
 */
package youtube.auth;

import com.live.youtube.utils.LiveBroadcastHelper;

import java.io.IOException;

class EndBroadcastTask implements Runnable
{
    final AuthManager host;

    EndBroadcastTask(AuthManager host)
    {
        this.host = host;
    }

    public void run()
    {
        try
        {
            LiveBroadcastHelper.completeBroadcast(host.youtube, host.resultBundle.getString("broadcastId"));
            host.resultBundle = null;
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}

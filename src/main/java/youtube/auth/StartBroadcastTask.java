/*
 * Points the camera stream at the URL stored under "steam_url", then moves the broadcast to live.
 * An IOException is only printed; if goLive throws, the streaming begun by the first call keeps
 * running.
 */
package youtube.auth;

import com.live.youtube.utils.LiveBroadcastHelper;
import com.dorritix.xftool.util.CameraController;

import java.io.IOException;

class StartBroadcastTask implements Runnable
{
    final AuthManager host;

    StartBroadcastTask(AuthManager host)
    {
        this.host = host;
    }

    public void run()
    {
        try
        {
            CameraController.getInstance().startStreaming(host.resultBundle.getString("steam_url"));
            LiveBroadcastHelper.goLive(host.youtube, host.resultBundle.getString("broadcastId"));
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}

/*
 * Builds a YouTube Data API client from an access token, creates a live broadcast with the given
 * title and description, and stores the client and the result bundle on the host for the start and
 * end tasks. It then reports the outcome. setupYouTubeAsync queues it on the host's executor.
 */
package youtube.auth;

import android.app.Activity;
import android.os.Bundle;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.youtube.YouTube;
import com.live.youtube.utils.BearerAuthInitializer;
import com.live.youtube.utils.ConfigStore;
import com.live.youtube.utils.LiveBroadcastHelper;

class YouTubeSetupTask implements Runnable
{
    final AuthManager host;
    final String accessToken;
    final Activity activity;
    final String title;
    final String description;

    YouTubeSetupTask(AuthManager host, String accessToken, Activity activity, String title, String description)
    {
        this.host = host;
        this.accessToken = accessToken;
        this.activity = activity;
        this.title = title;
        this.description = description;
    }

    public void run()
    {
        // Built from the access token and passed to the builder as its request initializer.
        BearerAuthInitializer credential = new BearerAuthInitializer(accessToken);
        HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
        GsonFactory jsonFactory = new GsonFactory();
        // The client is stored before the broadcast is created, so it stays on the host even when
        // creation fails. A null ConfigStore.GOOGLE_URL keeps the library's default root;
        // otherwise a slash is appended to the configured URL.
        host.youtube = new YouTube.Builder(httpTransport, jsonFactory, credential)
                .setApplicationName(activity.getApplication().getPackageName())
                .setRootUrl(ConfigStore.GOOGLE_URL == null ? YouTube.DEFAULT_ROOT_URL : ConfigStore.GOOGLE_URL + "/")
                .build();
        try
        {
            // If creation throws, resultBundle becomes a failed one, as LiveBroadcastHelper gives.
            host.resultBundle = LiveBroadcastHelper.createLiveBroadcast(host.youtube, title, description);
        }
        catch (Exception e)
        {
            // Runtime exceptions are caught too. The bundle built here holds only the flag, so
            // startLiveEvent will not start a broadcast from it.
            e.printStackTrace();
            host.resultBundle = new Bundle();
            host.resultBundle.putBoolean("isSuccess", false);
        }
        if (host.listener != null)
        {
            // The listener receives the bundle's "isSuccess" flag through onLiveEventCreated.
            host.listener.onLiveEventCreated(host.resultBundle.getBoolean("isSuccess"));
        }
    }
}

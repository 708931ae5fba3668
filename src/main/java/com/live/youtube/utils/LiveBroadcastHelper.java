/*
 * createLiveBroadcast makes three blocking API calls in a fixed order: insert the broadcast,
 * insert the stream, bind them. It packs the results into a Bundle. goLive and completeBroadcast
 * then move that broadcast id through its status transitions and let IOException reach the caller.
 */
package com.live.youtube.utils;

import android.os.Bundle;

import com.google.api.client.util.DateTime;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.CdnSettings;
import com.google.api.services.youtube.model.IngestionInfo;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastContentDetails;
import com.google.api.services.youtube.model.LiveBroadcastSnippet;
import com.google.api.services.youtube.model.LiveBroadcastStatus;
import com.google.api.services.youtube.model.LiveStream;
import com.google.api.services.youtube.model.LiveStreamSnippet;

import java.io.IOException;
import java.util.Arrays;

import app.media.util.Logger;

/**
 * YouTube live calls: a broadcast and an RTMP stream bound to it, then the transitions to live
 * and to complete.
 */
public class LiveBroadcastHelper {

    /**
     * Returns isSuccess, and on success steam_url (the RTMP ingestion address and stream name) and
     * broadcastId. A failed call gives isSuccess=false instead of throwing.
     */
    public static Bundle createLiveBroadcast(YouTube youtube, String title, String description) {
        Bundle bundle = new Bundle();
        try {
            // The broadcast is public, uses 360 projection and is scheduled to start at the
            // current time.
            LiveBroadcast broadcast = new LiveBroadcast()
                    .setKind("youtube#liveBroadcast")
                    .setSnippet(new LiveBroadcastSnippet().setTitle(title).setDescription(description)
                            .setScheduledStartTime(new DateTime(System.currentTimeMillis())))
                    .setStatus(new LiveBroadcastStatus().setPrivacyStatus("public"))
                    .setContentDetails(new LiveBroadcastContentDetails().setProjection("360"));
            // The returned broadcast replaces the local one, because only the response carries the
            // id used for binding and for the bundle.
            broadcast = youtube.liveBroadcasts()
                    .insert(Arrays.asList("snippet", "status", "contentDetails"), broadcast).execute();

            LiveStream stream = new LiveStream()
                    .setKind("youtube#liveStream")
                    .setSnippet(new LiveStreamSnippet().setTitle(title))
                    .setCdn(new CdnSettings().setIngestionType("rtmp")
                            .setResolution("variable").setFrameRate("variable"));
            // The inserted stream's response likewise supplies its id and the CDN ingestion info
            // read below.
            stream = youtube.liveStreams().insert(Arrays.asList("snippet", "cdn"), stream).execute();

            // Binding needs both ids, so it has to follow both inserts.
            youtube.liveBroadcasts().bind(broadcast.getId(), Arrays.asList("id", "contentDetails"))
                    .setStreamId(stream.getId()).execute();

            IngestionInfo ingestion = stream.getCdn().getIngestionInfo();
            // The address and the stream name are joined with one slash. The key is spelled
            // steam_url, and readers must use that exact key.
            bundle.putString("steam_url", ingestion.getIngestionAddress() + "/" + ingestion.getStreamName());
            bundle.putString("broadcastId", broadcast.getId());
            bundle.putBoolean("isSuccess", true);
        } catch (IOException e) {
            Logger.error("LiveBroadcastHelper", "createLiveBroadcast failed: " + e.getMessage());
            bundle.putBoolean("isSuccess", false);
        }
        return bundle;
    }

    public static void goLive(YouTube youtube, String broadcastId) throws IOException {
        // This is the same transition call as completeBroadcast but with status "live". Errors are
        // thrown instead of going into a Bundle.
        youtube.liveBroadcasts().transition("live", broadcastId, Arrays.asList("status")).execute();
    }

    public static void completeBroadcast(YouTube youtube, String broadcastId) throws IOException {
        youtube.liveBroadcasts().transition("complete", broadcastId, Arrays.asList("status")).execute();
    }
}

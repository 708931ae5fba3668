// Stand-in for the Facebook SDK's GraphRequest: answers the Graph paths the app uses (/me, /me/live_videos, ending a live video, /me/photos) from the request and the current token, on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private static final AtomicLong NEXT_ID = new AtomicLong(1000);
    /** Live videos created and not yet ended: id -> stream url. */
    private static final Map<String, String> LIVE_VIDEOS = new ConcurrentHashMap<>();

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private JSONObject graphObject;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, null, HttpMethod.GET, callback);
    }

    public static GraphRequest newPostRequest(AccessToken accessToken, String graphPath, JSONObject graphObject,
                                              Callback callback) {
        GraphRequest request = new GraphRequest(accessToken, graphPath, null, HttpMethod.POST, callback);
        request.graphObject = graphObject;
        return request;
    }

    /** Answers the callback on the main looper, as the SDK does. */
    public void executeAsync() {
        // The answer is worked out at once on the calling thread with no network call, whereas the
        // SDK sends the request over HTTP in the background.
        final GraphResponse response = answer();
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
        }
    }

    private Object param(String key) {
        if (graphObject != null && graphObject.has(key)) {
            return graphObject.opt(key);
        }
        return parameters.get(key);
    }

    private GraphResponse answer() {
        if (accessToken == null) {
            return error(104, "An access token is required to request this resource.");
        }
        String path = graphPath == null ? "" : graphPath.replaceFirst("^/+", "");
        try {
            if (httpMethod == HttpMethod.GET && path.equals("me")) {
                return ok(new JSONObject().put("id", accessToken.getUserId())
                        .put("name", System.getProperty("facebook.user.name", "Facebook User")));
            }
            if (httpMethod == HttpMethod.POST && path.equals("me/live_videos")) {
                String id = String.valueOf(NEXT_ID.getAndIncrement());
                String streamUrl = System.getProperty("facebook.live.rtmp", "rtmp://127.0.0.1/rtmp/")
                        + id + "?a=" + accessToken.getToken();
                LIVE_VIDEOS.put(id, streamUrl);
                return ok(new JSONObject().put("id", id).put("stream_url", streamUrl));
            }
            if (httpMethod == HttpMethod.POST && path.equals("me/photos")) {
                // Only a byte[] source counts as a file here, while the SDK also uploads a Bitmap,
                // Uri or ParcelFileDescriptor passed as an attachment.
                if (!(param("source") instanceof byte[])) {
                    return error(324, "(#324) Requires upload file");
                }
                String id = String.valueOf(NEXT_ID.getAndIncrement());
                return ok(new JSONObject().put("id", id).put("post_id", accessToken.getUserId() + "_" + id));
            }
            if (httpMethod == HttpMethod.POST && LIVE_VIDEOS.containsKey(path)
                    && Boolean.parseBoolean(String.valueOf(param("end_live_video")))) {
                LIVE_VIDEOS.remove(path);
                return ok(new JSONObject().put("success", true));
            }
        } catch (JSONException e) {
            return error(1, e.getMessage());
        }
        // Any path or method not matched above gets this error here, whatever the real Graph API
        // would answer.
        return error(100, "Unsupported " + httpMethod.name().toLowerCase() + " request: /" + path);
    }

    private static GraphResponse ok(JSONObject json) {
        return new GraphResponse(json, null);
    }

    private static GraphResponse error(int code, String message) {
        return new GraphResponse(null, new FacebookRequestError(code, message));
    }
}

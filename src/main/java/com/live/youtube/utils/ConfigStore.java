package com.live.youtube.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.mimevex.m.pano.R;

import net.openid.appauth.connectivity.ConnectionBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;


/**
 * The sign-in settings read from res/raw/auth_config.json: client id, redirect URI, scope, and the
 * authorization and token endpoints, or their paths under the pano.googleUrl setting when it is set.
 * No discovery document and no dynamic registration are used.
 */
public class ConfigStore {
    /** Where Google's sign-in and YouTube API are reached (setting pano.googleUrl); unset, Google's own addresses. */
    public static final String GOOGLE_URL = System.getProperty("pano.googleUrl");

    private static final String PREFS = "AuthConfig";
    private static final String KEY_LAST_HASH = "lastHash";
    private static final int TIMEOUT_MS = 15000;
    private static ConfigStore instance;

    /** Opens plain connections: AppAuth's default builder refuses http, which the server's loopback address uses. */
    private static final ConnectionBuilder CONNECTION_BUILDER = new ConnectionBuilder() {
        @Override
        public HttpURLConnection openConnection(Uri uri) throws IOException {
            HttpURLConnection conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setInstanceFollowRedirects(false);
            return conn;
        }
    };

    private final Context context;
    private final SharedPreferences prefs;
    private final String configJson;
    private final JSONObject config;

    private ConfigStore(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        try {
            InputStream in = context.getResources().openRawResource(R.raw.auth_config);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            configJson = out.toString("UTF-8");
            config = new JSONObject(configJson);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("res/raw/auth_config.json unreadable", e);
        }
    }

    public static synchronized ConfigStore getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new ConfigStore(app);
        }
        return instance;
    }

    public ConnectionBuilder getConnectionBuilder() {
        return CONNECTION_BUILDER;
    }

    public Uri getDiscoveryUri() {
        return null;
    }

    public Uri getAuthEndpointUri() {
        return Uri.parse(endpoint("authorization_endpoint"));
    }

    public Uri getTokenEndpointUri() {
        return Uri.parse(endpoint("token_endpoint"));
    }

    private String endpoint(String name) {
        return GOOGLE_URL == null ? config.optString(name) : GOOGLE_URL + config.optString(name + "_path");
    }

    public Uri getRegistrationEndpointUri() {
        return null;
    }

    public Uri getRedirectUri() {
        return Uri.parse(config.optString("redirect_uri"));
    }

    public String getClientId() {
        return config.optString("client_id");
    }

    public String getScope() {
        return config.optString("authorization_scope");
    }

    /** True when the settings (file and server) differ from the ones last accepted. */
    public boolean hasConfigurationChanged() {
        return !configHash().equals(prefs.getString(KEY_LAST_HASH, null));
    }

    public void acceptConfiguration() {
        prefs.edit().putString(KEY_LAST_HASH, configHash()).commit();
    }

    private String configHash() {
        return Integer.toHexString((GOOGLE_URL + configJson).hashCode());
    }
}

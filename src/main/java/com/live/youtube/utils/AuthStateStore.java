/*
 * Loads the AuthState lazily from one JSON string. Every update changes that one in-memory object
 * and then rewrites the whole string. All methods are synchronized on the same instance, so one
 * thread's getCurrent, update and replace cannot interleave with another thread's.
 */
package com.live.youtube.utils;

import android.content.Context;
import android.content.SharedPreferences;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.RegistrationResponse;
import net.openid.appauth.TokenResponse;

import org.json.JSONException;

import app.media.util.Logger;

/**
 * Keeps the AppAuth AuthState in SharedPreferences. The executor and the UI thread both use it,
 * so every method holds the lock.
 */
public class AuthStateStore {
    private static final String PREFS = "AuthState";
    private static final String KEY_STATE = "state";
    private static AuthStateStore instance;

    private final Context context;
    private final SharedPreferences prefs;
    private AuthState current;

    private AuthStateStore(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized AuthStateStore getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A different application context replaces the instance, and the state is then reloaded
        // from that context's preferences on first use.
        if (instance == null || instance.context != app) {
            instance = new AuthStateStore(app);
        }
        return instance;
    }

    public synchronized AuthState getCurrent() {
        if (current == null) {
            // This is set before parsing, so a missing or unreadable string leaves an empty
            // AuthState. That fallback is not saved until the next replace.
            current = new AuthState();
            String json = prefs.getString(KEY_STATE, null);
            if (json != null) {
                try {
                    current = AuthState.jsonDeserialize(json);
                } catch (JSONException e) {
                    Logger.warn("AuthStateStore", "stored state unreadable, starting afresh: " + e);
                }
            }
        }
        return current;
    }

    public synchronized AuthState replace(AuthState state) {
        // commit writes synchronously, so the stored string is updated before the in-memory
        // reference changes and before the state is returned.
        prefs.edit().putString(KEY_STATE, state.jsonSerializeString()).commit();
        current = state;
        return state;
    }

    public synchronized AuthState updateAfterAuthorization(AuthorizationResponse response, AuthorizationException ex) {
        AuthState state = getCurrent();
        // Any exception is passed to AuthState.update and the result is stored either way, unlike
        // with registration.
        state.update(response, ex);
        return replace(state);
    }

    public synchronized AuthState updateAfterTokenResponse(TokenResponse response, AuthorizationException ex) {
        AuthState state = getCurrent();
        state.update(response, ex);
        return replace(state);
    }

    public synchronized AuthState updateAfterRegistration(RegistrationResponse response, AuthorizationException ex) {
        AuthState state = getCurrent();
        // A registration error returns the current state without updating or saving it.
        if (ex != null) {
            return state;
        }
        state.update(response);
        return replace(state);
    }
}

package com.facebook.a;

import android.content.Context;

import com.facebook.B;

import java.util.HashMap;
import java.util.Set;

class g {
    private final HashMap<b_2, x> a = new HashMap<>();

    public g() {
    }

    /**
     * Returns the stored state or creates one. The put runs on every call, including for keys
     * already present.
     */
    private synchronized x b(b_2 accessTokenAppId) {
        x state;
        state = this.a.get(accessTokenAppId);
        if (state == null) {
            Context context = B.d();
            state = new x(com.facebook.internal.c_2.a(context), r.a(context));
        }
        this.a.put(accessTokenAppId, state);
        return state;
    }

    /**
     * Total of a() over every stored session, and 0 when the map is empty.
     */
    public synchronized int a() {
        int eventCount;
        eventCount = 0;
        for (x session : this.a.values()) {
            eventCount += session.a();
        }
        return eventCount;
    }

    /**
     * Unlike b, this never creates state and returns null for an unknown key.
     */
    public synchronized x a(b_2 accessTokenAppId) {
        return this.a.get(accessTokenAppId);
    }

    public synchronized void a(b_2 accessTokenAppId, f event) {
        b(accessTokenAppId).a(event);
    }

    public synchronized void a(w persistedEvents) {
        // A null argument is ignored.
        if (persistedEvents != null) {
            for (b_2 accessTokenAppId : persistedEvents.a()) {
                x session = b(accessTokenAppId);
                for (f event : persistedEvents.b(accessTokenAppId)) {
                    session.a(event);
                }
            }
        }
    }

    /**
     * Returns the map's live key view, not a copy.
     */
    public synchronized Set<b_2> b() {
        return this.a.keySet();
    }
}

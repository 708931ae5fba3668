// Stand-in for Google app indexing's AppIndex: accepts the start and end of an action from a client built with its API (nothing is sent).
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {
    public static final Api API = new Api("AppIndex.API");

    public static final AppIndexApi AppIndexApi = new AppIndexApi() {
        @Override
        public void start(GoogleApiClient client, Action action) {
            check(client);
        }

        @Override
        public void end(GoogleApiClient client, Action action) {
            check(client);
        }
    };

    private AppIndex() {
    }

    private static void check(GoogleApiClient client) {
        if (!client.hasApi(API)) {
            throw new IllegalStateException("GoogleApiClient is missing AppIndex.API");
        }
    }
}

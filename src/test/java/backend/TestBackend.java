package backend;

import java.io.IOException;
import java.net.URI;

/** The backend stand-in at the address the app's setting pano.serverUrl names (set by the pom): one per test run. */
public final class TestBackend {
    private static BackendServer server;

    private TestBackend() {
    }

    public static synchronized BackendServer get() throws IOException {
        if (server == null) {
            server = BackendServer.start(URI.create(System.getProperty("pano.serverUrl")).getPort());
        }
        return server;
    }
}

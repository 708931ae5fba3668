/*
 * Checks that the app's shared request queue sends a real HTTP request and delivers the answer. A
 * loopback server on a free port answers /hello with "hi", and the test polls while idling the
 * main looper, where the response listener is called.
 */
package com.drarilor.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.toolbox.StringRequest;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkSingletonTest {
    @Test
    public void sharedQueueRunsARequest() throws Exception {
        // Port 0 lets the system pick a free port, read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/hello", ex -> {
            byte[] body = "hi".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(body); }
        });
        server.start();
        try {
            NetworkSingleton net = NetworkSingleton.getInstance(RuntimeEnvironment.getApplication());
            assertNotNull(net.getImageLoader());
            AtomicReference<String> got = new AtomicReference<>();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/hello";
            net.addToRequestQueue(new StringRequest(url, got::set, e -> got.set("error " + e)));
            // Up to 500 rounds of 10 ms, about 5 s, with the network thread running in real time
            // while the main looper is idled each round.
            for (int i = 0; i < 500 && got.get() == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("hi", got.get());
        } finally {
            server.stop(0);
        }
    }
}

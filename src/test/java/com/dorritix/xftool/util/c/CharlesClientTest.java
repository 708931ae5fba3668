package com.dorritix.xftool.util.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import app.media.util.PrefsHelper;
import backend.BackendServer;
import backend.TestBackend;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CharlesClientTest {

    @Test
    public void silentLoginWithTheAppSerialThenProductStatusReachTheBackend() throws Exception {
        BackendServer server = TestBackend.get();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CharlesClient client = CharlesClient.getInstance();
        client.initAppSerial2(activity);
        String serial = (String) PrefsHelper.get(activity, "app_serial", "");

        client.requestLogin(activity);
        for (int i = 0; i < 100 && !CharlesClient.loggedIn; i++) {
            Thread.sleep(50);
        }
        assertTrue(CharlesClient.loggedIn);
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET /CHARLES/login") && r.contains(serial)));

        int before = server.productStatuses().size();
        client.saveProductStatus("Pano", 2, "SER1");
        for (int i = 0; i < 100 && server.productStatuses().size() == before; i++) {
            Thread.sleep(50);
        }
        Map<String, String> status = server.productStatuses().get(before);
        assertEquals("2", status.get("productId"));
        assertEquals(String.valueOf(CharlesClient.loginId), status.get("loginId"));
    }
}

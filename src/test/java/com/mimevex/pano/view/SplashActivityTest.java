/*
 * Robolectric tests of the launch screen: with permissions granted it lays out the media folders,
 * marks the app started, logs in silently and opens Options. A denied permission instead shows a
 * tip and opens the app's settings. Old media is moved into the origin folder without a photo
 * being lost. Each test builds its own SplashActivity and advances the main looper's clock so its
 * delayed steps run.
 */
package com.mimevex.pano.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import app.media.GlobalHelper;
import app.media.util.PrefsHelper;
import backend.BackendServer;
import backend.TestBackend;
import com.dorritix.xftool.util.c.CharlesClient;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Granted to the application before start, and passed as the request's permissions when the
     * test simulates a denial.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    @Test
    public void startLaysOutMediaFoldersAndOpensOptions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Two seconds of looper time let the delayed move to Options happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(OptionsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(GlobalHelper.getAppStarted());
        assertTrue(new File(GlobalHelper.transDir).isDirectory());
    }

    @Test
    public void startLogsInSilentlyWithTheAppSerial() throws Exception {
        BackendServer server = TestBackend.get();
        // Reset so a login left over from an earlier test cannot satisfy the wait below.
        CharlesClient.loggedIn = false;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The login runs off the main thread, so the test polls in real time: 100 tries at 50 ms
        // each, up to 5 s.
        for (int i = 0; i < 100 && !CharlesClient.loggedIn; i++) {
            Thread.sleep(50);
        }
        assertTrue(CharlesClient.loggedIn);
        // The serial is read back from the preferences, with "" as the default, and must appear in
        // the login request.
        String serial = (String) PrefsHelper.get(splash, "app_serial", "");
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET /CHARLES/login") && r.contains(serial)));
    }

    @Test
    public void deniedPermissionShowsTipAndAppSettingsInsteadOfGoingOn() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // No permission was granted here; the result reports the second permission as -1,
        // PackageManager.PERMISSION_DENIED, and the other two as granted.
        splash.onRequestPermissionsResult(127, PERMISSIONS, new int[] {0, -1, 0});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(splash.getString(com.mimevex.m.pano.R.string.all_permissions), ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
        // Every other started intent has no component, so no app screen such as Options was opened
        // after the denial.
        for (Intent started; (started = shadowOf(splash).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent());
        }
    }

    @Test
    public void startMovesOldMediaToOriginWithoutLosingAPhoto() throws Exception {
        String name = GlobalHelper.getAppName(RuntimeEnvironment.getApplication());
        File root = new File(Environment.getExternalStorageDirectory(), name);
        File media = new File(root, name + "_media");
        File origin = new File(root, "origin");
        media.mkdirs();
        origin.mkdirs();
        // Each file's content is its own name, so whatever lands in origin shows which photo it
        // came from; IMG_1.jpg and IMG_1.png share the base name IMG_1.
        List<String> photos = Arrays.asList("IMG_1.jpg", "IMG_1.png", "IMG_2.jpg");
        for (String photo : photos) {
            Files.write(new File(media, photo).toPath(), photo.getBytes("UTF-8"));
        }
        // IMG_2's target cannot be opened: it links into a folder that is missing
        Files.createSymbolicLink(new File(origin, "IMG_2.ljpg").toPath(), new File(root, "gone/IMG_2.ljpg").toPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // each photo is either still in the old folder or the one copied to IMG_1.ljpg
        HashSet<String> kept = new HashSet<>();
        photos.stream().filter(p -> new File(media, p).exists()).forEach(kept::add);
        kept.add(new String(Files.readAllBytes(new File(origin, "IMG_1.ljpg").toPath()), "UTF-8"));
        // The union of the photos left behind and the one copied must name all three, so no photo
        // was lost.
        assertEquals(new HashSet<>(photos), kept);
    }
}

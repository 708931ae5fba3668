package com.mimevex.pano.view;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dorritix.xftool.util.b.UpdateManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/** The app started through its splash, as a phone starts it, and looper/list steps shared by the Options tests. */
final class OptionsTestSupport {
	/** One external storage for the JVM: FileDataManager fixes its data.xml path when it loads. */
	private static File external;

	static void prepareApp() throws IOException {
		if (external == null) {
			external = Files.createTempDirectory("pano-ext").toFile();
		}
		ShadowEnvironment.setExternalStorageDirectory(external.toPath());
		// The last test's folders, media and data.xml go: the splash lays them out anew.
		try (Stream<Path> leftovers = Files.walk(external.toPath())) {
			leftovers.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(external.toPath())).forEach(p -> p.toFile().delete());
		}
		// A fresh update state per test (the singleton outlives tests in one sandbox).
		ReflectionHelpers.setStaticField(UpdateManager.class, "instance", null);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		idle(1000); // the splash opens Options and finishes
		shadowOf(splash.get()).getNextStartedActivity(); // taken: each test opens its own screens
		splash.pause().stop().destroy(); // as the system destroys a finished activity
	}

	static File file(String dir, String name, String text) throws IOException {
		File f = new File(dir, name);
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper until the condition holds (work from network threads lands there). */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			idle(20);
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("condition not reached");
	}

	/** Taps a row of a list by its flat position, as the list does on a tap. */
	static void tapRow(ListView list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		idle(50);
	}

	private OptionsTestSupport() {
	}
}

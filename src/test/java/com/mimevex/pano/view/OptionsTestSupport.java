package com.mimevex.pano.view;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dorritix.xftool.util.b.UpdateManager;
import com.dorritix.xftool.util.transtool.FileDataManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.media.GlobalHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the splash prepares before Options opens, and looper/list steps shared by the Options tests. */
final class OptionsTestSupport {
	/** One external storage for the JVM: FileDataManager fixes its data.xml path when it loads. */
	private static File external;

	static void prepareApp() throws IOException {
		if (external == null) {
			external = Files.createTempDirectory("pano-ext").toFile();
		}
		ShadowEnvironment.setExternalStorageDirectory(external.toPath());
		Application app = RuntimeEnvironment.getApplication();
		GlobalHelper.currentVideoPath = GlobalHelper.getAppName(app);
		GlobalHelper.initDirs2(GlobalHelper.currentVideoPath, app);
		for (String dir : new String[] {GlobalHelper.transDir, GlobalHelper.thumbDir, GlobalHelper.originDir, GlobalHelper.updateDir}) {
			File[] files = new File(dir).listFiles();
			for (File f : files) {
				f.delete();
			}
		}
		File data = new File(FileDataManager.dataFilePath);
		data.getParentFile().mkdirs();
		data.delete();
		FileDataManager.getInstance().ensureDataFile();
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
		}
		// A fresh update state per test (the singleton outlives tests in one sandbox).
		ReflectionHelpers.setStaticField(UpdateManager.class, "instance", null);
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

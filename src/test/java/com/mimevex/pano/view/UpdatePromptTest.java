/*
 * Robolectric tests of the update prompt against a private backend that offers a newer version.
 * setUp points the update check at that server and waits until an update is reported, before any
 * Options screen is built. Confirming downloads the APK and starts the installer. Cancelling sets
 * the skip flag, so the prompt stays away until the app-version row in settings asks again.
 */
package com.mimevex.pano.view;

import static com.mimevex.pano.view.OptionsTestSupport.idle;
import static com.mimevex.pano.view.OptionsTestSupport.tapRow;
import static com.mimevex.pano.view.OptionsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import backend.BackendServer;

import com.dorritix.xftool.util.b.UpdateManager;
import com.mimevex.m.pano.R;
import com.mimevex.m.pano.widgets.UpdateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.media.GlobalHelper;

import java.io.File;

/** The update check started by the splash, the prompt in Options, and the install or skip. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePromptTest {
	/**
	 * The position of the app-version row in the settings list, passed to tapRow.
	 */
	private static final int APP_VERSION_ROW = 8;

	private BackendServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the server take a free port; baseUrl() reports the one it got.
		server = BackendServer.start(0);
		server.setVersion(2, "1.1"); // the app is versionCode 1
		// The property is set before prepareApp and cleared in tearDown, so only this class's
		// tests use this server.
		System.setProperty("pano.otaUrl", server.baseUrl() + "/Lolly360-ota.xml");
		OptionsTestSupport.prepareApp();
		app = RuntimeEnvironment.getApplication();
		// Without this wait, Options could be built before the check finishes, and the prompt
		// would not appear.
		waitFor(() -> UpdateManager.getInstance().isUpdateAvailable());
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("pano.otaUrl");
	}

	private UpdateDialog openOptionsWithPrompt() {
		Robolectric.buildActivity(OptionsActivity.class).setup();
		// 600 ms lets Options show the prompt.
		idle(600);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof UpdateDialog && dialog.isShowing());
		return (UpdateDialog) dialog;
	}

	@Test
	public void confirmDownloadsTheApkAndOpensTheInstaller() throws Exception {
		UpdateDialog prompt = openOptionsWithPrompt();
		String log = ((TextView) prompt.findViewById(R.id.tv_splash_update_text)).getText().toString();
		assertTrue(log, log.startsWith("Version 1.1\nFixes and improvements"));

		prompt.findViewById(R.id.bt_splash_update_confirm).performClick();
		Intent[] install = new Intent[1];
		waitFor(() -> {
			// All started intents are drained, and the last ACTION_VIEW is kept, since other
			// activities may have been started first.
			for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
				if (Intent.ACTION_VIEW.equals(i.getAction())) install[0] = i;
			}
			return install[0] != null;
		});
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The installer gets a content URI whose authority is the app's package name.
		assertEquals("com.mimevex.pano", install[0].getData().getAuthority());
		File apk = new File(GlobalHelper.updateDir, "Lolly360-1.1.apk");
		assertTrue(apk.length() > 0);
		// The ".tmp" file must not remain next to the finished APK.
		assertFalse(new File(GlobalHelper.updateDir, "Lolly360-1.1.tmp").exists());
		assertFalse(prompt.isShowing());
	}

	@Test
	public void cancelSkipsTheUpdateUntilTheVersionRowAsksAgain() throws Exception {
		UpdateDialog prompt = openOptionsWithPrompt();
		prompt.findViewById(R.id.bt_splash_update_cancel).performClick();
		idle(200);
		assertFalse(prompt.isShowing());
		assertTrue(UpdateManager.getInstance().isSkipUpdate());
		for (String request : server.requests()) {
			// Cancel must not have started a download, so no request so far names an APK.
			assertFalse(request, request.contains(".apk"));
		}

		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		idle(600);
		// The latest dialog is still the dismissed prompt, so a new Options screen opened no new
		// prompt.
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no prompt once skipped

		options.findViewById(R.id.options_setting).performClick();
		// 1100 ms lets the settings fragment appear before its list is read.
		idle(1100);
		ExpandableListView settings = (ExpandableListView) options.settingFragment.rootView.findViewById(R.id.setting_listview);
		tapRow(settings, APP_VERSION_ROW);
		Dialog again = ShadowDialog.getLatestDialog();
		assertTrue(again instanceof UpdateDialog && again.isShowing());
		// The version row builds a new UpdateDialog, not the one already dismissed.
		assertNotSame(prompt, again);
	}
}

/*
 * Drives the sharing of one photo through XFSharePhotoActivity, up to each platform's hand-off,
 * against the shared test backend. setUp resets the uploader singleton and the app, then writes a
 * 400x200 JPEG and its FileDataManager record. It also marks three sharing packages as installed.
 * shareFromList selects the photo in the media list, picks a platform in the share dialog and
 * opens the share screen from the captured intent. Tests check a chooser intent, an uploaded link,
 * the clipboard, toasts, a copy in the camera folder, and the error paths when the token request
 * or the snapshot fails.
 */
package com.mimevex.pano.view;

import static com.mimevex.pano.view.OptionsTestSupport.idle;
import static com.mimevex.pano.view.OptionsTestSupport.tapRow;
import static com.mimevex.pano.view.OptionsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.dorritix.xftool.util.transtool.FileDataManager;
import com.dorritix.xftool.util.upload.ShareUploader;
import com.drarilor.dwpanolib.vrlib.filters.helper.MagicFilterType;
import com.mimevex.m.pano.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.media.GlobalHelper;
import backend.BackendServer;
import backend.TestBackend;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;

/** Sharing a photo from the media list: each platform's path up to its hand-off. */
@RunWith(RobolectricTestRunner.class)
public class SharePhotoTest {
	private static final String PHOTO = "20240305_090000.ljpg";
	/**
	 * Positions of the platforms in the share dialog's grid, passed straight to performItemClick.
	 */
	private static final int FACEBOOK = 0, WECHAT = 1, QQ = 3, LOCAL = 5;

	/**
	 * One backend for the whole JVM from TestBackend.get. Its request log keeps earlier tests'
	 * requests, hence the uploadsBefore baseline.
	 */
	private BackendServer server;
	private long uploadsBefore;
	/**
	 * Kept so that a share screen's result can be fed back to the options screen that started it.
	 */
	private OptionsActivity options;
	/**
	 * The for-result start captured in shareFromList; its intent opens the share screen and later
	 * pairs with the returned result.
	 */
	private ShadowActivity.IntentForResult started;

	@Before
	public void setUp() throws Exception {
		// the Qiniu stand-in stores uploads in a folder of this test's own
		System.setProperty("pano.uploadDir", Files.createTempDirectory("pano-uploads").toString());
		server = TestBackend.get();
		// Taken after the upload folder is set and before any share, so only this test's /PANO/
		// requests count.
		uploadsBefore = uploads();
		// The uploader is a singleton: a fresh one per test.
		ReflectionHelpers.setStaticField(ShareUploader.class, "instance", null);
		// Empties external storage and rebuilds the folders, so the photo is written only after
		// this call.
		OptionsTestSupport.prepareApp();
		Bitmap pano = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		pano.eraseColor(Color.rgb(30, 120, 200));
		try (FileOutputStream out = new FileOutputStream(new File(GlobalHelper.transDir, PHOTO))) {
			pano.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Gives the photo a record with beauty level 0 and no filter, so the share screen has one
		// to read.
		FileDataManager.getInstance().saveFileData(PHOTO, 0, MagicFilterType.NONE, 2);
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// Installing these packages makes the share dialog's platforms usable in this sandbox.
		for (String pkg : new String[] {"com.tencent.mm", "com.tencent.mobileqq", "com.facebook.katana"}) {
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			pm.installPackage(info);
		}
	}

	@After
	public void tearDown() {
		// Puts the token path back to answer code 0 after the failure tests force 1001 or 200,
		// because the server outlives the test.
		server.setAnswerCode("/PANO/getToken", 0);
	}

	/** Requests of the share upload that reached the backend. */
	private long uploads() {
		// Counts every logged request whose text holds /PANO/, the token request included. Only
		// the difference from uploadsBefore means anything.
		return server.requests().stream().filter(r -> r.contains("/PANO/")).count();
	}

	/** Selects the photo in the media list, shares it to the platform (dialog position) and opens the share screen. */
	private XFSharePhotoActivity shareFromList(int platform) {
		// A fresh options screen per call, so the media list shows the photo written in setUp.
		options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		idle(100);
		// Multiple-selection mode is switched on first, so the tap on row 1 selects the photo.
		options.mediaFragment.rootView.findViewById(R.id.iv_options_multiple).performClick();
		tapRow(options.mediaFragment.refreshableList.getRefreshableView(), 1);
		options.mediaFragment.rootView.findViewById(R.id.iv_top_media_selector_share).performClick();
		idle(50);
		GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.media_share_grid);
		// The grid click needs no view; the position alone picks the platform.
		grid.performItemClick(null, platform, 0);
		// The share screen is started for result; the started intent is kept in the field so its
		// result can be delivered back later.
		started = shadowOf(options).getNextStartedActivityForResult();
		return open(started.intent);
	}

	private static XFSharePhotoActivity open(Intent intent) {
		XFSharePhotoActivity share = Robolectric.buildActivity(XFSharePhotoActivity.class, intent).setup().get();
		// Lets the screen's posted setup work run before the test clicks anything.
		idle(100);
		return share;
	}

	/** 360 mode, then the share button: transcode, then the platform's step. */
	private static void share360(XFSharePhotoActivity share) {
		share.findViewById(R.id.btn_360).performClick();
		share.findViewById(R.id.iv_show_share).performClick();
	}

	private static String sha1(byte[] data) throws Exception {
		StringBuilder hex = new StringBuilder();
		// Each digest byte is masked to 0..255 and printed as two lowercase hex digits. A byte of
		// -1 gives ff, and the 20-byte digest gives 40 characters, the form checked in /PANO/file/
		// links.
		for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	private String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void ratioButtonStepsThePlanetShapeAnd360ButtonSwitchesMode() throws Exception {
		XFSharePhotoActivity share = shareFromList(WECHAT);
		Button ratio = (Button) share.findViewById(R.id.btn_ratio);
		View surface = share.findViewById(R.id.gl_view_bg);
		int width = surface.getLayoutParams().width;
		// The share screen opens in mode 214, the mode the planet button also sets below, with a
		// square surface.
		assertEquals(214, share.vrLibrary.getProjectionMode());
		assertEquals(width, surface.getLayoutParams().height);
		ratio.performClick();
		idle(50);
		assertEquals("4:3", ratio.getText().toString());
		// At 4:3 the height is three quarters of the width: for example, an 800-wide surface
		// becomes 600 tall.
		assertEquals(width * 3 / 4, surface.getLayoutParams().height);
		ratio.performClick();
		idle(50);
		assertEquals("16:9", ratio.getText().toString());
		share.findViewById(R.id.btn_360).performClick();
		// Switching to 360 mode changes the projection but keeps the 4:3 height set earlier.
		assertEquals(201, share.vrLibrary.getProjectionMode());
		assertEquals(width * 3 / 4, surface.getLayoutParams().height);
		share.findViewById(R.id.btn_planet).performClick();
		// The planet button brings back mode 214 and resets the label to 1:1.
		assertEquals(214, share.vrLibrary.getProjectionMode());
		assertEquals("1:1", ratio.getText().toString());
		// choosing a shape starts no transfer
		assertEquals(uploadsBefore, uploads());
	}

	@Test
	public void planetSnapshotGoesToThePlatformsApp() throws Exception {
		ComponentName facebook = new ComponentName("com.facebook.katana", "com.facebook.ShareActivity");
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(facebook);
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
		send.addDataType("image/*");
		pm.addIntentFilterForActivity(facebook, send);
		XFSharePhotoActivity share = shareFromList(FACEBOOK);
		// Without the 360 button the share takes the snapshot path: tmp.jpg is written into
		// tmpDir, then the screen finishes.
		share.findViewById(R.id.iv_show_share).performClick();
		waitFor(share::isFinishing);
		File snapshot = new File(GlobalHelper.tmpDir, "tmp.jpg");
		assertTrue(BitmapFactory.decodeFile(snapshot.getPath()) != null);

		// The share screen's result code and data are passed back to options by hand, and options
		// then starts the chooser.
		shadowOf(options).receiveResult(started.intent, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
		Intent chooser = shadowOf(options).getNextStartedActivity();
		// The chooser wraps the target in EXTRA_INTENT, which must name the registered component
		// and carry the snapshot's file Uri.
		Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(facebook, target.getComponent());
		assertEquals(Uri.fromFile(snapshot), target.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void photo360IsUploadedAndItsLinkGoesToWeChat() throws Exception {
		XFSharePhotoActivity share = shareFromList(WECHAT);
		share360(share);
		TextView status = (TextView) share.loadingDialog.findViewById(R.id.tv_text_1);
		// Waits for the complete status in the loading dialog, then for the share screen to
		// finish.
		waitFor(() -> string(R.string.share_status_complete).equals(status.getText().toString()));
		waitFor(share::isFinishing);

		// Both upload copies are named with a prefix, two digit groups and the .ljpg extension.
		assertTrue(share.pathShare.matches(".*/share_\\d+_\\d+\\.ljpg") && share.pathCrop.matches(".*/crop_\\d+_\\d+\\.ljpg"));
		assertTrue(share.linkShare.startsWith(server.baseUrl() + "/PANO/share/"));
		// The crop's link ends in the SHA-1 of the crop file's bytes, so the file is still read
		// here after the share.
		assertEquals(server.baseUrl() + "/PANO/file/" + sha1(Files.readAllBytes(new File(share.pathCrop).toPath())), share.linkCrop);
	}

	@Test
	public void photo360LinkGoesToQQAndTheLocalCopiesAreDropped() throws Exception {
		XFSharePhotoActivity share = shareFromList(QQ);
		share360(share);
		waitFor(share::isFinishing);
		// After the QQ hand-off, both the share copy and the crop copy are deleted.
		assertFalse(new File(share.pathShare).exists());
		assertFalse(new File(share.pathCrop).exists());
	}

	@Test
	public void photo360LinkGoesToTheClipboard() throws Exception {
		// Built by hand instead of through the media list. The platform extra is the share_link
		// string, next to the photo's name, full path and filter name.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), XFSharePhotoActivity.class)
				.putExtra("name", PHOTO).putExtra("platform", string(R.string.share_link))
				.putExtra("path", GlobalHelper.transDir + File.separator + PHOTO).putExtra("filter", "NONE");
		XFSharePhotoActivity share = open(intent);
		share360(share);
		ClipboardManager clipboard = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
		// The link reaches the clipboard only after the upload completes, so the looper is pumped
		// until a clip exists.
		waitFor(clipboard::hasPrimaryClip);
		String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
		assertTrue(link.startsWith(server.baseUrl() + "/PANO/share/"));
		assertEquals(string(R.string.share_link_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void photo360IsPostedToFacebookAsSphericalPhoto() throws Exception {
		XFSharePhotoActivity share = shareFromList(FACEBOOK);
		share360(share);
		waitFor(() -> string(R.string.sharephoto_facebook_success).equals(ShadowToast.getTextOfLatestToast()));
		// Success means the toast was shown and the loading dialog is either absent or closed.
		assertFalse(share.loadingDialog != null && share.loadingDialog.isShowing());
		// Facebook needs no upload to the backend
		assertEquals(uploadsBefore, uploads());
	}

	@Test
	public void savingToThePhoneCopiesThe360PhotoIntoTheCameraFolder() throws Exception {
		// The public DCIM/Camera folder under this test's external storage, which prepareApp
		// emptied, so exactly one file is expected.
		File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		XFSharePhotoActivity share = shareFromList(LOCAL);
		// The local share opens in mode 201, the mode btn_360 sets in the ratio test.
		assertEquals(201, share.vrLibrary.getProjectionMode());
		share.findViewById(R.id.bt_share_out).performClick();
		waitFor(() -> string(R.string.share_local_success).equals(ShadowToast.getTextOfLatestToast()));
		File[] saved = camera.listFiles();
		assertEquals(1, saved.length);
		Bitmap copy = BitmapFactory.decodeFile(saved[0].getPath());
		// The copy keeps the source's 400-pixel width, and the temporary share and crop copies are
		// removed.
		assertEquals(400, copy.getWidth());
		assertFalse(new File(share.pathShare).exists());
		assertFalse(new File(share.pathCrop).exists());
	}

	@Test
	public void refusedUploadShowsTheErrorAndClosesTheDialog() throws Exception {
		// A 1001 answer to the token request must end in the share error.
		tokenAnswerShowsTheErrorAndClosesTheDialog(1001);
	}

	/** The token request answers code, and the 360 share to WeChat fails with the share error. */
	private void tokenAnswerShowsTheErrorAndClosesTheDialog(int code) throws Exception {
		// Forced before the share screen opens, so the first token request gets it; tearDown
		// resets it.
		server.setAnswerCode("/PANO/getToken", code);
		XFSharePhotoActivity share = shareFromList(WECHAT);
		share360(share);
		waitFor(() -> string(R.string.share_error).equals(ShadowToast.getTextOfLatestToast()));
		// On failure the dialog field is cleared, not just hidden.
		assertTrue(share.loadingDialog == null);
	}

	@Test
	public void tokenAnswerWithoutDataShowsTheErrorAndClosesTheDialog() throws Exception {
		tokenAnswerShowsTheErrorAndClosesTheDialog(200); // a forced 200 answer carries no data
	}

	@Test
	public void planetSnapshotThatCannotBeWrittenShowsTheErrorAndClosesTheDialog() throws Exception {
		XFSharePhotoActivity share = shareFromList(WECHAT);
		// File.delete removes a directory only when it is empty, so the assertion also checks that
		// tmpDir was empty. With the folder gone, the snapshot cannot be written.
		assertTrue(new File(GlobalHelper.tmpDir).delete());
		share.findViewById(R.id.iv_show_share).performClick();
		waitFor(() -> string(R.string.share_error).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(share.loadingDialog == null);
		// On this failure the share screen stays open.
		assertFalse(share.isFinishing());
	}
}

/*
 * Robolectric tests of the video viewer and the demo player, run against one camera video that
 * setUp writes into the trans folder. The platform player and frame reader are told this file
 * lasts 65 s and yields a 320x160 frame. Each test opens the viewer through ViewerTestSupport,
 * drives it by clicks, back keys, popup rows and looper idling, then checks player state, the
 * saved FileExtInfo record, files on disk, dialogs or started intents. tearDown closes every
 * screen opened through the helper. A few tests instead build or end their own activity, or draw
 * frames by hand.
 */
package com.mimevex.pano.view;

import static com.mimevex.pano.view.OptionsTestSupport.idle;
import static com.mimevex.pano.view.OptionsTestSupport.waitFor;
import static com.mimevex.pano.view.ViewerTestSupport.drawFrame;
import static com.mimevex.pano.view.ViewerTestSupport.open;
import static com.mimevex.pano.view.ViewerTestSupport.plugin;
import static com.mimevex.pano.view.ViewerTestSupport.tapItem;
import static com.mimevex.pano.view.ViewerTestSupport.tapPanorama;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorritix.xftool.util.VideoPlayerActivity;
import com.dorritix.xftool.util.ad.AdLoadingDialog;
import com.dorritix.xftool.util.ad.AdManager;
import com.dorritix.xftool.util.transtool.FileDataManager;
import com.dorritix.xftool.util.transtool.FileExtInfo;
import com.drarilor.dwpanolib.vrlib.filters.helper.MagicFilterType;
import com.drarilor.dwpanolib.vrlib.filters.utils.MagicParams;
import com.mimevex.m.pano.R;
import com.mimevex.m.pano.widgets.SavingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import app.media.GlobalHelper;
import backend.BackendServer;
import backend.TestBackend;

import java.io.File;
import java.nio.file.Files;

/** The video viewer, opened from the media list on a camera video in the trans folder. */
@RunWith(RobolectricTestRunner.class)
public class ShowVideoTest {
	/**
	 * The file name both open() and the shadows are keyed on; BASE is the same name without
	 * ".mp4", which is the thumbnail's name.
	 */
	private static final String VIDEO = "20240305_100000.mp4";
	private static final String BASE = "20240305_100000";
	/**
	 * Written as the video's bytes, so tests that copy or share the file can compare the output
	 * byte for byte.
	 */
	private static final byte[] CONTENT = "a 360 video".getBytes();

	private File video;

	@After
	public void tearDown() {
		// Destroys every viewer opened through ViewerTestSupport.open, so no player or popup
		// carries into the next test.
		ViewerTestSupport.closeAll();
	}

	@Before
	public void setUp() throws Exception {
		OptionsTestSupport.prepareApp();
		// Clears the AdManager singleton so each test starts with a fresh instance and no ad state
		// from an earlier test.
		ReflectionHelpers.setStaticField(AdManager.class, "instance", null);
		video = new File(GlobalHelper.transDir, VIDEO);
		Files.write(video.toPath(), CONTENT);
		// A stale thumbnail whose content is known, so the save test can prove it was rewritten.
		Files.write(new File(GlobalHelper.thumbDir, BASE).toPath(), "old thumb".getBytes());
		// what the platform player and frame reader know of the file: 65 s, a 320x160 frame
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file:///" + video.getPath()), new ShadowMediaPlayer.MediaInfo(65000, 0));
		// Width, height and duration here match the MediaPlayer info above: 320, 160 and 65000 ms.
		ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "160");
		ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
		// The frame is registered at 32,500,000 µs, which is 32.5 s, the midpoint of the 65 s
		// video.
		ShadowMediaMetadataRetriever.addFrame(video.getPath(), 32500000L, Bitmap.createBitmap(320, 160, Bitmap.Config.ARGB_8888));
	}

	private static XFShowVideoActivity openVideo() {
		// The helper builds the path from GlobalHelper.transDir and the name, which is the same
		// file setUp wrote.
		return open(XFShowVideoActivity.class, VIDEO);
	}

	private static FileExtInfo record() {
		// Null once the record has been removed, as the delete test expects.
		return FileDataManager.getInstance().getFileExt(VIDEO);
	}

	private static void more(XFShowVideoActivity viewer, int row) {
		// A supplier is passed rather than the field's value, because the popup only exists after
		// the helper's click has opened it.
		ViewerTestSupport.more(viewer, () -> viewer.morePopupWindow, row);
	}

	private static String text(XFShowVideoActivity viewer, int id) {
		return ((TextView) viewer.findViewById(id)).getText().toString();
	}

	private static void back(XFShowVideoActivity viewer) {
		// Only key-up is sent, straight to onKeyUp; the 50 ms idle lets the dialog or finish it
		// triggers run.
		viewer.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(50);
	}

	@Test
	public void videoPlaysPausesAndSeeksWithTimeAndSeekBar() throws Exception {
		XFShowVideoActivity viewer = openVideo();
		assertTrue(viewer.player.getMediaPlayer().isPlaying());
		assertEquals(View.GONE, viewer.photoVideoLayout.getVisibility());
		// After 2000 ms of looper time the elapsed label should read 00:02; 65000 ms is 1 min 5 s,
		// hence "/01:05".
		idle(2000);
		waitFor(() -> "00:02".equals(text(viewer, R.id.tv_show_bottom)));
		assertEquals("/01:05", text(viewer, R.id.tv_show_bottom2));
		// The seek bar's range is the duration in milliseconds.
		assertEquals(65000, viewer.progressBar.getMax());

		// Pausing first keeps the label from running past 00:30 while the test waits for it.
		viewer.playPauseButton.performClick();
		assertFalse(viewer.player.getMediaPlayer().isPlaying());
		// Progress 30000 ms becomes "00:30" once the start/stop tracking pair makes the viewer
		// seek.
		viewer.progressBar.setProgress(30000);
		viewer.onStartTrackingTouch(viewer.progressBar);
		viewer.onStopTrackingTouch(viewer.progressBar);
		waitFor(() -> "00:30".equals(text(viewer, R.id.tv_show_bottom)));
		viewer.playPauseButton.performClick();
		assertTrue(viewer.player.getMediaPlayer().isPlaying());
	}

	@Test
	public void demoPlayerPlaysTheIntentsVideoWithSeekBarAndPlayPause() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
				.setData(Uri.parse("file:///" + video.getPath()));
		VideoPlayerActivity player = open(VideoPlayerActivity.class, intent);
		SeekBar seekBar = (SeekBar) player.findViewById(R.id.seekbar);
		idle(1000);
		// Once prepared the max becomes 65000, and one second of playback brings progress to at
		// least 1000.
		waitFor(() -> seekBar.getMax() == 65000 && seekBar.getProgress() >= 1000);
		assertEquals(View.GONE, player.findViewById(R.id.progress).getVisibility());
		player.findViewById(R.id.play_pause).performClick();
		// The real sleep and short idle let any update already underway settle before the paused
		// position is read.
		Thread.sleep(50);
		idle(100);
		int paused = seekBar.getProgress();
		idle(1000);
		Thread.sleep(50);
		idle(10);
		// A further second of looper and real time must leave progress unchanged while paused.
		assertEquals(paused, seekBar.getProgress());
		player.findViewById(R.id.play_pause).performClick();
		idle(1000);
		// After resuming, one more second must move progress more than 500 ms past the paused
		// value.
		waitFor(() -> seekBar.getProgress() > paused + 500);
	}

	@Test
	public void projectionInteractionAndGlassesModeSwitch() {
		XFShowVideoActivity viewer = openVideo();
		// Each click of the projection button moves to the next mode, and this array is the order
		// the viewer is expected to step through.
		for (int mode : new int[] {214, 201, 215}) {
			viewer.projectButton.performClick();
			idle(50);
			assertEquals(mode, viewer.vrLibrary.getProjectionMode());
		}
		viewer.findViewById(R.id.iv_show_video_bottom_interact).performClick();
		idle(50);
		assertEquals(1, viewer.vrLibrary.getInteractiveMode());
		// Row 0 of the more menu is the glasses toggle; it sets the display mode, forces landscape
		// and hides the top bar.
		more(viewer, 0);
		assertEquals(102, viewer.vrLibrary.getDisplayMode());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, viewer.getRequestedOrientation());
		assertEquals(View.GONE, viewer.topBar.getVisibility());
	}

	@Test
	public void moreButtonOpensAndClosesTheMenu() {
		XFShowVideoActivity viewer = openVideo();
		viewer.findViewById(R.id.iv_show_photo_video_more).performClick();
		idle(50);
		assertTrue(viewer.morePopupWindow.isShowing());
		// Opening the menu shows a popup window only, not a dialog.
		assertNull(ShadowDialog.getLatestDialog());
		viewer.findViewById(R.id.iv_show_photo_video_more).performClick();
		idle(50);
		// The second click both dismisses the popup and clears the field.
		assertNull(viewer.morePopupWindow);
	}

	@Test
	public void beautyAndFilterAreSavedWithANewThumbnail() throws Exception {
		XFShowVideoActivity viewer = openVideo();
		viewer.findViewById(R.id.iv_show_video_bottom_prettify).performClick();
		idle(50);
		// Position 1 in the beauty bar sets beauty level 1, and position 3 in the filter bar picks
		// ROMANCE.
		tapItem(viewer, R.id.li_main_beautify, 1);
		tapItem(viewer, R.id.li_main_filter, 3);
		assertEquals(1, MagicParams.beautyLevel);
		// One frame is drawn by hand before reading the plugin's filter field, since the GL thread
		// does not run under Robolectric.
		viewer.vrLibrary.getRenderer().onDrawFrame(null);
		assertEquals(MagicFilterType.ROMANCE, plugin(viewer.vrLibrary, "mFilterType"));
		// a tap on the panorama closes the panel; the next tap on its button opens it again
		tapPanorama(viewer);
		assertEquals(View.GONE, viewer.beautifyFilterLayout.getVisibility());
		// After the tap the interactive mode reads 2, where the interact button earlier gave 1.
		assertEquals(2, viewer.vrLibrary.getInteractiveMode());
		viewer.findViewById(R.id.iv_show_video_bottom_prettify).performClick();
		assertEquals(View.VISIBLE, viewer.beautifyFilterLayout.getVisibility());

		// Row 3 of the more menu saves; the viewer finishes with the result code the media list is
		// expected to receive.
		more(viewer, 3);
		waitFor(viewer::isFinishing);
		assertEquals(45057, shadowOf(viewer).getResultCode());
		assertEquals(1, record().getBeautyLevel());
		assertEquals("ROMANCE", record().getFilterStr());
		// the thumbnail is the video's frame again, no longer the old file
		File thumb = new File(GlobalHelper.thumbDir, BASE);
		assertFalse(new String(Files.readAllBytes(thumb.toPath())).equals("old thumb"));
		// The new thumbnail must decode as an image; setUp only registered the 320x160 frame.
		assertTrue(BitmapFactory.decodeFile(thumb.getPath()) != null);
		assertTrue(video.exists());
	}

	@Test
	public void leavingWithChangesAsksAndDiscardKeepsTheRecord() {
		XFShowVideoActivity viewer = openVideo();
		viewer.findViewById(R.id.iv_show_video_bottom_prettify).performClick();
		// Choosing filter position 1 marks the video as changed, so back must ask before leaving.
		tapItem(viewer, R.id.li_main_filter, 1);
		back(viewer);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof SavingDialog && dialog.isShowing());
		dialog.findViewById(R.id.bt_show_photo_saving_discard).performClick();
		// 600 ms lets the dialog's dismissal and the finish run.
		idle(600);
		assertFalse(dialog.isShowing());
		assertTrue(viewer.isFinishing());
		// Discard leaves the filter stored as "NONE", so the chosen filter was not saved.
		assertEquals("NONE", record().getFilterStr());
	}

	@Test
	public void unchangedVideoLeavesAtOnce() {
		XFShowVideoActivity viewer = openVideo();
		back(viewer);
		assertTrue(viewer.isFinishing());
		// With nothing changed, no SavingDialog is shown.
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(video.exists());
	}

	@Test
	public void copyToThePhoneWritesTheVideoIntoTheCameraFolder() throws Exception {
		XFShowVideoActivity viewer = openVideo();
		// Row 2 of the more menu copies the video to the phone, with an AdLoadingDialog shown
		// meanwhile.
		more(viewer, 2);
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AdLoadingDialog));
		waitFor(() -> viewer.getString(R.string.share_local_success).equals(ShadowToast.getTextOfLatestToast()));
		// The copy must be the only file in DCIM/Camera, end in ".mp4" and hold CONTENT.
		File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".mp4"));
		assertArrayEquals(CONTENT, Files.readAllBytes(saved[0].toPath()));
		assertTrue(video.exists());
		// The viewer stays open after a copy, and the source video is kept.
		assertFalse(viewer.isFinishing());
	}

	@Test
	public void shareToYouTubeTranscodesUnderTheAdDialogAndHandsTheFileOn() throws Exception {
		BackendServer server = TestBackend.get();
		// Only requests made after this count are searched, because the shared backend keeps
		// earlier tests' requests.
		int before = server.requests().size();
		PackageInfo youtube = new PackageInfo();
		youtube.packageName = "com.google.android.youtube";
		// The package is installed so the share grid has a target with that name; the grid item at
		// position 2 is the one tapped.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(youtube);
		XFShowVideoActivity viewer = openVideo();
		viewer.findViewById(R.id.iv_show_share).performClick();
		GridView grid = (GridView) viewer.shareDialog.findViewById(R.id.media_share_grid);
		grid.performItemClick(null, 2, 0);
		idle(50);
		assertTrue(viewer.transferDialog.isShowing());
		// The ad image request shows the transfer dialog has run its course while the file is
		// prepared.
		waitFor(() -> server.requests().subList(before, server.requests().size()).stream()
				.anyMatch(r -> r.startsWith("GET /STORM/adImage/")));
		assertEquals("100%", ((TextView) viewer.transferDialog.findViewById(R.id.tv_text_1)).getText().toString());
		assertEquals(100, ((ProgressBar) viewer.transferDialog.findViewById(R.id.pb_loading)).getProgress());
		// A one-slot array holds the intent, because the lambda cannot assign a local variable.
		Intent[] sent = new Intent[1];
		waitFor(() -> (sent[0] = shadowOf(viewer).getNextStartedActivity()) != null);
		assertEquals("com.google.android.youtube", sent[0].getComponent().getPackageName());
		Uri stream = sent[0].getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(stream.getPath().startsWith(GlobalHelper.tmpDir + "/share_"));
		// The handed-on file sits in tmpDir with a "share_" prefix and has the same bytes as the
		// source.
		assertArrayEquals(CONTENT, Files.readAllBytes(new File(stream.getPath()).toPath()));
		assertNull(viewer.transferDialog);
	}

	@Test
	public void deleteAfterConfirmRemovesVideoThumbAndRecord() throws Exception {
		// A record is saved first so the test can show that deleting removes it.
		FileDataManager.getInstance().saveFileData(VIDEO, 0, MagicFilterType.NONE, 2);
		XFShowVideoActivity viewer = openVideo();
		more(viewer, 4);
		// Row 4 opens a confirm dialog; only its confirm button deletes.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		waitFor(viewer::isFinishing);
		assertEquals(45057, shadowOf(viewer).getResultCode());
		assertFalse(video.exists());
		assertFalse(new File(GlobalHelper.thumbDir, BASE).exists());
		assertNull(record());
	}

	@Test
	public void leavingWhileTheVideoPreparesHoldsPlaybackUntilReturn() {
		// this time preparing takes 5 s, and the viewer is left before it ends
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file:///" + video.getPath()), new ShadowMediaPlayer.MediaInfo(65000, 5000));
		// A controller built here, not through open(), so the test can pause and resume it itself;
		// it is ended at the last line, because closeAll does not track it.
		ActivityController<XFShowVideoActivity> controller = Robolectric.buildActivity(XFShowVideoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), XFShowVideoActivity.class)
						.putExtra("name", VIDEO).putExtra("path", video.getPath())).setup();
		XFShowVideoActivity viewer = controller.get();
		// the player's prepared listener runs once per preparation
		int[] prepared = {0};
		// Replaces the viewer's own listener after setup, so it counts only preparations that
		// finish from now on.
		viewer.player.setOnPreparedListener(mp -> prepared[0]++);
		controller.pause();
		// The 5 s prepare delay passes while the viewer is paused: preparation completes once, but
		// playback does not start.
		idle(5000);
		assertEquals(1, prepared[0]);
		assertFalse(viewer.player.getMediaPlayer().isPlaying());
		controller.resume();
		// Resuming is what starts the prepared player.
		assertTrue(viewer.player.getMediaPlayer().isPlaying());
		controller.pause().stop().destroy();
	}

	@Test
	public void beautyOnAPlainVideoDrawsTheFiltersOutputNotTheExternalTexture() {
		XFShowVideoActivity viewer = openVideo();
		// The surface is created once here; the second draw reuses it and only draws.
		drawFrame(viewer.vrLibrary, true);
		Object program = plugin(viewer.vrLibrary, "mProgram");
		// Before any beauty effect, the fragment shader samples the external OES texture the video
		// decoder fills.
		assertTrue(ReflectionHelpers.<String>getField(program, "mFragmentShader").contains("samplerExternalOES"));
		viewer.findViewById(R.id.iv_show_video_bottom_prettify).performClick();
		idle(50);
		tapItem(viewer, R.id.li_main_beautify, 1);
		drawFrame(viewer.vrLibrary, false);
		// the beauty pass feeds the program a 2D texture now
		assertFalse(ReflectionHelpers.<String>getField(program, "mFragmentShader").contains("samplerExternalOES"));
	}
}

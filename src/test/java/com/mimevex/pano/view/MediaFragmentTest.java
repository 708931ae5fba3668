/*
 * Robolectric tests of the media list fragment inside OptionsActivity. Setup gives each of three
 * named files a media file in the trans folder, a thumbnail named by its base name, an origin copy
 * and a record in FileDataManager. Tests open the activity, reach into the fragment's fields, and
 * drive it with clicks, row taps and a pull-down drag. They check date grouping newest first,
 * reload, multiple selection and delete, the source panel, viewer intents and thumbnail creation
 * for a video that has none.
 */
package com.mimevex.pano.view;

import static com.mimevex.pano.view.OptionsTestSupport.file;
import static com.mimevex.pano.view.OptionsTestSupport.idle;
import static com.mimevex.pano.view.OptionsTestSupport.tapRow;
import static com.mimevex.pano.view.OptionsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dorritix.xftool.util.transtool.FileDataManager;
import com.drarilor.dwpanolib.vrlib.filters.helper.MagicFilterType;
import com.mimevex.m.pano.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import app.file.model.MediaFile;
import app.media.GlobalHelper;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MediaFragmentTest {
	/**
	 * Names start with a yyyyMMdd_HHmmss key; both 2024-01-01 files fall in one group and the
	 * 2024-03-05 photo in another.
	 */
	private static final String OLD_PHOTO = "20240101_100000.ljpg";
	private static final String OLD_VIDEO = "20240101_110000.lmp4";
	private static final String NEW_PHOTO = "20240305_090000.ljpg";

	@Before
	public void setUp() throws Exception {
		OptionsTestSupport.prepareApp();
		for (String name : new String[] {OLD_PHOTO, OLD_VIDEO, NEW_PHOTO}) {
			// Strips the extension, so "20240101_100000.ljpg" gives "20240101_100000", the name
			// used for the thumbnail.
			String base = GlobalHelper.stripExtension(name);
			file(GlobalHelper.transDir, name, "media");
			file(GlobalHelper.thumbDir, base, "thumb");
			// The origin copy always gets the .ljpg extension, even for the video.
			file(GlobalHelper.originDir, base + ".ljpg", "origin");
			// Each name gets a record, so the delete test can check that only the deleted name
			// leaves the data file.
			FileDataManager.getInstance().saveFileData(name, 0, MagicFilterType.NONE, 2);
		}
	}

	private OptionsActivity open() {
		OptionsActivity activity = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		// Gives posted loading work 100 ms of idle time before tests read the list.
		idle(100);
		return activity;
	}

	private static ExpandableListView list(OptionsActivity activity) {
		// The pull-to-refresh wrapper holds the actual ExpandableListView whose flat rows the
		// tests tap.
		return activity.mediaFragment.refreshableList.getRefreshableView();
	}

	private static void click(OptionsActivity activity, int id) {
		activity.mediaFragment.rootView.findViewById(id).performClick();
		// Every click is followed by idle time so posted UI changes are visible to the asserts.
		idle(50);
	}

	@Test
	public void listGroupsMediaByDateNewestFirst() {
		OptionsActivity activity = open();
		ExpandableListView list = list(activity);
		// flat rows: 2024-03-05, its photo, 2024-01-01, its two files
		assertEquals(5, list.getCount());
		TextView firstGroup = (TextView) list.getChildAt(0).findViewById(R.id.group_media_text);
		assertEquals("2024-03-05", firstGroup.getText().toString());
		// Flat row 2 is the second header because the first group is expanded with its single
		// photo at row 1.
		TextView secondGroup = (TextView) list.getChildAt(2).findViewById(R.id.group_media_text);
		assertEquals("2024-01-01", secondGroup.getText().toString());
		// the settings page is the pager's second page
		assertTrue(activity.settingFragment.isAdded());
	}

	@Test
	public void pullDownReloadsTheFolder() throws Exception {
		OptionsActivity activity = open();
		file(GlobalHelper.transDir, "20240410_080000.ljpg", "media");
		View pull = activity.mediaFragment.refreshableList;
		long t = SystemClock.uptimeMillis();
		// A press near the top, moves to 200 and then 400 px, then a release, makes a downward
		// drag of about 395 px, enough to start a reload.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 200, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 400, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, 400, 0));
		// Idles past the reload delay before checking the result.
		idle(1100);
		// The file added after opening makes a third group, and as the newest it comes first;
		// group keys are raw dates such as "20240410", not the formatted header.
		assertEquals(3, activity.mediaFragment.adapter.getGroupCount());
		assertEquals("20240410", activity.mediaFragment.adapter.getGroup(0));
		// The refreshing flag must be cleared once the reload ends.
		assertFalse(activity.mediaFragment.refreshing);
	}

	@Test
	public void deleteAfterConfirmRemovesTheFilesAndTheirRecord() throws Exception {
		OptionsActivity activity = open();
		click(activity, R.id.iv_options_multiple);
		tapRow(list(activity), 1); // the 2024-03-05 photo
		TextView count = (TextView) activity.mediaFragment.rootView.findViewById(R.id.tv_top_media_selector);
		// The selector title counts picked items.
		assertEquals("1 selected", count.getText().toString());

		click(activity, R.id.iv_top_media_selector_delete);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("Delete 1 selected file(s)?", ((TextView) confirm.findViewById(R.id.content)).getText().toString());
		confirm.findViewById(R.id.confirm).performClick();
		// Deletion runs with a delay, so the test idles 2100 ms before checking the disk.
		idle(2100);

		String base = GlobalHelper.stripExtension(NEW_PHOTO);
		assertFalse(new File(GlobalHelper.transDir, NEW_PHOTO).exists());
		assertFalse(new File(GlobalHelper.originDir, base + ".ljpg").exists());
		// The media file, its origin copy and its thumbnail are all removed.
		assertFalse(new File(GlobalHelper.thumbDir, base).exists());
		String data = new String(Files.readAllBytes(new File(FileDataManager.dataFilePath).toPath()), "UTF-8");
		// The deleted name's record is gone from the data file, while the other records stay.
		assertFalse(data.contains(NEW_PHOTO));
		assertTrue(data.contains(OLD_PHOTO));
		assertTrue(new File(GlobalHelper.transDir, OLD_PHOTO).exists());
		// The 2024-03-05 group held only that photo, so two groups become one.
		assertEquals(1, activity.mediaFragment.adapter.getGroupCount());
		// The share bar is hidden once the delete has finished.
		assertFalse(activity.mediaFragment.shareBarVisible);
	}

	@Test
	public void selectAllThenCancelKeepsFilesAndExitClearsSelection() {
		OptionsActivity activity = open();
		click(activity, R.id.iv_options_multiple);
		click(activity, R.id.iv_top_media_selector_selectall);
		// Select all picks every child across both groups: 3 files.
		assertEquals(3, activity.mediaFragment.adapter.getSelectedCount());

		click(activity, R.id.iv_top_media_selector_delete);
		// Cancelling the confirm dialog must close it and delete nothing.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		idle(100);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(new File(GlobalHelper.transDir, OLD_VIDEO).exists());

		click(activity, R.id.iv_top_media_selector_exit);
		assertEquals(0, activity.mediaFragment.adapter.getSelectedCount());
		// Leaving selection mode clears the picks and shows the normal top bar again.
		assertEquals(View.VISIBLE, activity.mediaFragment.rootView.findViewById(R.id.rela_top_media).getVisibility());
	}

	@Test
	public void selectAllAfterExitSelectsEveryItemAgain() {
		OptionsActivity activity = open();
		click(activity, R.id.iv_options_multiple);
		click(activity, R.id.iv_top_media_selector_selectall);
		click(activity, R.id.iv_top_media_selector_exit);
		click(activity, R.id.iv_options_multiple);
		click(activity, R.id.iv_top_media_selector_selectall);
		TextView count = (TextView) activity.mediaFragment.rootView.findViewById(R.id.tv_top_media_selector);
		// After leaving and re-entering selection mode, select all must still count all 3 files.
		assertEquals("3 selected", count.getText().toString());
	}

	@Test
	public void itemPickedBeforeSelectAllIsDroppedByOneTap() {
		OptionsActivity activity = open();
		click(activity, R.id.iv_options_multiple);
		tapRow(list(activity), 1); // the 2024-03-05 photo
		// After select all, the photo picked earlier is selected again along with the rest.
		click(activity, R.id.iv_top_media_selector_selectall);
		tapRow(list(activity), 1);
		// One tap on that row deselects it, leaving the 2 older files.
		assertEquals(2, activity.mediaFragment.adapter.getSelectedCount());
		for (MediaFile item : activity.mediaFragment.adapter.getSelectedItems()) {
			assertFalse(NEW_PHOTO.equals(item.getName()));
		}
	}

	@Test
	public void sourceTabInThePanelIsSelectedAndClosesIt() {
		OptionsActivity activity = open();
		View panel = activity.mediaFragment.rootView.findViewById(R.id.li_top_media);
		// Tapping the title opens the source panel; tapping its second tab then closes it.
		click(activity, R.id.tv_options_text);
		click(activity, R.id.li_topMedia_2);
		assertEquals(View.GONE, panel.getVisibility());
		TextView phone = (TextView) activity.mediaFragment.rootView.findViewById(R.id.tv_top_media_2);
		// The chosen tab's label takes the main color.
		assertEquals(activity.getResources().getColor(R.color.main_color), phone.getCurrentTextColor());
	}

	@Test
	public void titleOpensAndClosesTheSourcePanel() {
		OptionsActivity activity = open();
		View panel = activity.mediaFragment.rootView.findViewById(R.id.li_top_media);
		click(activity, R.id.tv_options_text);
		assertEquals(View.VISIBLE, panel.getVisibility());
		click(activity, R.id.tv_options_text);
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void tappingAnItemOpensItsViewer() {
		OptionsActivity activity = open();
		// Row 3 is the first child of the 2024-01-01 group, the 10:00 photo; row 4 is the 11:00
		// video.
		tapRow(list(activity), 3);
		Intent photo = shadowOf(activity).getNextStartedActivity();
		assertEquals(XFShowPhotoActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals(OLD_PHOTO, photo.getStringExtra("name"));
		// The viewer gets the file name and its full path in the trans folder.
		assertEquals(GlobalHelper.transDir + File.separator + OLD_PHOTO, photo.getStringExtra("path"));

		tapRow(list(activity), 4);
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals(XFShowVideoActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(OLD_VIDEO, video.getStringExtra("name"));
	}

	@Test
	public void videoWithoutThumbnailGetsOne() throws Exception {
		String name = "20240306_080000.lmp4"; // the newest, so its row is on screen
		String path = file(GlobalHelper.transDir, name, "video").getAbsolutePath();
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "160");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		// The shadow retriever reports a 320 x 160 clip of 2000 ms with a frame at 1000000
		// microseconds, 1 s in, so thumbnail creation has a frame to read.
		ShadowMediaMetadataRetriever.addFrame(path, 1000000L, Bitmap.createBitmap(320, 160, Bitmap.Config.ARGB_8888));
		open();
		File thumb = new File(GlobalHelper.thumbDir, GlobalHelper.stripExtension(name));
		// Passes once a non-empty thumbnail exists under the video's base name.
		waitFor(() -> thumb.length() > 0);
	}

	@Test
	public void nameWithoutKeyIsLeftOutOfTheListAndItsRefresh() throws Exception {
		file(GlobalHelper.transDir, "20240201.ljpg", "media"); // sorts between the keyed names
		OptionsActivity activity = open();
		// Still 2 groups, so the name without a time key is not listed on first load.
		assertEquals(2, activity.mediaFragment.adapter.getGroupCount());
		View pull = activity.mediaFragment.refreshableList;
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 400, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 400, 0));
		idle(1100);
		assertEquals(2, activity.mediaFragment.adapter.getGroupCount());
		// After a reload the two groups still hold the 3 keyed files and no more.
		assertEquals(3, activity.mediaFragment.adapter.getChildrenCount(0) + activity.mediaFragment.adapter.getChildrenCount(1));
	}

	@Test
	public void unreadableMediaFolderShowsAnEmptyList() throws Exception {
		File trans = new File(GlobalHelper.transDir);
		for (File f : trans.listFiles()) {
			f.delete();
		}
		trans.delete();
		// Replaces the trans folder with a plain file of the same name, so it can no longer be
		// listed as a folder.
		file(trans.getParent(), trans.getName(), "not a folder");
		OptionsActivity activity = open();
		// An unlistable media folder yields an empty list with no groups.
		assertEquals(0, activity.mediaFragment.adapter.getGroupCount());
	}
}

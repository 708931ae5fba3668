/*
 * Checks the photo viewer XFShowPhotoActivity, opened on a 400x200 JPEG in the trans folder with a
 * text placeholder as its thumbnail and an origin copy beside it. ViewerTestSupport opens the
 * viewer, taps bar items, picks rows of the more popup and draws frames of the VR library.
 * FileDataManager holds the photo's record of beauty level and filter, which saving writes and
 * deleting removes. Tests cover texture loading, the projection, interaction and display modes,
 * the panels and bars, saving or discarding edits, sharing, copying, deletion and an undecodable
 * file.
 */
package com.mimevex.pano.view;

import static com.mimevex.pano.view.OptionsTestSupport.file;
import static com.mimevex.pano.view.OptionsTestSupport.idle;
import static com.mimevex.pano.view.OptionsTestSupport.waitFor;
import static com.mimevex.pano.view.ViewerTestSupport.drawFrame;
import static com.mimevex.pano.view.ViewerTestSupport.open;
import static com.mimevex.pano.view.ViewerTestSupport.plugin;
import static com.mimevex.pano.view.ViewerTestSupport.tapItem;
import static com.mimevex.pano.view.ViewerTestSupport.tapPanorama;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import com.dorritix.xftool.util.transtool.FileDataManager;
import com.dorritix.xftool.util.transtool.FileExtInfo;
import com.drarilor.dwpanolib.vrlib.filters.helper.MagicFilterType;
import com.drarilor.dwpanolib.vrlib.filters.utils.MagicParams;
import com.drarilor.dwpanolib.vrlib.texture.MD360Texture;
import com.mimevex.m.pano.R;
import com.mimevex.m.pano.widgets.SavingDialog;
import com.mimevex.m.pano.widgets.ShareDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.media.GlobalHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** The photo viewer, opened from the media list on a photo in the trans folder. */
@RunWith(RobolectricTestRunner.class)
public class ShowPhotoTest {
	private static final String PHOTO = "20240305_090000.ljpg";
	/**
	 * The thumbnail is stored under this bare name, and the origin copy under the name with .ljpg.
	 */
	private static final String BASE = "20240305_090000";

	@After
	public void tearDown() {
		ViewerTestSupport.closeAll();
	}

	@Before
	public void setUp() throws Exception {
		// Runs first, since it empties external storage and lays out the folders that the writes
		// below use.
		OptionsTestSupport.prepareApp();
		Bitmap pano = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		pano.eraseColor(Color.rgb(30, 120, 200));
		try (FileOutputStream out = new FileOutputStream(new File(GlobalHelper.transDir, PHOTO))) {
			pano.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Plain text, so a thumbnail left untouched can be told apart from one rewritten on save.
		file(GlobalHelper.thumbDir, BASE, "old thumb");
		file(GlobalHelper.originDir, BASE + ".ljpg", "origin");
	}

	private static XFShowPhotoActivity openPhoto() {
		return open(XFShowPhotoActivity.class, PHOTO);
	}

	private static FileExtInfo record() {
		return FileDataManager.getInstance().getFileExt(PHOTO);
	}

	/**
	 * Chooses a row of the viewer's more popup; the popup is passed as a supplier of the morePopup
	 * field.
	 */
	private static void more(XFShowPhotoActivity viewer, int row) {
		ViewerTestSupport.more(viewer, () -> viewer.morePopup, row);
	}

	@Test
	public void photoIsLoadedAt3008x1504WithItsSavedBeautyAndFilter() throws Exception {
		// Saved before opening, so the viewer must take beauty 3 and SKETCH from the record.
		FileDataManager.getInstance().saveFileData(PHOTO, 3, MagicFilterType.SKETCH, 2);
		XFShowPhotoActivity viewer = openPhoto();
		// The first frame is drawn with true; frames with false are then drawn while the looper
		// runs, until the texture reports ready.
		drawFrame(viewer.vrLibrary, true);
		MD360Texture texture = (MD360Texture) plugin(viewer.vrLibrary, "mTexture");
		waitFor(() -> {
			drawFrame(viewer.vrLibrary, false);
			return texture.isReady();
		});
		RectF size = (RectF) plugin(viewer.vrLibrary, "mTextureSize");
		// The texture is 3008x1504 although the file itself is 400x200.
		assertEquals(3008f, size.width(), 0f);
		assertEquals(1504f, size.height(), 0f);
		assertEquals(MagicFilterType.SKETCH, plugin(viewer.vrLibrary, "mFilterType"));
		assertEquals(3, MagicParams.beautyLevel);
	}

	@Test
	public void projectionInteractionAndGlassesModeSwitch() {
		XFShowPhotoActivity viewer = openPhoto();
		// The viewer opens in mode 215; bar item 1 steps through 214 and 201 and back to 215.
		assertEquals(215, viewer.vrLibrary.getProjectionMode());
		for (int mode : new int[] {214, 201, 215}) {
			tapItem(viewer, R.id.li_show_photo_bottomBar, 1);
			assertEquals(mode, viewer.vrLibrary.getProjectionMode());
		}
		// More-popup row 1 switches the interaction mode between 1 and 2. Row 0 switches the
		// display mode, the orientation and the top bar together.
		more(viewer, 1);
		assertEquals(1, viewer.vrLibrary.getInteractiveMode());
		more(viewer, 1);
		assertEquals(2, viewer.vrLibrary.getInteractiveMode());

		more(viewer, 0);
		assertEquals(102, viewer.vrLibrary.getDisplayMode());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, viewer.getRequestedOrientation());
		assertEquals(View.GONE, viewer.topBar.getVisibility());
		more(viewer, 0);
		assertEquals(101, viewer.vrLibrary.getDisplayMode());
		assertEquals(View.VISIBLE, viewer.topBar.getVisibility());
	}

	@Test
	public void tapOnThePanoramaClosesTheOpenPanelAndTogglesTheBars() {
		XFShowPhotoActivity viewer = openPhoto();
		// Bar item 0 opens the beauty and filter panel.
		tapItem(viewer, R.id.li_show_photo_bottomBar, 0);
		assertEquals(View.VISIBLE, viewer.beautifyFilterLayout.getVisibility());
		// One tap hides the open panel and the top bar together; the second tap shows the top bar
		// again.
		tapPanorama(viewer);
		assertEquals(View.GONE, viewer.beautifyFilterLayout.getVisibility());
		assertEquals(View.GONE, viewer.topBar.getVisibility());
		// the panel is closed, so the next tap on its button opens it again
		tapPanorama(viewer);
		assertEquals(View.VISIBLE, viewer.topBar.getVisibility());
		tapItem(viewer, R.id.li_show_photo_bottomBar, 0);
		assertEquals(View.VISIBLE, viewer.beautifyFilterLayout.getVisibility());
	}

	@Test
	public void savedEditsGoToTheRecordAndTheThumbnail() throws Exception {
		XFShowPhotoActivity viewer = openPhoto();
		tapItem(viewer, R.id.li_show_photo_bottomBar, 0);
		// Beauty position 2 gives level 3 and filter position 1 gives BLACKWHITE, as the record
		// shows after saving.
		tapItem(viewer, R.id.li_main_beautify, 2);
		tapItem(viewer, R.id.li_main_filter, 1);
		assertEquals(3, MagicParams.beautyLevel);
		// More-popup row 3 saves. The viewer then finishes with result code 45057, the same code
		// it uses to start the share screen.
		more(viewer, 3);
		waitFor(viewer::isFinishing);
		assertEquals(45057, shadowOf(viewer).getResultCode());
		assertEquals(3, record().getBeautyLevel());
		assertEquals("BLACKWHITE", record().getFilterStr());
		// The text placeholder is replaced by a decodable 600x300 thumbnail, 2:1 like the photo.
		Bitmap thumb = BitmapFactory.decodeFile(new File(GlobalHelper.thumbDir, BASE).getPath());
		assertEquals(600, thumb.getWidth());
		assertEquals(300, thumb.getHeight());
	}

	@Test
	public void leavingWithChangesAsksAndDiscardKeepsTheRecord() {
		XFShowPhotoActivity viewer = openPhoto();
		tapItem(viewer, R.id.li_show_photo_bottomBar, 0);
		tapItem(viewer, R.id.li_main_filter, 2);
		// With an unsaved filter change, the back key shows the SavingDialog instead of leaving.
		viewer.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(50);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof SavingDialog && dialog.isShowing());
		dialog.findViewById(R.id.bt_show_photo_saving_discard).performClick();
		// Discard finishes the viewer after the looper runs and leaves the record's filter at
		// NONE.
		idle(600);
		assertTrue(viewer.isFinishing());
		assertFalse(dialog.isShowing());
		assertEquals("NONE", record().getFilterStr());
	}

	@Test
	public void saveInTheUnsavedChangesDialogSavesAndCloses() throws Exception {
		XFShowPhotoActivity viewer = openPhoto();
		tapItem(viewer, R.id.li_show_photo_bottomBar, 0);
		tapItem(viewer, R.id.li_main_filter, 3);
		// The return button raises the same dialog; Save writes ROMANCE, filter position 3, before
		// closing.
		viewer.findViewById(R.id.bt_show_return).performClick();
		idle(50);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_show_photo_saving_save).performClick();
		waitFor(viewer::isFinishing);
		assertEquals("ROMANCE", record().getFilterStr());
	}

	@Test
	public void unchangedPhotoLeavesAtOnce() {
		XFShowPhotoActivity viewer = openPhoto();
		// With no change, return finishes at once and no dialog is ever created.
		viewer.findViewById(R.id.bt_show_return).performClick();
		idle(50);
		assertTrue(viewer.isFinishing());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void shareDialogCancelsOrOpensTheShareScreen() {
		// Only the WECHAT position's package is installed in this test. Position 3 then answers
		// with a toast containing share_qq, and position 1 starts the share screen.
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
		XFShowPhotoActivity viewer = openPhoto();
		viewer.findViewById(R.id.iv_show_share).performClick();
		ShareDialog dialog = viewer.shareDialog;
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.share_cancel).performClick();
		// The dismissal is checked only after 500 ms of looper time.
		idle(500);
		assertFalse(dialog.isShowing());
		assertFalse(viewer.isFinishing());

		viewer.findViewById(R.id.iv_show_share).performClick();
		GridView grid = (GridView) viewer.shareDialog.findViewById(R.id.media_share_grid);
		grid.performItemClick(null, 3, 0);
		idle(50);
		assertTrue(ShadowToast.getTextOfLatestToast().contains(viewer.getString(R.string.share_qq)));

		viewer.findViewById(R.id.iv_show_share).performClick();
		grid = (GridView) viewer.shareDialog.findViewById(R.id.media_share_grid);
		grid.performItemClick(null, 1, 0);
		ShadowActivity.IntentForResult started = shadowOf(viewer).getNextStartedActivityForResult();
		assertEquals(XFSharePhotoActivity.class.getName(), started.intent.getComponent().getClassName());
		// The share screen is started for result 45057, with the platform's label and the full
		// path of the trans file.
		assertEquals(45057, started.requestCode);
		assertEquals(viewer.getString(R.string.share_wechat), started.intent.getStringExtra("platform"));
		assertEquals(GlobalHelper.transDir + File.separator + PHOTO, started.intent.getStringExtra("path"));
	}

	@Test
	public void copyToThePhoneOpensTheShareScreenInLocalMode() {
		XFShowPhotoActivity viewer = openPhoto();
		// More-popup row 2 starts the share screen with share_local as the platform and the bare
		// file name.
		more(viewer, 2);
		ShadowActivity.IntentForResult started = shadowOf(viewer).getNextStartedActivityForResult();
		assertEquals(XFSharePhotoActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(viewer.getString(R.string.share_local), started.intent.getStringExtra("platform"));
		assertEquals(PHOTO, started.intent.getStringExtra("name"));
	}

	@Test
	public void deleteAfterConfirmRemovesFileOriginThumbAndRecord() throws Exception {
		// The record exists before deletion so that its removal can be checked.
		FileDataManager.getInstance().saveFileData(PHOTO, 0, MagicFilterType.NONE, 2);
		XFShowPhotoActivity viewer = openPhoto();
		more(viewer, 4);
		Dialog confirm = ShadowDialog.getLatestDialog();
		// Cancel keeps the file. Confirm then removes the trans file, the origin copy, the
		// thumbnail and the record, and finishes with 45057.
		confirm.findViewById(R.id.cancel).performClick();
		assertTrue(new File(GlobalHelper.transDir, PHOTO).exists());
		more(viewer, 4);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		waitFor(viewer::isFinishing);
		assertEquals(45057, shadowOf(viewer).getResultCode());
		assertFalse(new File(GlobalHelper.transDir, PHOTO).exists());
		assertFalse(new File(GlobalHelper.originDir, BASE + ".ljpg").exists());
		assertFalse(new File(GlobalHelper.thumbDir, BASE).exists());
		assertNull(record());
	}

	@Test
	public void savingAPhotoThatCannotBeDecodedStillCloses() throws Exception {
		// The trans file is overwritten with text, so decoding it for the thumbnail yields null.
		file(GlobalHelper.transDir, PHOTO, "not a picture");
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a phone: such a file decodes to null
		XFShowPhotoActivity viewer = openPhoto();
		tapItem(viewer, R.id.li_show_photo_bottomBar, 0);
		tapItem(viewer, R.id.li_main_filter, 1);
		// Save still records BLACKWHITE and finishes with 45057, but the placeholder thumbnail
		// keeps its text.
		more(viewer, 3);
		waitFor(viewer::isFinishing);
		assertEquals(45057, shadowOf(viewer).getResultCode());
		assertEquals("BLACKWHITE", record().getFilterStr());
		assertEquals("old thumb", new String(Files.readAllBytes(new File(GlobalHelper.thumbDir, BASE).toPath())));
	}
}

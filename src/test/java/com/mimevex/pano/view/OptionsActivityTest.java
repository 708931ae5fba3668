/*
 * Drives the options screen under Robolectric from a fresh app start. Each test builds
 * OptionsActivity after OptionsTestSupport.prepareApp has run the splash. It then clicks a tab,
 * the back button or a settings row, and checks the page shown, the dialog or activity started, or
 * the static setting changed. Settings rows are reached only through openSettings, which opens the
 * settings page and waits until its rows exist. The resolution and recording-cap values live in
 * statics, so the @After method puts them back for later tests in the same JVM.
 */
package com.mimevex.pano.view;

import static com.mimevex.pano.view.OptionsTestSupport.idle;
import static com.mimevex.pano.view.OptionsTestSupport.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dorritix.xftool.util.AppConfig;
import com.dorritix.xftool.util.CameraServerHandler;
import com.dorritix.xftool.util.c.CharlesClient;
import com.mimevex.m.pano.R;
import com.mimevex.m.pano.widgets.LoadingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.ui.settings.PortraitSettingDialog;

@RunWith(RobolectricTestRunner.class)
public class OptionsActivityTest {
	// settings rows (flat positions, every group expanded) from res/raw/settings.xml
	private static final int RESOLUTION = 1, RECORD_15MIN = 2, GPS = 3, GUIDE = 9, BUY = 10;

	/**
	 * Built fresh in setUp; the tests read its settingFragment and mediaFragment fields directly.
	 */
	private OptionsActivity activity;

	@Before
	public void setUp() throws Exception {
		// Must run before the activity is built: it empties external storage and lets the splash
		// lay out the app's folders and data again.
		OptionsTestSupport.prepareApp();
		activity = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		idle(100);
	}

	@After
	public void restoreDefaults() {
		// CameraServerHandler's size and the AppConfig cap are process-wide. Without this reset,
		// the resolution test's 2560x1280 and the toggle test's cap-off would carry into later
		// tests. The reset puts back 1920x960 and the cap on.
		CameraServerHandler.defaultWidth = 1920;
		CameraServerHandler.defaultHeight = 960;
		AppConfig.getInstance().setRecord15Min(true);
	}

	private ViewPager pager() {
		return (ViewPager) activity.findViewById(R.id.options_viewpager);
	}

	private ExpandableListView openSettings() {
		activity.findViewById(R.id.options_setting).performClick();
		idle(1100); // the rows are read one second after the page is built
		// Rows are then taken with getChildAt(flat position). That index equals the row only while
		// the list sits at the top, as it does right after opening.
		return (ExpandableListView) activity.settingFragment.rootView.findViewById(R.id.setting_listview);
	}

	@Test
	public void tabButtonsSwitchPages() {
		// The media page is page 0 and the settings page is page 1; each tab click moves the pager
		// at once.
		assertEquals(0, pager().getCurrentItem());
		activity.findViewById(R.id.options_setting).performClick();
		assertEquals(1, pager().getCurrentItem());
		activity.findViewById(R.id.options_media).performClick();
		assertEquals(0, pager().getCurrentItem());
	}

	@Test
	public void backWithoutUsbDeviceShowsDisconnectTip() {
		// No USB device is registered in the shadow UsbManager, so back keeps the screen open and
		// puts the disconnect tip into the media page.
		activity.findViewById(R.id.options_back).performClick();
		idle(50);
		ViewGroup parent = (ViewGroup) activity.mediaFragment.rootView.findViewById(R.id.media_parent);
		TextView tip = (TextView) parent.findViewById(R.id.popupwindow_tips);
		assertNotNull(tip);
		assertEquals("The camera is not connected", tip.getText().toString());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void backWithUsbDeviceOpensCameraScreen() {
		// Shadow.newInstanceOf makes the device without running its constructor, so its name field
		// is set by reflection before the device is added with permission granted.
		UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
		ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/002");
		shadowOf((UsbManager) activity.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
		activity.findViewById(R.id.options_back).performClick();
		// The loading dialog shows at once. After 1600 ms the camera screen has been started,
		// options is finishing and the dialog is no longer showing.
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
		idle(1600);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void switchRowTurnsTheRecordingCapOff() {
		ExpandableListView list = openSettings();
		ToggleButton toggle = (ToggleButton) list.getChildAt(RECORD_15MIN).findViewById(R.id.setting_item_toggle);
		// The cap starts on, as restoreDefaults leaves it, and one click stores it off in
		// AppConfig.
		assertTrue(toggle.isChecked());
		toggle.performClick();
		assertFalse(AppConfig.getInstance().isRecord15Min());
	}

	@Test
	public void gpsSwitchShowsWhatItStoredAfterARefresh() {
		ExpandableListView list = openSettings();
		((ToggleButton) list.getChildAt(GPS).findViewById(R.id.setting_item_toggle)).performClick();
		((BaseExpandableListAdapter) list.getExpandableListAdapter()).notifyDataSetChanged();
		idle(100);
		assertTrue(((ToggleButton) list.getChildAt(GPS).findViewById(R.id.setting_item_toggle)).isChecked());
	}

	@Test
	public void resolutionRowAppliesTheChosenSize() {
		ExpandableListView list = openSettings();
		tapRow(list, RESOLUTION);
		PortraitSettingDialog dialog = (PortraitSettingDialog) ShadowDialog.getLatestDialog();
		ListView options = (ListView) dialog.findViewById(R.id.por_set_list);
		// The dialog offers two sizes; position 0 is the one asserted below.
		assertEquals(2, options.getCount());
		tapRow(options, 0); // 2560x1280
		// The statics change on the tap itself; the row's tip text follows only after the looper
		// runs.
		assertEquals(2560, CameraServerHandler.defaultWidth);
		assertEquals(1280, CameraServerHandler.defaultHeight);
		idle(100);
		TextView tips = (TextView) list.getChildAt(RESOLUTION).findViewById(R.id.setting_item_tips);
		assertEquals("2560x1280", tips.getText().toString());
	}

	@Test
	public void guideRowOpensTheSpecificationPage() {
		// The product id is a static that ends up in the guide page's query as pId, so 258 here
		// gives pId=258 in the expected address.
		CharlesClient.productId = 258; // as the camera reported it
		tapRow(openSettings(), GUIDE);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), intent.getComponent().getClassName());
		// The guide activity is built from the captured intent so that its WebView load can be
		// checked.
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
		WebView web = (WebView) guide.findViewById(R.id.webView);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals(CharlesClient.specificationUrl + "?pId=258&areaCode=US", url);
		// The guide's return button finishes it.
		guide.findViewById(R.id.bt_show_return).performClick();
		assertTrue(guide.isFinishing());
	}

	@Test
	public void buyRowOpensTheStore() {
		tapRow(openSettings(), BUY);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The buy row hands the store address to the system as an ACTION_VIEW intent.
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://www.store.example", intent.getDataString());
	}
}

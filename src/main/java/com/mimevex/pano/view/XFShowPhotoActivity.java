/*
 * Shows one stored panoramic photo, named by the "name" and "path" intent extras, in the VR
 * library's GL view. The user can switch display and interactive modes, pick a beauty level and
 * filter, share, delete and save edits. onCreate reads the file's record from FileDataManager, or
 * saves a default one with level 0 and filter "NONE", then builds the VR library and wires views
 * and listeners. Mode flags, edits and dialogs live in fields that the helper listener and handler
 * classes reach through this activity's package-level final methods. loadImage decodes the image
 * with Picasso into a texture callback. On back, the stored record is compared with the current
 * edits to choose between leaving and asking about unsaved changes.
 */
package com.mimevex.pano.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarilor.dwpanolib.vrlib.MDVRLibrary;
import com.drarilor.dwpanolib.vrlib.filters.helper.MagicFilterType;
import com.drarilor.dwpanolib.vrlib.model.MDPosition;
import com.drarilor.dwpanolib.vrlib.plugins.MDAbsPlugin;
import com.drarilor.dwpanolib.vrlib.texture.MD360BitmapTexture;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.tencent.tauth.Tencent;
import com.mimevex.m.pano.R;
import com.mimevex.m.pano.widgets.ConfirmDialog;
import com.mimevex.m.pano.widgets.LoadingDialog;
import com.mimevex.m.pano.widgets.MorePopupAdapter;
import com.mimevex.m.pano.widgets.SavingDialog;
import com.mimevex.m.pano.widgets.ShareDialog;
import com.mimevex.m.pano.widgets.XFHorizontalScrollViewForFilter;
import com.mimevex.m.pano.widgets.XFHorizontalScrollViewForShow;
import com.mimevex.m.pano.widgets.XFHorizontalScrollViewForText;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import app.media.GlobalHelper;
import app.media.util.Logger;
import app.media.util.PrefsHelper;
import com.dorritix.xftool.util.CameraServerHandler;
import com.dorritix.xftool.util.c.CharlesClient;
import com.dorritix.xftool.util.transtool.FileDataManager;
import com.dorritix.xftool.util.transtool.FileExtInfo;
import com.dorritix.xftool.util.transtool.MediaTransTool;
import com.dorritix.xftool.util.transtool.TransTask;
import com.dorritix.xftool.util.transtool.VideoTaskListener;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class XFShowPhotoActivity extends Activity {

	/**
	 * Both are read from intent extras in onCreate. fileName keys the FileDataManager record and
	 * names the thumbnail; filePath is the image source and the input to saveEdits.
	 */
	String fileName = null;
	String filePath = null;
	// projection mode of the VR library
	int projectionMode = 215;
	/**
	 * toggleInteractiveMode flips this between 2 and 1. Entering display mode 102 forces 3, and
	 * leaving it restores 2.
	 */
	int interactiveMode = 2; // default

	// display mode of the VR library
	private int displayMode = 101;

	/**
	 * These hold the current, possibly unsaved, edits. onCreate seeds them from the stored record,
	 * saveEdits writes them back, and onKeyUp compares them with that record.
	 */
	int beautyLevel = 0;
	MagicFilterType filterType = MagicFilterType.NONE;
	/**
	 * Holds the record read in onCreate, or the default record built there when none exists.
	 */
	FileExtInfo taskInfo = null;

	/**
	 * Flipped only by toggleVrFullscreen. While it is true, toggleInteractiveMode leaves
	 * interactiveMode and the library untouched.
	 */
	boolean vrMode = false;
	/**
	 * Set when entering VR: false if the requested orientation was already reverse landscape, true
	 * when landscape was requested or already in place.
	 */
	boolean landscapeFlag = true;
	boolean noRollInLandscape = false;
	boolean beautyPanelVisible = false;

	/**
	 * Follows the last portrait or landscape configuration change and is passed to the filter
	 * dialog so it lays out for that orientation.
	 */
	private boolean isLandscape = false;
	/**
	 * isInteractiveOn is true only while display mode 102 is active. isInteractMode is true when
	 * interactive mode is 1 or 3. Both are pushed into moreAdapter so the more menu shows the
	 * current state.
	 */
	private boolean isInteractiveOn = false;
	private boolean isInteractMode = false;
	private int defaultProjection = 215;

	private Handler uiHandler = new PhotoToastHandler(this);
	/*****************     LAYOUT     *****************/

	MDVRLibrary vrLibrary; // VR library used for picture display

	private Button returnButton; // return to previous page
	RelativeLayout topBar; // top bar for showPhotoActivity
	XFHorizontalScrollViewForShow bottomBar;

	/**
	 * Both refer to this activity, not the application context. appContext is assigned early in
	 * onCreate, before the pid lookups and dialogs use it.
	 */
	private Context thisActivity; // current activity
	private Context appContext;

	/**
	 * Inflated once, together with moreAdapter, and reused. morePopup is rebuilt around it after
	 * each dismissal.
	 */
	private View moreView;

	boolean noRollInReverseLandscape = false;

	/************* IMAGE LOADING ***********************/
	private Target loadTarget;
	
	/*****************LOADING DIALOG*****************/
	private LoadingDialog loadingDialog;
	/**
	 * Covers the background delete started by deletePhoto. Unlike loadingDialog, it is not cleared
	 * to null when dismissed, and showWaitingDialog replaces it with a new instance.
	 */
	private LoadingDialog waitingDialog;

	private ImageView shareButton;
	private ImageView morePhotoButton;
	private View.OnClickListener clickListener;
	private MorePopupAdapter moreAdapter;
	private MorePopupAdapter.OnMoreItemListener moreListener = new MorePopupListener(this);
	private SavingDialog filterDialog;

	PopupWindow morePopup;

	ShareDialog shareDialog;

	XFHorizontalScrollViewForFilter filterBar;


	XFHorizontalScrollViewForFilter.ItemHolder filterListener;

	XFHorizontalScrollViewForText beautifyBar;

	LinearLayout beautifyFilterLayout;

	TextView filterText;
	TextView beautifyText;

	XFHorizontalScrollViewForText.BeautifyTextItem beautifyListener;

	private List<MDAbsPlugin> plugins = new LinkedList<>();
	private MDPosition cameraPosition = MDPosition.newInstance().setY(-8).setYaw(-90);

	private MDPosition[] filterPositions = new MDPosition[]{
			MDPosition.newInstance().setZ(-8).setYaw(-45),
			MDPosition.newInstance().setZ(-18).setYaw(15).setAngleX(15),
			MDPosition.newInstance().setZ(-10).setYaw(-10).setAngleX(-15),
			MDPosition.newInstance().setZ(-10).setYaw(30).setAngleX(30),
			MDPosition.newInstance().setZ(-10).setYaw(-30).setAngleX(-30),
			MDPosition.newInstance().setZ(-5).setYaw(30).setAngleX(60),
			MDPosition.newInstance().setZ(-3).setYaw(15).setAngleX(-45),
			MDPosition.newInstance().setZ(-3).setYaw(15).setAngleX(-45).setAngleY(45),
			MDPosition.newInstance().setZ(-3).setYaw(0).setAngleX(90),
	};

	private ShareDialog.OnShareSelectListener shareDialogListener = new ShareItemListener(this);
	VideoTaskListener transListener = new TransferCallback(this);

	/**
	 * Sent to handler: toggleDisplayMode posts MSG_TOGGLE_VR, and onKeyUp posts MSG_LEAVE or
	 * MSG_UNSAVED_CHANGES.
	 */
	static final int MSG_TOGGLE_VR = 1;
	static final int MSG_DELETE = 2;
	static final int MSG_DELETED = 3;
	static final int MSG_TOAST = 4;
	static final int MSG_LEAVE = 5;
	static final int MSG_UNSAVED_CHANGES = 6;
	static final int MSG_SAVE_EDITS = 7;
	static final int MSG_DISCARD = 8;
	static final int MSG_SHOW_MORE = 9;
	static final int MSG_HIDE_MORE = 10;

	/**
	 * Receives the message codes above (MSG_TOGGLE_VR through MSG_HIDE_MORE).
	 */
	Handler handler = new ShowPhotoHandler(this);

	/**
	 * Enabled at the end of onCreate; disabled and cleared in onDestroy.
	 */
	private OrientationEventListener orientationListener;

	/**
     * load the picture into the texture
     */
    final void loadImage(Uri uri, MD360BitmapTexture.Callback callback) {
        // The target is kept in a field because Picasso holds a Target only weakly. A target held
        // only in a local variable could be collected before the load finishes.
        loadTarget = new PhotoTextureLoader(this, callback);

        RequestCreator requestCreator= Picasso.with(getApplicationContext()).load(uri);
        // resize with centerInside scales the image to fit inside a 3008 by 1504 box, keeping its
        // aspect ratio. For example, a 6016 by 3008 source arrives as 3008 by 1504.
        requestCreator.resize(3008, 1504);
        requestCreator.centerInside();
        // NO_CACHE skips the memory-cache lookup and NO_STORE keeps the decoded bitmap out of that
        // cache, so a repeat load decodes the file again.
        requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE, new MemoryPolicy[]{MemoryPolicy.NO_STORE});
        requestCreator.into(loadTarget);
    }

	/**
	 * share the file to the given platform
	 */
	private void shareToPlatform(String platform, String path, String intentType) {
		Logger.d("XFShowActivity", "shareShotCut2Platform platform=" + platform);

		// Qzone goes through the QQ share SDK with the local image path. Every other platform is
		// shared through Android ACTION_SEND intents.
		if (platform.equals(getResources().getString(R.string.share_qzone))) {
            Bundle params = new Bundle();
            params.putString("imageLocalUrl", path);
            params.putString("appName", GlobalHelper.appName);
            params.putInt("req_type", 5);
            params.putInt("cflag", 1);
            Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext()).shareToQQ(this, params, null);
        } else {
			// GlobalHelper maps the platform label to a package string. Installed activities whose
			// package name contains that string become explicit share targets.
			String packageName = GlobalHelper.getSharePackage(this, platform);
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType(intentType);

			List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(shareIntent,   0);
			// If no activity at all accepts ACTION_SEND for this MIME type, the method ends
			// without showing anything.
			if (!resInfo.isEmpty()) {
				List<Intent> targetShareIntents = new ArrayList<>();
				for (ResolveInfo resolveInfo : resInfo) {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType(intentType);
					ActivityInfo info = resolveInfo.activityInfo;
					// The match is a substring test, so each activity of any package that contains
					// packageName is kept.
					if (info.packageName.contains(packageName)) {
						Logger.d("XFShowActivity", "rptest haha :" + resolveInfo.activityInfo.packageName + " --- " + resolveInfo.activityInfo.name);
						// Each kept intent carries a file URI for path as EXTRA_STREAM and names
						// its exact component, so it opens that activity directly.
						intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
						intent.setClassName(info.packageName, info.name);
						targetShareIntents.add(intent);
					}
				}

				// no installed app matches the platform
				if (targetShareIntents.isEmpty()) {
					Toast.makeText(this, "Can't find share component to share", Toast.LENGTH_SHORT).show();
					return;
				}
				// The first match becomes the chooser's main intent, and the rest go in as
				// EXTRA_INITIAL_INTENTS. remove(0) keeps the first from being listed twice; with
				// one match, the chooser shows only that component.
				Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), getResources().getString(R.string.file_opt_share));
				if (chooserIntent == null) {
					return;
				}
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
				try {
					startActivity(chooserIntent);
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(this, "Can't find share component to share", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}


	/**
	 * show share dailog
	 */
	final void showShareDialog(boolean landscapeMode) {
		// A new dialog is built only when none is showing, so repeated taps do not stack dialogs.
		// Listeners are attached after show().
		if (shareDialog == null || !shareDialog.isShowing()) {
			shareDialog = new ShareDialog(this, R.style.share_dialog, landscapeMode);
			shareDialog.show();
			shareDialog.setOnShareListener(shareDialogListener);
			shareDialog.setCancelListener(new DialogCloseClickListener(this));
		}
	}

	/**
	 * change activity to interactive mode and back
	 */
	final void toggleInteractiveMode() {
		// Outside VR mode, 2 and 1 swap; any other value, such as 3, is passed to the library
		// unchanged. In VR mode only the menu's sensor flag is forced on and the library is not
		// called.
		if (!vrMode) {
			if (interactiveMode == 2) {
				interactiveMode = 1;
				isInteractMode = true;
			} else if (interactiveMode == 1) {
				interactiveMode = 2;
				isInteractMode = false;
			}
			if (moreAdapter != null) {
				moreAdapter.setSensorMode(isInteractMode);
			}
			/***************    invoke vrlibrary    ***************/
			vrLibrary.switchInteractiveMode(this, interactiveMode);
			bottomBar.setModeInteract(interactiveMode);
		} else {
			if (moreAdapter != null) {
				moreAdapter.setSensorMode(true);
			}
		}
	}

	/**
	 * change activity to VR or normal mode
	 */
	final void toggleDisplayMode() {
		dismissMorePopupWindow();
		// Switching to display mode 102 forces interactive mode 3. Switching back restores
		// interactive mode 2 and reapplies projectionMode. Both paths post MSG_TOGGLE_VR.
		if (displayMode == 101) {
			displayMode = 102;
			interactiveMode = 3;

			/***************      invoke vrlibrary      *****************/
			vrLibrary.switchDisplayMode(this, displayMode);
			vrLibrary.switchInteractiveMode(this, interactiveMode);
			handler.sendEmptyMessage(MSG_TOGGLE_VR);
			isInteractiveOn = true;
			isInteractMode = true;
		} else if (displayMode == 102) {
			displayMode = 101;
			interactiveMode = 2;

			/***************      invoke vrlibrary      *****************/
			vrLibrary.switchDisplayMode(this, displayMode);
			// On the way back, the projection mode is applied again as well, so the library shows
			// projectionMode (215 by default) before interactive mode returns to 2.
			vrLibrary.switchProjectionMode(this, projectionMode);
			vrLibrary.switchInteractiveMode(this, interactiveMode);
			handler.sendEmptyMessage(MSG_TOGGLE_VR);

			isInteractiveOn = false;
			isInteractMode = false;
		}
		// The adapter exists only after the more menu has been opened once. Until then,
		// showMorePopupWindow seeds it from these same flags.
		if(moreAdapter!=null){
			moreAdapter.setVrMode(isInteractiveOn);
			moreAdapter.setSensorMode(isInteractMode);
		}
	}

	/**
	 * Nulling the field makes showLoadingDialog build a fresh dialog next time.
	 */
	final void dismissLoadingDialog() {
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			loadingDialog = null;
		}
	}

	final void dismissWaitingDialog() {
		if (waitingDialog != null && waitingDialog.isShowing()) {
			waitingDialog.dismiss();
		}
	}

	/**
	 * Clearing morePopup makes showMorePopupWindow wrap the kept moreView in a new PopupWindow.
	 */
	final void dismissMorePopupWindow() {
		Logger.log("dismissMorePopupWindow");
		if (morePopup != null) {
			if (morePopup.isShowing()) {
				morePopup.dismiss();
			}
			morePopup = null;
		}
	}

	final void dismissFilterDialog() {
		if (filterDialog != null) {
			if (filterDialog.isShowing()) {
				filterDialog.dismiss();
			}
			filterDialog = null;
		}
	}

	final void dismissShareDialog() {
		if (shareDialog != null) {
			if (shareDialog.isShowing()) {
				shareDialog.dismiss();
			}
			shareDialog = null;
		}
	}

	/**
	 * Entering VR hides both bars and asks for fullscreen landscape. Leaving asks for sensor
	 * portrait and shows both bars again.
	 */
	final void toggleVrFullscreen() {
		// change the layout for VR mode
		vrMode = !vrMode;
		if (vrMode) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			Logger.log("Landscape --- head to changevrmode : " + getRequestedOrientation());
			// change to landscape layout
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
					landscapeFlag = false;
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					landscapeFlag = true;
				}
			} else {
				landscapeFlag = true;
			}
			topBar.setVisibility(View.GONE);
			bottomBar.setVisibility(View.GONE);
			// The hidden bottom bar is still given the current display and interactive modes.
			bottomBar.setDisplayAndInteractModes(displayMode, interactiveMode);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			// change to sensor portrait
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
			// All three modes are handed to the bottom bar before it becomes visible, so its
			// selection matches what toggleDisplayMode applied.
			bottomBar.setAllModes(projectionMode, displayMode, interactiveMode);
			topBar.setVisibility(View.VISIBLE);
			bottomBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * show the waiting dialog and delete the photo in background
	 */
	final void deletePhoto() {
		// The dialog is shown on the UI thread first. DeleteFilesTask then runs on a new thread,
		// off the main thread.
		showWaitingDialog();
		new Thread(new DeleteFilesTask(this)).start();
	}

	/**
	 * initial the view for control
	 *
	 */
	private void initViews() {
		thisActivity = this;

		returnButton = (Button) findViewById(R.id.bt_show_return);
		shareButton = (ImageView) findViewById(R.id.iv_show_share);
		morePhotoButton = (ImageView) findViewById(R.id.iv_show_photo_video_more);

		// clickListener must already exist here, which is why onCreate calls initClickListener
		// before initViews.
		returnButton.setOnClickListener(clickListener);
		shareButton.setOnClickListener(clickListener);
		morePhotoButton.setOnClickListener(clickListener);

		// bind the bottom bar selected listener
		bottomBar = (XFHorizontalScrollViewForShow) findViewById(R.id.hs_show_bottomBar);
		LinearLayout bottomBarContainer = (LinearLayout) findViewById(R.id.li_show_photo_bottomBar);
		// The bottom bar is given one fewer than modeIcons' length as its item count. The beautify
		// and filter bars below get their arrays' full lengths.
		bottomBar.setData(bottomBarContainer, GlobalHelper.modeIcons.length - 1, GlobalHelper.modeIcons,GlobalHelper.modeLabels);
		bottomBar.setOnItemClickListener(new ShowOptionSelectListener(this));

		topBar = (RelativeLayout) findViewById(R.id.re_show_topBar);

		beautifyFilterLayout = (LinearLayout) findViewById(R.id.li_main_beautify_filter);

		filterText = (TextView) findViewById(R.id.tv_main_filter);
		beautifyText = (TextView) findViewById(R.id.tv_main_beautify);

		beautifyBar = (XFHorizontalScrollViewForText) findViewById(R.id.hs_main_beautify);
		int beautifyLength = GlobalHelper.fairLabels.length;
		LinearLayout beautifyBarContainer = (LinearLayout) findViewById(R.id.li_main_beautify);
		beautifyBar.setData(beautifyBarContainer, beautifyLength, GlobalHelper.fairLabels);
		beautifyBar.setOnItemClickListener(new BeautifyTextSelectListener(this));

		filterBar = (XFHorizontalScrollViewForFilter) findViewById(R.id.hs_main_filter);
		int filterLength = GlobalHelper.demoIcons.length;
		LinearLayout filterBarContainer = (LinearLayout) findViewById(R.id.li_main_filter);
		filterBar.setData(filterBarContainer, filterLength, GlobalHelper.filterLabels, GlobalHelper.demoIcons);
		filterBar.setOnItemClickListener(new PhotoFilterClickListener(this));
	}

	/**
	 * store the beauty level and filter and redraw the thumbnail with them
	 */
	final void saveEdits() {
		showLoadingDialog();
		// Without a stored record, the pid falls back in the same order as in onCreate. Only that
		// pid is reused; the saved level and filter come from the current fields.
		FileExtInfo fileExt = FileDataManager.getInstance().getFileExt(fileName);
		if (null == fileExt) {
			int tmpId = CharlesClient.productId;
			if (tmpId == -1) {
				if (PrefsHelper.contains(appContext, "pid"))
					tmpId = (Integer) PrefsHelper.get(appContext, "pid", 2);
				else
					tmpId = 2;
			}
			fileExt = new FileExtInfo(fileName, 0, "NONE", tmpId);
		}
		FileDataManager.getInstance().saveFileData(fileName, beautyLevel, filterType, fileExt.getPid());
		// The task writes a new thumbnail to a path under thumbDir, named from the stripped file
		// name and rendered with the current filter and beauty level.
		TransTask transTask = new TransTask(this, fileName, filePath,
				"", GlobalHelper.thumbDir + File.separator + GlobalHelper.stripExtension(fileName), "", "", "");
		// The listener is set before transPicFile so the callback is registered before the
		// transfer starts.
		MediaTransTool.getInstance().setListener(transListener);
		MediaTransTool.getInstance().transPicFile(transTask,
				FileDataManager.getInstance().filterTypeToString(filterType), beautyLevel, false);
		// The old thumbnail is dropped from both Universal Image Loader caches under its file URI,
		// so later loads read the file instead of a cached copy.
		DiskCacheUtils.removeFromCache("file:///" + GlobalHelper.thumbDir + File.separator + GlobalHelper.stripExtension(fileName), ImageLoader.getInstance().getDiskCache());
		MemoryCacheUtils.removeFromCache("file:///" + GlobalHelper.thumbDir + File.separator + GlobalHelper.stripExtension(fileName), ImageLoader.getInstance().getMemoryCache());
	}

	/**
	 * initiate the click listener
	 * 主要定义了各个控件的点击事件
	 */
	private void initClickListener() {
		// bind the top bar and bottom bar click listener
		clickListener = new PhotoToolbarClickListener(this);
	}

	/**
	 * show pop-up confirm dialog
	 */
	final void showConfirmDialog() {
		// A new dialog is built on each call. Both listeners receive the dialog instance as well
		// as this activity.
		ConfirmDialog confirmpopup = new ConfirmDialog(this, R.style.confirm_dialog);
		confirmpopup.show();
		confirmpopup.setConfirmListener(new PopupConfirmClickListener(this, confirmpopup));
		confirmpopup.setCancelListener(new PopupDismissClickListener(this, confirmpopup));
	}

	/**
	 * show pop-up loading dialog
	 */
	private void showLoadingDialog() {
		// Reuses the existing dialog. The message is set after show().
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
			loadingDialog.setMessage(getResources().getString(R.string.share_status_loading));

		}
	}

	/**
	 * display pop-up waiting dialog
	 */
	private void showWaitingDialog() {
		// Creates a new dialog on each call, replacing whatever the field held.
		waitingDialog = new LoadingDialog(this);
		waitingDialog.show();
	}

	/**
	 * show pop-up window when "more" button clicked
	 */
	final void showMorePopupWindow() {
		Logger.d("XFShowActivity","showMorePopupWindow");
		// The view and adapter are built once and seeded with the current VR and sensor flags.
		// Later changes reach the adapter through the toggle methods.
		if(moreView == null ){
			moreView = getLayoutInflater().inflate(R.layout.more_popupwindow_list, null);
			moreAdapter = new MorePopupAdapter(appContext);
			moreAdapter.setListener(moreListener);
			moreAdapter.setVrMode(isInteractiveOn);
			moreAdapter.setSensorMode(isInteractMode);
			ListView list = (ListView) moreView.findViewById(R.id.lv_show_more);
			list.setAdapter(moreAdapter);
		}

		if (morePopup == null) {
			morePopup = new PopupWindow(moreView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			morePopup.setTouchable(true);
			// Outside touches are enabled, and a transparent background drawable is set, which
			// PopupWindow uses for outside-touch dismissal.
			morePopup.setOutsideTouchable(true);
			morePopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
		}
		// Full-width popup dropped directly below topBar, at offset 0,0.
		morePopup.showAsDropDown(topBar, 0, 0);
	}

	final void showFilterDialog() {
		if (filterDialog == null) {
			filterDialog = new SavingDialog(this);
		}
		// The orientation is applied before show(). Texts and listeners are set again each time
		// the dialog is shown.
		if (!filterDialog.isShowing()) {
			filterDialog.setLandscape(isLandscape);
			filterDialog.show();
			filterDialog.setTitle(appContext.getResources().getString(R.string.show_photo_video_saving_filter));
			filterDialog.setSaveText(appContext.getResources().getString(R.string.show_photo_video_saving_save));
			filterDialog.setDiscardText(appContext.getResources().getString(R.string.cancel));
			filterDialog.setSaveListener(new SaveClickListener(this));
			filterDialog.setDiscardListener(new PhotoDiscardClickListener(this));
		}
	}

	private final void initOrientationListener() {
        // This activity is passed twice: once as context and once as the activity the listener
        // acts on.
        orientationListener = new PhotoOrientationListener(this, this);
        orientationListener.enable();
	}

	/**
	 * create vrlibrary which enables multiply modes
	 */
	protected MDVRLibrary createVrLibrary() {
		// The display mode is the literal 101 rather than the displayMode field; both are 101 at
		// creation. build binds to gl_view, so setContentView must have run first.
		return MDVRLibrary.with(this) // Builder模式
                .displayMode(101)
				.lensInfo(CameraServerHandler.defaultLensInfo)
				.interactiveMode(interactiveMode)
				.asBitmap(new PhotoBitmapProvider(this))
				.pinchEnabled(true)
				.stitchEnabled(false)
				.projectionMode(projectionMode)
				.build(R.id.gl_view);
	}

    /**
     * get the uri for image loading
     */
	protected Uri initImageUri() {
		// Returns null only when there is no intent. Otherwise it puts the stripped name on the
		// return button and builds a file URI from filePath, so it needs returnButton from
		// initViews.
		Intent intent = getIntent();
		if (intent == null) {
			return null;
		}
		returnButton.setText(GlobalHelper.stripExtension(fileName));
		return Uri.parse("file:///" + filePath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// share shutcut return for play video
		if (requestCode == 45057 && data != null) {
			String platform = data.getStringExtra("platform");
			String path = data.getStringExtra("pathShare");
			String intentType = path.toLowerCase().contains("mp4") ? "video/*" : "image/*";
			Logger.d("XFShowActivity", "share shutcut end ---- platform:" + platform + " path:" + path);
			shareToPlatform(platform, path, intentType);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The VR library is told about the rotation first. Orientations other than landscape and
		// portrait leave isLandscape unchanged.
		vrLibrary.onOrientationChanged(this);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isLandscape = true;
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			isLandscape = false;
		}
		if (filterDialog != null && filterDialog.isShowing()) {
			filterDialog.setLandscape(isLandscape);
		}
		// A showing more menu is dismissed and reopened against topBar in the new configuration.
		if (morePopup != null && morePopup.isShowing()) {
			morePopup.dismiss();
			morePopup = null;
			showMorePopupWindow();
		}
		// An open beautify or filter panel is closed, and -1 clears the bottom bar's selection.
		if (beautifyFilterLayout.getVisibility() != View.GONE) {
			beautifyFilterLayout.setVisibility(View.GONE);
			bottomBar.setSelect(-1);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// remove the no-limits layout flag
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		// sensor portrait default
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		// load the corresponding layout
		setContentView(R.layout.activity_xfshow_photo);
		// Set before the PrefsHelper lookups below, which read the "pid" preference through it.
		appContext = this;

		Intent intent = getIntent();
		if (intent != null) {
			fileName = intent.getStringExtra("name");
			filePath = intent.getStringExtra("path");
		}

		taskInfo = FileDataManager.getInstance().getFileExt(fileName);
		if (taskInfo != null) {
			// Restores the saved edits, so the back-key comparison starts out equal.
			beautyLevel = taskInfo.getBeautyLevel();
			filterType = FileDataManager.getInstance().stringToFilterType(taskInfo.getFilterStr());
			Logger.d("XFShowActivity", "fileExt --- " + taskInfo);
		} else {
			Logger.i("XFShowActivity", "fileExt == null");
			// The product id falls back in order: CharlesClient.productId, unless it is -1; then
			// the stored "pid" preference; then 2.
			int pid = CharlesClient.productId;
			if (pid == -1) {
				if (PrefsHelper.contains(appContext, "pid")) {
					pid = (Integer) PrefsHelper.get(appContext, "pid", 2);
				} else {
					pid = 2;
				}
			}

			// The default record is saved at once, so onKeyUp and saveEdits find a record for this
			// file.
			taskInfo = new FileExtInfo(fileName, 0, "NONE", pid);
			FileDataManager.getInstance().saveFileData(fileName, 0,
					FileDataManager.getInstance().stringToFilterType("NONE"), pid);
		}
		vrLibrary = createVrLibrary();
		// After building, projectionMode is applied again and the camera pitch is set to 90.
		vrLibrary.switchProjectionMode(this,projectionMode);
		vrLibrary.updateCamera().setPitch(90);
		vrLibrary.setTouchPickListener(new PhotoHotspotListener(this));

		// The click listener must exist before initViews binds it. The orientation listener is
		// started last, once the views it may touch exist.
		initClickListener();
		initViews();

		// Registered in the shared activities list; onDestroy removes it again.
		GlobalHelper.activities.add(this);
		initOrientationListener();
	}

	@Override
	protected void onDestroy() {
		Logger.i("XFShowActivity", "onDestroy");
		super.onDestroy();
		// Releases the library, leaves the shared list and stops orientation events. The popup is
		// dismissed so it is not left attached to the finished window.
		vrLibrary.onDestroy();
		GlobalHelper.activities.remove(this);
		orientationListener.disable();
		orientationListener = null;
		dismissMorePopupWindow();
	}


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key is always consumed. If the stored beauty level and filter string still
		// equal the current beautyLevel and filterType, MSG_LEAVE is sent; otherwise, including when
		// no record exists, MSG_UNSAVED_CHANGES is sent.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FileExtInfo fileExt = FileDataManager.getInstance().getFileExt(fileName);
			// For example, a record with level 2 while beautyLevel is now 3 sends
			// MSG_UNSAVED_CHANGES.
			if (fileExt != null && fileExt.getBeautyLevel() == beautyLevel &&
					(fileExt.getFilterStr().equals(FileDataManager.getInstance().filterTypeToString(filterType)))) {
				handler.sendEmptyMessage(MSG_LEAVE);
			} else {
				handler.sendEmptyMessage(MSG_UNSAVED_CHANGES);
			}
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
		Logger.i("XFShowActivity", "onPause");
		super.onPause();
		// Forwards pause to the VR library; onResume forwards the matching resume.
		vrLibrary.onPause(this);
	}

	@Override
	protected void onResume() {
		Logger.i("XFShowActivity", "onResume");
		super.onResume();
		vrLibrary.onResume(this);
	}

	@Override
	public void onStart() {
		// onStart and onStop only log and defer to the base class.
		Logger.i("XFShowActivity", "onStart");
		super.onStart();
	}

	@Override
	public void onStop() {
		Logger.i("XFShowActivity", "onStop");
		super.onStop();
	}
}

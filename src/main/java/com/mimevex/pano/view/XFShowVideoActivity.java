/*
 * Plays a local video file through a VR rendering library and a separate video player, and lets
 * the user switch projection, display and interaction modes, apply a beauty level and filter,
 * share, transcode, delete and save edits. onCreate reads the video name and path from the intent
 * and loads or creates the stored edit record for that file. It then builds the listeners, the
 * views and the player, in that order. User actions and background callbacks are mostly turned
 * into message codes on mainHandler, and small listener classes call back into the package-private
 * methods here. The current beauty level and filter are kept in fields and compared with the
 * stored record when the back key is released.
 */
package com.mimevex.pano.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drarilor.dwpanolib.vrlib.MDVRLibrary;
import com.drarilor.dwpanolib.vrlib.filters.helper.MagicFilterType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.dorritix.xftool.util.CameraServerHandler;
import com.dorritix.xftool.util.VideoPlayer;
import com.dorritix.xftool.util.ad.AdLoadingDialog;
import com.dorritix.xftool.util.ad.AdManager;
import com.dorritix.xftool.util.c.CharlesClient;
import com.dorritix.xftool.util.transtool.FileDataManager;
import com.dorritix.xftool.util.transtool.FileExtInfo;
import com.dorritix.xftool.util.transtool.MediaTransTool;
import com.dorritix.xftool.util.transtool.TransTask;
import com.dorritix.xftool.util.transtool.VideoTaskListener;
import com.mimevex.m.pano.R;
import com.mimevex.m.pano.widgets.ConfirmDialog;
import com.mimevex.m.pano.widgets.LoadingDialog;
import com.mimevex.m.pano.widgets.MorePopupAdapter;
import com.mimevex.m.pano.widgets.SavingDialog;
import com.mimevex.m.pano.widgets.ShareDialog;
import com.mimevex.m.pano.widgets.XFHorizontalScrollViewForFilter;
import com.mimevex.m.pano.widgets.XFHorizontalScrollViewForText;

import app.media.GlobalHelper;
import app.media.util.Logger;
import app.media.util.PrefsHelper;

import java.io.File;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class XFShowVideoActivity extends Activity implements SeekBar.OnSeekBarChangeListener{

	SeekBar progressBar;
	TextView bottomTimeText, bottomTimeText2;

	LinearLayout bottomBar;
	private Button returnButton;
	private ImageView editButton,shareButton, moreButton, prettifyButton, interactButton;
	ImageView projectButton;

	RelativeLayout topBar, photoVideoLayout;

	LinearLayout beautifyFilterLayout;
	TextView filterTextView, beautifyTextView;
	XFHorizontalScrollViewForText beautifyScrollView;
	XFHorizontalScrollViewForFilter filterScrollView;

	private LoadingDialog progressDialog, waitingDialog;

	ImageView playPauseButton;

	ImageView loadingImage;
	Animation loadingAnimation;

	MDVRLibrary vrLibrary;
	ShareDialog shareDialog;
	AdLoadingDialog transferDialog;
	private SavingDialog savingDialog;
	private MorePopupAdapter moreMenuAdapter;
	PopupWindow morePopupWindow;
	private View moreView;
	TimerTask timerTask;

	/**
	 * Set while the user drags the seek bar and cleared once the seek has been issued in
	 * onStopTrackingTouch.
	 */
	boolean userSeeking =false;
	/**
	 * Created with the activity and cancelled in onDestroy, which also nulls it, because a
	 * cancelled Timer cannot schedule again.
	 */
	Timer timer = new Timer();

	VideoPlayer player = new VideoPlayer();

	private boolean landscape = false;

	private boolean displayModeFlag = false;
	private boolean interactiveFlag = false;

	Handler progressHandler = new ShowVideoProgressHandler(this);
	private boolean hasPendingStart = false;

	// Handler message codes
	static final int MSG_VIEWS_READY = 1;
	static final int MSG_PLAYER_PREPARED = 2;
	static final int MSG_TOGGLE_PROJECTION = 3;
	static final int MSG_TOGGLE_INTERACTIVE = 4;
	static final int MSG_TOGGLE_FULLSCREEN = 5;
	static final int MSG_DELETED = 6;
	static final int MSG_DELETE = 7;
	static final int MSG_TOAST = 8;
	static final int MSG_LEAVE = 9;
	static final int MSG_STATUS_TEXT = 10;
	static final int MSG_SHARE_READY = 11;
	static final int MSG_SAVE_RESULT = 12;
	static final int MSG_UNSAVED_CHANGES = 255;
	static final int MSG_SAVE_EDITS = 238;
	static final int MSG_DISCARD = 221;
	static final int MSG_SHOW_MORE = 204;
	static final int MSG_HIDE_MORE = 187;
	static final int MSG_UPDATE_PROJECTION_ICON = 170;
	/**
	 * MSG_SHARE_VIDEO uses 0, the default what value, so an obtained message whose code is never
	 * set would be handled as this one.
	 */
	static final int MSG_SHARE_VIDEO = 0;
	static final int MSG_START_LOADING = 13;

	XFHorizontalScrollViewForText.BeautifyTextItem beautifyItemListener;
	XFHorizontalScrollViewForFilter.ItemHolder filterItemListener;

	Context activityContext;
	String videoName, videoPath;
	boolean barsHidden= false;
	boolean beautifyVisible = false;

	int beautyLevel = 0;
	MagicFilterType filterType = MagicFilterType.NONE;
	private FileExtInfo fileInfo = null;

	/**
	 * Cycled 215 to 214 to 201 and back to 215 by toggleProjectionMode. It is also read by
	 * createVrLibrary and re-applied when leaving display mode 102.
	 */
	int projectionMode = 215;
	/**
	 * Only 1 and 2 are used. toggleInteractiveMode swaps them, and toggleDisplayMode forces 1 on
	 * entering display mode 102 and 2 on leaving it.
	 */
	int interactiveMode = 2;
	/**
	 * Must match the 101 passed to the builder in createVrLibrary, since toggleDisplayMode decides
	 * the next mode from this field.
	 */
	private int displayMode = 101;

	boolean fullscreenFlag = false;
	/**
	 * Records whether fullscreen ended up in normal landscape (true) or kept a reverse-landscape
	 * request (false).
	 */
	boolean landscapeOrientation = true;

	private ShareDialog.OnShareSelectListener shareDialogListener = new ShareNameListener(this);

	/**
	 * Temporary output path of the last share transcode, rebuilt on every shareVideo call.
	 */
	String shareLocalPath = "";
	String shareStatusText = "";

	VideoTaskListener transferListener = new ShowVideoShareListener(this);

	private MorePopupAdapter.OnMoreItemListener moreMenuListener = new ShowVideoControlListener(this);

	private View.OnClickListener topClickListener;
	private View.OnClickListener bottomClickListener;

	private OrientationEventListener orientationListener;

	Handler mainHandler = new ShowVideoHandler(this);
	private boolean pendingOrientationSwitch;
	private Context hostContext;

	final void sendStartLoading(){ mainHandler.sendEmptyMessage(MSG_START_LOADING); }

	private final void enableOrientationListener() {
		orientationListener = new ShowVideoOrientationListener(this, this);
		orientationListener.enable();
	}

	/**
	 * Splits the seconds into minutes and seconds, and the minutes are taken modulo 60. For
	 * example, 125 gives minutes 2 and seconds 5, which prints as "02:05".
	 */
	String formatTime(int seconds) {
		int minutes = seconds / 60;
		seconds %= 60;
		return String.format("%02d:%02d", new Object[]{Integer.valueOf(minutes % 60), Integer.valueOf(seconds)});
	}

	void sendStatusMessage(String text){
		Message message = this.mainHandler.obtainMessage();
		// The text is carried in obj for the handler to display.
		message.what = MSG_STATUS_TEXT;
		message.obj = text;
		this.mainHandler.sendMessage(message);
	}

	/**
	 * A share dialog that is already showing is kept as it is. Otherwise a new one replaces the
	 * field, and its listeners are attached after show.
	 */
	void showShareDialog(boolean dialogFlag){
		if(this.shareDialog != null && this.shareDialog.isShowing()) {
			return;
		}

		this.shareDialog = new ShareDialog(this, R.style.share_dialog, dialogFlag);
		this.shareDialog.show();
		this.shareDialog.setOnShareListener(this.shareDialogListener);
		this.shareDialog.setCancelListener(new DialogClearListener(this));
	}

	/**
	 * Swaps display mode 101 and 102 together with the interactive mode, and posts
	 * MSG_TOGGLE_FULLSCREEN in both directions. Any other display mode value changes nothing, but
	 * the menu adapter still gets refreshed.
	 */
	final void toggleDisplayMode() {
		this.dismissMorePopupWindow();
		if(this.displayMode == 101) {
			this.dismissMorePopupWindow();
			this.displayMode = 102;
			this.interactiveMode = 1;
			this.vrLibrary.switchDisplayMode(this, this.displayMode);
			this.vrLibrary.switchInteractiveMode(this, this.interactiveMode);
			this.mainHandler.sendEmptyMessage(MSG_TOGGLE_FULLSCREEN);
			this.displayModeFlag = true;
			this.interactiveFlag = true;
		} else if(this.displayMode == 102) {
			this.displayMode = 101;
			this.interactiveMode = 2;
			// The stored projection is re-applied before display mode 101 is restored, so the view
			// comes back with the projection chosen earlier.
			this.vrLibrary.switchProjectionMode(this, this.projectionMode);
			this.vrLibrary.switchDisplayMode(this, this.displayMode);
			this.vrLibrary.switchInteractiveMode(this, this.interactiveMode);
			this.mainHandler.sendEmptyMessage(MSG_TOGGLE_FULLSCREEN);
			this.displayModeFlag = false;
			this.interactiveFlag = false;
		}

		// The adapter exists only after the popup menu has been opened once. Until then
		// showMorePopupWindow seeds it from these flags.
		if(this.moreMenuAdapter != null) {
			this.moreMenuAdapter.setVrMode(this.displayModeFlag);
			this.moreMenuAdapter.setSensorMode(this.interactiveFlag);
		}

        if(this.pendingOrientationSwitch)
        {
            this.pendingOrientationSwitch = false;
        }
		return;
	}

	final void requestInteractiveToggle() { this.mainHandler.sendEmptyMessage(MSG_TOGGLE_INTERACTIVE); }

	final void requestProjectionToggle()  { this.mainHandler.sendEmptyMessage(MSG_TOGGLE_PROJECTION); }

	/**
	 * Unlike waitingDialog, the reference is dropped, so the next showProgressDialog builds a new
	 * LoadingDialog.
	 */
	final void dismissProgressDialog(){
		if(this.progressDialog != null) {
			if (this.progressDialog.isShowing()) {
				this.progressDialog.dismiss();
			}

			this.progressDialog = null;
		}
	}

	final void dismissWaitingDialog(){
		// The reference is kept, but showWaitingDialog always replaces it with a new instance.
		if(this.waitingDialog != null && this.waitingDialog.isShowing()) {
			this.waitingDialog.dismiss();
		}
	}

	/**
	 * Nulling the window makes showMorePopupWindow build a new PopupWindow around the cached
	 * content view.
	 */
	final void dismissMorePopupWindow(){
		Logger.log("dismissMorePopupWindow");
		if(this.morePopupWindow != null){
			if(this.morePopupWindow.isShowing())
			{
				this.morePopupWindow.dismiss();
			}

			this.morePopupWindow = null;
		}
	}

	final void dismissSavingDialog()
	{
		if(this.savingDialog != null)
		{
			if(this.savingDialog.isShowing())
			{
				this.savingDialog.dismiss();
			}

			this.savingDialog = null;
		}
	}

	final void dismissShareDialog(){
		if(this.shareDialog != null) {
			if (this.shareDialog.isShowing()) {
				this.shareDialog.dismiss();
			}

			this.shareDialog = null;
		}
	}

	/**
	 * The ad manager's own dialog is dismissed first, because showTransferDialog takes
	 * transferDialog from it.
	 */
	final void dismissTransferDialog(){
		AdManager.getInstance().dismissDialog();
		if(this.transferDialog != null) {
			if (this.transferDialog.isShowing()) {
				this.transferDialog.dismiss();
			}

			this.transferDialog = null;
		}
	}

	/**
	 * Swaps interactive mode 2 and 1 and the matching button icon, then passes the new mode to the
	 * VR library. Values other than 1 and 2 are passed on unchanged.
	 */
	final void toggleInteractiveMode() {
		if(this.interactiveMode == 2) {
			this.interactiveMode = 1;
			this.interactiveFlag = true;
			this.interactButton.setImageResource(R.drawable.interact_motion);
		} else if(this.interactiveMode == 1) {
			this.interactiveMode = 2;
			this.interactiveFlag = false;
			this.interactButton.setImageResource(R.drawable.interact_touch);
		}

		if(this.moreMenuAdapter != null) {
			this.moreMenuAdapter.setSensorMode(this.interactiveFlag);
		}

		// While fullscreen, the menu always shows sensor mode as on, whatever interactiveFlag
		// says.
		if(this.fullscreenFlag && this.moreMenuAdapter != null) {
			this.moreMenuAdapter.setSensorMode(true);
		}

		this.vrLibrary.switchInteractiveMode(this, this.interactiveMode);
		return;
	}

	final void toggleProjectionMode() {
		// Nothing changes while the video is not playing, so taps on the projection button are
		// ignored during pause or loading.
		if(!this.player.getMediaPlayer().isPlaying()) {
			return;
		}

		if(this.projectionMode == 215) {
			this.projectionMode = 214;
			this.projectButton.setImageResource(R.drawable.project_mode_littleplanet);
			this.vrLibrary.switchProjectionMode(this, this.projectionMode);
		} else if(this.projectionMode == 214) {
			this.projectionMode = 201;
			this.projectButton.setImageResource(R.drawable.project_mode_origin);
			this.vrLibrary.switchProjectionMode(this, this.projectionMode);
		} else if(this.projectionMode == 201) {
			this.projectionMode = 215;
			this.projectButton.setImageResource(R.drawable.project_mode_fisheye);
			this.vrLibrary.switchProjectionMode(this, this.projectionMode);
		}

		// The filter and beauty level are pushed to the VR library again after every call, even
		// when projectionMode matched none of the three values.
		this.vrLibrary.switchFilter(this.filterType);
		this.vrLibrary.changeBeautyLevel(this.beautyLevel);
	}

	final void toggleFullscreen(){
		// XOR with true flips the flag, so each call alternates between entering and leaving
		// fullscreen.
		this.fullscreenFlag ^= true;
		if(this.fullscreenFlag) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

			// A reverse-landscape request is kept as it is and recorded by setting
			// landscapeOrientation to false.
			if(this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				if(this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
					this.landscapeOrientation = false;
				} else {
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					this.landscapeOrientation = true;
				}
			} else {
				this.landscapeOrientation = true;
			}

			// Both bars are hidden so the video fills the screen.
			this.topBar.setVisibility(View.GONE);
			this.bottomBar.setVisibility(View.GONE);
		} else {
			// Reverse portrait is the same orientation onCreate requests.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			}

			this.topBar.setVisibility(View.VISIBLE);
			this.bottomBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The player is paused before cleanup starts. The deletion work itself runs in CleanupTask on
	 * a new thread, while the waiting dialog stays up.
	 */
	final void deleteVideo(){
		this.showWaitingDialog();
		if(this.player != null){
			this.player.pause();
		}

		new Thread(new CleanupTask(this)).start();
	}

	/**
	 * The dialog comes from the ad manager after it has been asked to show the link-share ad. The
	 * message and progress are reset only if that dialog is actually showing.
	 */
	final void showTransferDialog(){
		AdManager.getInstance().showLinkShareAd(this);
		this.transferDialog = AdManager.getInstance().getDialog();
		if(this.transferDialog != null && this.transferDialog.isShowing()){
			this.transferDialog.setMessage(this.getResources().getString(R.string.share_status_loading));
			this.transferDialog.setProgress(0);
		}
	}

	/**
	 * Transcodes the copy in the transfer directory, with the current filter and beauty level,
	 * into a new temporary mp4. The result is, for example, tmpDir/share_<timestamp>_1.mp4.
	 * Progress reaches transferListener, which is registered before the transcode starts.
	 */
	final void shareVideo(){
		this.shareStatusText = this.getResources().getString(R.string.share_local);
		this.sendStartLoading();
		MediaTransTool.getInstance().setListener(this.transferListener);
		String timeStamp = GlobalHelper.formatDate(new Date(System.currentTimeMillis()), "yyyyMMdd_HHmmsss");
		this.shareLocalPath = GlobalHelper.tmpDir + File.separator + "share_" + timeStamp + "_" + "1" + ".mp4";
		TransTask task = new TransTask(this,
                this.videoName, GlobalHelper.transDir + File.separator + this.videoName,
                this.shareLocalPath, "", "", "", "");
		Logger.debug("XFShowVideoActivity", "transvideo ---  transFile:" + task + " pathShare:" + this.shareLocalPath);
		MediaTransTool.getInstance().transVideoFile(task, FileDataManager.getInstance().filterTypeToString(this.filterType), this.beautyLevel);
	}

	/**
	 * Needs initViews to have run first, because progressBar, playPauseButton and the returnButton
	 * used by parseVideoUri are all read here.
	 */
	private void initPlayer() {
		vrLibrary = createVrLibrary();
		vrLibrary.switchProjectionMode(this, projectionMode);

		vrLibrary.updateCamera().setPitch(90);
		vrLibrary.setTouchPickListener(new TouchPickListener(this));

		this.player.createPlayer();
		// Looping is enabled before the data source is set, so playback restarts on its own when
		// it reaches the end.
		this.player.getMediaPlayer().setLooping(true);
		this.player.setOnPreparedListener(new ShowVideoPreparedListener(this));
		this.player.getMediaPlayer().setOnErrorListener(new ShowVideoErrorListener(this));

		this.player.getMediaPlayer().setOnCompletionListener(new ShowVideoCompletionListener(this));
		this.player.getMediaPlayer().setOnVideoSizeChangedListener(new ShowVideoSizeListener(this));

		Uri uri = this.parseVideoUri();
		if(uri != null) {
			this.player.setDataSource(uri.toString());
			this.player.prepare();
		}

		progressBar.setOnSeekBarChangeListener(this);
		playPauseButton.setOnClickListener(new PlayPauseClickListener(this));
	}

	/**
	 * Needs activityContext and both click listeners to be set already. Otherwise the animation
	 * load and the setOnClickListener calls would get null.
	 */
	private void initViews() {
		this.hostContext = this;
		this.progressBar = (SeekBar)this.findViewById(R.id.sb_show_video);
		this.progressBar.setPadding(0, 0, 0, 0);
		this.progressBar.setOnSeekBarChangeListener(this);
		this.loadingImage = (ImageView)this.findViewById(R.id.iv_show_loading);


		this.loadingAnimation = AnimationUtils.loadAnimation(this.activityContext, R.anim.loading_animation);
		this.bottomTimeText = (TextView)this.findViewById(R.id.tv_show_bottom);
		this.bottomTimeText2 = (TextView)this.findViewById(R.id.tv_show_bottom2);
		this.playPauseButton = (ImageView)this.findViewById(R.id.iv_show_play_pause);
		this.prettifyButton = (ImageView)this.findViewById(R.id.iv_show_video_bottom_prettify);
		this.projectButton = (ImageView)this.findViewById(R.id.iv_show_video_bottom_project);
		this.interactButton = (ImageView)this.findViewById(R.id.iv_show_video_bottom_interact);
		this.prettifyButton.setOnClickListener(this.bottomClickListener);
		this.projectButton.setOnClickListener(this.bottomClickListener);
		this.interactButton.setOnClickListener(this.bottomClickListener);
		this.bottomBar = (LinearLayout)this.findViewById(R.id.li_show_video_bottomBar);
		this.returnButton = (Button)this.findViewById(R.id.bt_show_return);
		this.shareButton = (ImageView)this.findViewById(R.id.iv_show_share);
		this.moreButton = (ImageView)this.findViewById(R.id.iv_show_photo_video_more);
		this.editButton = (ImageView)this.findViewById(R.id.iv_show_videoEdit);
		this.returnButton.setOnClickListener(this.topClickListener);
		this.shareButton.setOnClickListener(this.topClickListener);
		this.moreButton.setOnClickListener(this.topClickListener);
		this.editButton.setOnClickListener(this.topClickListener);
		this.topBar = (RelativeLayout)this.findViewById(R.id.re_show_topBar);
		this.photoVideoLayout = (RelativeLayout)this.findViewById(R.id.re_show_photo_video);
		this.photoVideoLayout.setOnClickListener(new VideoToggleListener(this));
		// MSG_VIEWS_READY is posted here, but the handler runs it only after onCreate returns, so
		// by then the beautify and filter views below are in place as well.
		this.mainHandler.sendEmptyMessage(MSG_VIEWS_READY);
		this.beautifyFilterLayout = (LinearLayout)this.findViewById(R.id.li_main_beautify_filter);
		this.filterTextView = (TextView)this.findViewById(R.id.tv_main_filter);
		this.beautifyTextView = (TextView)this.findViewById(R.id.tv_main_beautify);
		this.beautifyScrollView = (XFHorizontalScrollViewForText)this.findViewById(R.id.hs_main_beautify);
		int count = GlobalHelper.fairLabels.length;
		LinearLayout container = (LinearLayout)this.findViewById(R.id.li_main_beautify);
		this.beautifyScrollView.setData(container, count, GlobalHelper.fairLabels);
		this.beautifyScrollView.setOnItemClickListener(new VideoBeautifyListener(this));
		this.filterScrollView = (XFHorizontalScrollViewForFilter)this.findViewById(R.id.hs_main_filter);
		count = GlobalHelper.demoIcons.length;
		container = (LinearLayout)this.findViewById(R.id.li_main_filter);
		this.filterScrollView.setData(container, count, GlobalHelper.filterLabels, GlobalHelper.demoIcons);
		this.filterScrollView.setOnItemClickListener(new VideoFilterListener(this));
	}

	/**
	 * Saves the current beauty level and filter into the file's record, keeping the stored pid
	 * when a record exists. It then regenerates the thumbnail with the same settings.
	 */
	final void transcodeVideo(){
		this.showProgressDialog();
		FileExtInfo info;
		if ((info = FileDataManager.getInstance().getFileExt(this.videoName)) == null) {
			// Fallback pid: the client product id, or, when that is -1, the saved "pid"
			// preference, or 2 if no such preference exists.
			int pid = CharlesClient.productId;
			if(pid == -1) {
				if(PrefsHelper.contains(this.activityContext, "pid")) {
					pid = ((Integer)PrefsHelper.get(this.activityContext, "pid", Integer.valueOf(2))).intValue();
				} else {
					pid = 2;
				}
			}

			info = new FileExtInfo(this.videoName, 0, "NONE", pid);
		}

		FileDataManager.getInstance().saveFileData(this.videoName, this.beautyLevel, this.filterType, info.getPid());
		String thumbPath = GlobalHelper.thumbDir + File.separator + GlobalHelper.stripExtension(this.videoName);
		TransTask task = new TransTask(this, videoName, this.videoPath, "", thumbPath, "", "", "");
		MediaTransTool.getInstance().setListener(this.transferListener);
		MediaTransTool.getInstance().transVideoThumb(task, FileDataManager.getInstance().filterTypeToString(this.filterType), this.beautyLevel);
		// Removing both cached copies of the thumbnail makes the image loader read the regenerated
		// file instead of the old bitmap.
		DiskCacheUtils.removeFromCache("file:///" + thumbPath, ImageLoader.getInstance().getDiskCache());
		MemoryCacheUtils.removeFromCache("file:///" + thumbPath, ImageLoader.getInstance().getMemoryCache());
	}

	private void initListeners() {
		this.topClickListener = new VideoClickListener(this);
		this.bottomClickListener = new VideoBottomBarListener(this);
	}

	/**
	 * Both listeners receive the dialog so they can dismiss it. The confirm listener also notifies
	 * the activity.
	 */
	final void showConfirmDialog(){
		ConfirmDialog dialog = new ConfirmDialog(this, R.style.confirm_dialog);
		dialog.show();
		dialog.setConfirmListener(new DialogDismissAndNotifyListener(this, dialog));
		dialog.setCancelListener(new DialogDismissClickListener(this, dialog));
	}

	/**
	 * The existing dialog is reused when present. Its message is set only when it is being newly
	 * shown.
	 */
	private void showProgressDialog() {
		if(this.progressDialog == null) {
			this.progressDialog = new LoadingDialog(this);
		}

		if(!this.progressDialog.isShowing()) {
			this.progressDialog.show();
			this.progressDialog.setMessage(this.getResources().getString(R.string.share_status_loading));
		}
	}

	/**
	 * A new dialog is created on every call, so deleteVideo always shows a fresh one.
	 */
	private void showWaitingDialog() {
		this.waitingDialog = new LoadingDialog(this);
		this.waitingDialog.show();
	}

	final void showMorePopupWindow(){
		Logger.debug("XFShowVideoActivity","showMorePopupWindow");

		// The content view and adapter are built once and then cached. Later calls only re-create
		// the PopupWindow that dismissMorePopupWindow cleared.
		if(this.moreView== null) {
			this.moreView = this.getLayoutInflater().inflate(R.layout.more_popupwindow_list, null);
			this.moreMenuAdapter = new MorePopupAdapter(this.activityContext);
			this.moreMenuAdapter.setListener(this.moreMenuListener);
			this.moreMenuAdapter.setVrMode(this.displayModeFlag);
			this.moreMenuAdapter.setSensorMode(this.interactiveFlag);
			((ListView)moreView.findViewById(R.id.lv_show_more)).setAdapter(this.moreMenuAdapter);

		}

		if(this.morePopupWindow == null){
			this.morePopupWindow = new PopupWindow(this.moreView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			this.morePopupWindow.setTouchable(true);
			this.morePopupWindow.setOutsideTouchable(true);
			// Outside-touch dismissal of a PopupWindow relies on a background drawable on older
			// platform versions, hence the transparent one.
			this.morePopupWindow.setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.transparent)));
		}

		this.morePopupWindow.showAsDropDown(this.topBar, 0, 0);
	}

	/**
	 * The dialog is configured only when it is not already showing, so repeated calls do not
	 * re-register listeners on a visible dialog.
	 */
	final void showSavingDialog(){
		if(this.savingDialog == null) {
			this.savingDialog = new SavingDialog(this);
		}

		if(!this.savingDialog.isShowing()) {
			this.savingDialog.setLandscape(this.landscape);
			this.savingDialog.show();
			this.savingDialog.setTitle(this.activityContext.getResources().getString(R.string.show_photo_video_saving_filter));
			this.savingDialog.setSaveText(this.activityContext.getResources().getString(R.string.show_photo_video_saving_save));
			this.savingDialog.setDiscardText(this.activityContext.getResources().getString(R.string.cancel));
			this.savingDialog.setSaveListener(new VideoSaveClickListener(this));
			this.savingDialog.setDiscardListener(new VideoDiscardClickListener(this));
		}
	}

	protected MDVRLibrary createVrLibrary() {
		// The VR library is built with display mode 101 and the current interactive and projection
		// fields. It renders into R.id.gl_view, and the callback receives the surface for video
		// output.
		return MDVRLibrary.with(this).displayMode(101).lensInfo(CameraServerHandler.defaultLensInfo).interactiveMode(this.interactiveMode).projectionMode(this.projectionMode).asVideo(new ShowVideoSurfaceReadyCallback(this)).pinchEnabled(true).stitchEnabled(false).build(R.id.gl_view);
	}

	protected Uri parseVideoUri() {
		this.getIntent();
		this.returnButton.setText(GlobalHelper.stripExtension(this.videoName));
		return Uri.parse("file:///" + this.videoPath);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		this.vrLibrary.onOrientationChanged(this);
		// Any other orientation keeps the previous landscape state.
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.landscape = true;
		} else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			this.landscape = false;
		}

		if(this.savingDialog != null && this.savingDialog.isShowing()) {
			this.savingDialog.setLandscape(this.landscape);
		}

		// The open menu is rebuilt so it is anchored to topBar again after the screen rotates.
		if(this.morePopupWindow != null && this.morePopupWindow.isShowing()) {
			this.morePopupWindow.dismiss();
			this.morePopupWindow = null;
			this.showMorePopupWindow();
		}

		// The beautify and filter panel is always hidden on rotation.
		if(this.beautifyFilterLayout.getVisibility() != View.GONE) {
			this.beautifyFilterLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be dropped before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		// Portrait is requested in its reverse form. toggleFullscreen restores this same
		// orientation when leaving fullscreen.
		if(this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}

		this.setContentView(R.layout.activity_xfshow_video);
		this.activityContext = this;
		Intent intent = this.getIntent();
		if(intent != null) {
			this.videoName = intent.getStringExtra("name");
			this.videoPath = intent.getStringExtra("path");
		}

		// With no stored record, a default one is created and saved (beauty 0, filter "NONE"),
		// using the same pid fallback as transcodeVideo.
		this.fileInfo = FileDataManager.getInstance().getFileExt(this.videoName);
		if(this.fileInfo != null) {
			this.beautyLevel = this.fileInfo.getBeautyLevel();
			this.filterType = FileDataManager.getInstance().stringToFilterType(this.fileInfo.getFilterStr());
			Logger.debug("XFShowVideoActivity", "fileExt --- " + this.fileInfo);
		} else {
			Logger.error("XFShowVideoActivity", "fileExt == null");
			int pid = CharlesClient.productId;
			if(pid == -1) {
				if(PrefsHelper.contains(this.activityContext, "pid")) {
					pid = ((Integer)PrefsHelper.get(this.activityContext, "pid", Integer.valueOf(2))).intValue();
				} else {
					pid = 2;
				}
			}

			this.fileInfo = new FileExtInfo(this.videoName, 0, "NONE", pid);
			FileDataManager.getInstance().saveFileData(this.videoName, 0, FileDataManager.getInstance().stringToFilterType("NONE"), pid);
		}

		// The order matters: the listeners must exist before initViews attaches them, and the
		// views must exist before initPlayer wires the seek bar and play button.
		this.initListeners();
		this.initViews();
		this.initPlayer();
		GlobalHelper.activities.add(this);
		this.enableOrientationListener();
	}

	/**
	 * Stops the VR library, timer, player and orientation listener, and removes the activity from
	 * the global activity list that onCreate added it to.
	 */
	protected void onDestroy() {
		super.onDestroy();
		this.vrLibrary.onDestroy();
		if(this.timerTask != null) {
			this.timerTask.cancel();
		}

		this.timerTask = null;
		this.timer.cancel();
		this.timer = null;
		this.player.release();
		GlobalHelper.activities.remove(this);
		this.orientationListener.disable();
		this.orientationListener = null;
		this.dismissMorePopupWindow();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Leaving directly happens only when the stored beauty level and filter match the current
		// ones. Otherwise MSG_UNSAVED_CHANGES is sent.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			Handler handler;
			int what;
			FileExtInfo info;
			if((info = FileDataManager.getInstance().getFileExt(this.videoName)) != null && info.getBeautyLevel() == this.beautyLevel && info.getFilterStr().equals(FileDataManager.getInstance().filterTypeToString(this.filterType))) {
				handler = this.mainHandler;
				what = MSG_LEAVE;
			} else {
				handler = this.mainHandler;
				what = MSG_UNSAVED_CHANGES;
			}

			handler.sendEmptyMessage(what);
			// Returning true consumes the back key, so the activity does not finish by default.
			// Whether it leaves is decided by the handler message.
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	/**
	 * Paired with onResume, so the VR library and the player pause and resume together with the
	 * activity.
	 */
	protected void onPause() {
		super.onPause();
		this.vrLibrary.onPause(this);
		this.player.pause();
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	protected void onResume() {
		super.onResume();
		this.vrLibrary.onResume(this);
		this.player.resume();
	}

	public void onStart() {
		super.onStart();
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
		this.userSeeking = true;
		Logger.debug("XFShowVideoActivity","DemoSeekBar onStartTrackingTouch");
	}

	public void onStop() {
		super.onStop();
	}

	/**
	 * The bar's progress is passed unchanged as the seek position, so the bar's max must be set in
	 * the units seekTo expects.
	 */
	public void onStopTrackingTouch(SeekBar seekBar) {
		Logger.debug("XFShowVideoActivity","DemoSeekBar onStopTrackingTouch ------- progress:" + seekBar.getProgress() + " max:" + seekBar.getMax());
		this.player.getMediaPlayer().seekTo(seekBar.getProgress());
		this.userSeeking = false;
	}
}

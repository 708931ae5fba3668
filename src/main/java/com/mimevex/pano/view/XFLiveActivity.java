/*
 * Builds the live-streaming setup screen: a four-button platform picker, a Facebook login through
 * the Facebook SDK, and a second sign-in through authManager. onCreate creates the click listeners
 * first, then finds the views and wires those listeners, then starts the SDK. Click listeners,
 * Graph callbacks and auth callbacks report through handler using the MSG_ codes, which
 * LiveHandler handles. loadingDialog and logoutDialog are created on demand and set to null when
 * dismissed. The authManager listener is attached in onStart and cleared in onStop.
 */
package com.mimevex.pano.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.mimevex.m.pano.R;
import com.mimevex.m.pano.widgets.DrawableCenterButton;
import com.mimevex.m.pano.widgets.LoadingDialog;
import com.mimevex.m.pano.widgets.SavingDialog;
import youtube.auth.AuthManager;
import app.media.util.Logger;

public class XFLiveActivity extends Activity {
	EditText descriptionEdit, youtubeNameEdit, youtubeDescriptionEdit;

	/**
	 * Inserted into the logout dialog title with String.format.
	 */
	String username;
	TextView usernameView, youtubeUsernameView;

	/**
	 * Index into platformButtons: 0 Facebook, 1 YouTube, 2 Weibo, 3 other; taken from the
	 * "live_platform" intent extra, defaulting to 0.
	 */
	int platform;

	/**
	 * Set to this in initViews; showLogoutDialog reads resources through it, so initViews must run
	 * first.
	 */
	Context context;

	AuthManager authManager;

	private DrawableCenterButton facebookButton, youtubeButton, weiboButton,
			otherButton;
	private DrawableCenterButton[] platformButtons;
	private RelativeLayout youtubeLoginLayout;
	private RelativeLayout loginLayout, privacyLayout, facebookLayout,
			youtubeLayout;
	private Button returnButton, shareButton;

	/**
	 * Stays false until onConfigurationChanged reports a landscape orientation; passed to
	 * logoutDialog.
	 */
	private boolean landscape = false;

	private View.OnClickListener platformClickListener, loginClickListener,
			headerClickListener;
	private LoadingDialog loadingDialog;
	private SavingDialog logoutDialog;

	/**
	 * Handler message codes; the 0xA0xx values and 9 and 16 are all distinct, so LiveHandler can
	 * switch on them.
	 */
	static final int MSG_FETCH_USER_INFO = 0xA001;
	static final int MSG_SHOW_USERNAME = 0xA002;
	static final int MSG_FACEBOOK_LOGIN = 0xA003;
	static final int MSG_FACEBOOK_LOGOUT = 0xA004;
	static final int MSG_FACEBOOK_LIVE_READY = 0xA005;
	static final int MSG_SHOW_LOGOUT_DIALOG = 0xA006;
	static final int MSG_DISMISS_LOGOUT_DIALOG = 0xA007;
	static final int MSG_SHOW_YOUTUBE_STATUS = 0xA008;

	static final int MSG_SHOW_LOADING = 9;
	static final int MSG_DISMISS_LOADING = 16;

	Handler handler = new LiveHandler(this);

	/**
	 * Sets the field to null after dismissing, so the next showLoading builds a new dialog.
	 */
	final void dismissLoading() {
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			loadingDialog = null;
		}
	}

	/**
	 * Selects only the button at index type and stores type in platform. Type 0 shows
	 * facebookLayout and hides youtubeLayout, and type 1 does the reverse. Types 2 and 3 change
	 * only the buttons and platform. Any other value selects no button. Example: type 1 deselects
	 * buttons 0, 2 and 3, makes youtubeLayout visible and sets facebookLayout to GONE.
	 */
	final void selectPlatform(int type) {

			for (int i = 0; i < platformButtons.length; i++) {
				if (i == type) {
					platformButtons[i].setSelect(true);
				} else {
					platformButtons[i].setSelect(false);
				}
			}

			this.platform = type;

			switch (type) {
				case 0:
					if (facebookLayout.getVisibility() != View.VISIBLE) {
						facebookLayout.setVisibility(View.VISIBLE);
					}
					// Returning early when the other layout is already GONE has the same visible
					// result as the break.
					if (youtubeLayout.getVisibility() == View.GONE) {
						return;
					}
					youtubeLayout.setVisibility(View.GONE);
					break;

				case 1:
					if (youtubeLayout.getVisibility() != View.VISIBLE) {
						youtubeLayout.setVisibility(View.VISIBLE);
					}
					if (facebookLayout.getVisibility() == View.GONE) {
						return;
					}
					facebookLayout.setVisibility(View.GONE);
					break;
			}

	}

	/**
	 * Sets the field to null after dismissing so the next showLogoutDialog builds a fresh dialog
	 * with current listeners.
	 */
	final void dismissLogoutDialog() {
		if (logoutDialog != null) {
			if (logoutDialog.isShowing()) {
				logoutDialog.dismiss();
			}
			logoutDialog = null;
		}
	}

	/**
	 * Nothing is requested when AccessToken.getCurrentAccessToken() returns null. The result goes to
	 * LiveGraphCallback.
	 */
	final void fetchUserInfo() {
		if (AccessToken.getCurrentAccessToken() == null) {
			return;
		}
		// Asynchronous Graph request for the "/me" path using the current token.
		GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "/me",
				new LiveGraphCallback(this));
		request.executeAsync();
	}

	FacebookCallback facebookCallback = new LiveFacebookCallback(this);

	/**
	 * Creates callbackManager; it stays null until this runs, which is why onActivityResult checks
	 * it.
	 */
	private void initFacebook() {
		Logger.log("LiveActivity", "initFacebook()");
		FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
	}

	/**
	 * The intent extra is read before selectPlatform, and the button array and both layouts are
	 * assigned before it is called, because selectPlatform indexes them.
	 */
	private void initViews() {
		context = this;
		Intent intent = getIntent();
		if (intent != null) {
			platform = intent.getIntExtra("live_platform", 0);
		} else {
			platform = 0;
		}

		// header
		returnButton = (Button) findViewById(R.id.bt_live_return);
		shareButton = (Button) findViewById(R.id.bt_share_out);
		returnButton.setOnClickListener(headerClickListener);
		shareButton.setOnClickListener(headerClickListener);

		// platform
		facebookButton = (DrawableCenterButton) findViewById(R.id.bt_live_facebook);
		youtubeButton = (DrawableCenterButton) findViewById(R.id.bt_live_youtube);
		weiboButton = (DrawableCenterButton) findViewById(R.id.bt_live_weibo);
		otherButton = (DrawableCenterButton) findViewById(R.id.bt_live_other);
		facebookButton.setOnClickListener(platformClickListener);
		youtubeButton.setOnClickListener(platformClickListener);
		weiboButton.setOnClickListener(platformClickListener);
		otherButton.setOnClickListener(platformClickListener);
		platformButtons = new DrawableCenterButton[] { facebookButton,
				youtubeButton, weiboButton, otherButton };
		facebookLayout = (RelativeLayout) findViewById(R.id.re_live_facebook);
		youtubeLayout = (RelativeLayout) findViewById(R.id.re_live_youtube);
		selectPlatform(platform);

		// login
		loginLayout = (RelativeLayout) findViewById(R.id.re_live_login);
		privacyLayout = (RelativeLayout) findViewById(R.id.re_live_privacy);
		usernameView = (TextView) findViewById(R.id.tv_live_username);
		loginLayout.setOnClickListener(loginClickListener);
		privacyLayout.setOnClickListener(loginClickListener);

		descriptionEdit = (EditText) findViewById(R.id.ed_description);
		youtubeNameEdit = (EditText) findViewById(R.id.ed_youtube_name);
		youtubeDescriptionEdit = (EditText) findViewById(R.id.ed_youtube_description);
		youtubeUsernameView = (TextView) findViewById(R.id.tv_youtube_live_username);
		youtubeLoginLayout = (RelativeLayout) findViewById(R.id.re_live_youtube_login);
		youtubeLoginLayout.setOnClickListener(new LiveLinkClickListener(this));
	}

	/**
	 * Must run before initViews, or the setOnClickListener calls there would receive null.
	 */
	private void initListeners() {
		platformClickListener = new LivePlatformClickListener(this);
		loginClickListener = new LiveLoginClickListener(this);
		headerClickListener = new LiveActionClickListener(this);
	}

	/**
	 * Reuses the existing dialog and sets the loading text only when it is not already showing.
	 */
	final void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
			loadingDialog.setMessage(getResources().getString(
					R.string.share_status_loading));
		}
	}

	/**
	 * Does nothing if the dialog is already showing; otherwise it builds the title from username
	 * and wires confirm and cancel to the logout listeners each time it is shown.
	 */
	final void showLogoutDialog() {
		if (logoutDialog == null) {
			logoutDialog = new SavingDialog(this);
		}
		if (!logoutDialog.isShowing()) {
			logoutDialog.setLandscape(landscape);
			logoutDialog.show();
			String title = String.format(
					context.getResources().getString(R.string.live_logout_text_1),
					username);
			logoutDialog.setTitle(title);
			logoutDialog.setContent(context.getResources().getString(
					R.string.live_logout_text_2));
			logoutDialog.setSaveText(context.getResources().getString(
					R.string.confirm));
			logoutDialog.setDiscardText(context.getResources().getString(
					R.string.cancel));

			logoutDialog
					.setSaveListener(new LiveLogoutConfirmClickListener(this));
			logoutDialog.setDiscardListener(new LiveLogoutCancelClickListener(this));
		}
	}

	CallbackManager callbackManager;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (callbackManager != null) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}

		// Requests with code 41728 also go to authManager, after callbackManager has seen every
		// result.
		if(requestCode == 41728){
			authManager.handleAuthResult(resultCode,data);
		}

	}

	/**
	 * An orientation that is neither landscape nor portrait leaves landscape unchanged, and a
	 * showing logout dialog is told the current value.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int orientation = newConfig.orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			landscape = true;
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			landscape = false;
		}

		if (logoutDialog != null) {
			if (logoutDialog.isShowing()) {
				logoutDialog.setLandscape(landscape);
			}
		}
	}

	/**
	 * Attached to authManager in onStart and removed in onStop.
	 */
	private AuthManager.AuthStateListener authStateListener = new LiveLinkCallback(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_live);
		authManager = AuthManager.getInstance();

		// The order matters: listeners, then views that use them, then the Facebook SDK.
		initListeners();
		initViews();
		initFacebook();

		// The user load is posted 200 ms later, and only if AccessToken.getCurrentAccessToken() is
		// non-null when the activity is created.
		if (AccessToken.getCurrentAccessToken() != null) {
			handler.sendEmptyMessageDelayed(MSG_FETCH_USER_INFO, 200);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Runs on every start, so authManager is initialised with this activity and has
		// authStateListener as its listener while the activity is visible.
		authManager.init(this);
		authManager.setListener(authStateListener);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clears the listener so authManager has no listener pointing at this activity after
		// onStop.
		authManager.setListener(null);

	}
}

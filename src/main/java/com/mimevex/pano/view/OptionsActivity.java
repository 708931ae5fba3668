/*
 * Hosts the media and settings pages in a ViewPager switched by bottom tab buttons, and handles
 * leaving for MainActivity. onCreate builds the pages, adds the activity to
 * GlobalHelper.activities (removed again in onDestroy), registers statusListener with
 * CameraController and may schedule an update tip. With a USB device attached, the back button
 * shows backDialog and posts 40961 after 1.5 s; exitWhenDisconnected re-posts 40961 every 2 s
 * while the controller is still stopping, then closes the dialog and opens MainActivity.
 * setEditMode and showDeleteDialog drive the delete confirmation for items selected on the media
 * page.
 */
package com.mimevex.pano.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.media.GlobalHelper;
import app.media.util.Logger;
import com.dorritix.xftool.util.CameraController;
import com.dorritix.xftool.util.b.UpdateManager;
import com.mimevex.m.pano.R;
import com.mimevex.m.pano.widgets.ConfirmDialog;
import com.mimevex.m.pano.widgets.LoadingDialog;
import com.mimevex.m.pano.widgets.PagerFragmentAdapter;

import java.util.ArrayList;

public class OptionsActivity extends FragmentActivity implements View.OnClickListener {

	static {
		// Runs once when the class is first loaded, so the native library is in place before any
		// instance exists.
		System.loadLibrary("dwpano");
	}

	MediaFragment mediaFragment;
	SettingFragment settingFragment;

	private PagerFragmentAdapter pagerAdapter;
	private ArrayList<Fragment> fragments;
	private ImageView settingButton, mediaButton, backButton;
	private int currentPage;
	/**
	 * Set only on the USB back path; exitWhenDisconnected dismisses and clears it, so it must be
	 * non-null when that method runs.
	 */
	LoadingDialog backDialog;
	private ViewPager viewPager;
	private ConfirmDialog deleteDialog;
	private Context context;
	private RelativeLayout bottomBar;

	/**
	 * Posted by scheduleUpdateTips and handled by ConnectionHandler.
	 */
	private final int msgShowUpdateTips = 40962;

	private void dismissDeleteDialog() {
		if (deleteDialog != null) {
			Logger.log("OptionsActivity", "dismissDeleteDialog-----------");
			deleteDialog.dismiss();
		}
	}
	
	CameraController.PreviewListener statusListener = new OptionsPreviewListener(this);
	
	Handler handler = new ConnectionHandler(this);
	
	/**
	 * Expects backDialog to have been set by the back button; while isStopping reports true, it
	 * returns after posting 40961 again, so the exit happens on a later pass.
	 */
	final void exitWhenDisconnected(){
		if(CameraController.getInstance().isStopping()){
			handler.sendEmptyMessageDelayed(40961, 2000);
			return;
		}
		backDialog.dismiss();
		backDialog = null;

		Intent intent = new Intent(OptionsActivity.this,MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	private void initViews() {
		
		context = this;
		currentPage = 0;
		fragments = new ArrayList<Fragment>();
		viewPager = (ViewPager) findViewById(R.id.options_viewpager);
		settingButton = (ImageView) findViewById(R.id.options_setting);
		mediaButton = (ImageView) findViewById(R.id.options_media);
		backButton = (ImageView) findViewById(R.id.options_back);
		bottomBar = (RelativeLayout) findViewById(R.id.rela_bottom_bar);
		
		backButton.setOnClickListener(this);
		mediaButton.setOnClickListener(this);
		settingButton.setOnClickListener(this);
		bottomBar.setOnClickListener(this);

		mediaFragment = new MediaFragment();
		settingFragment = new SettingFragment();

		// Page order matters: index 0 is media and 1 is settings, the same indexes that
		// currentPage, updateTabImages and the back button use.
		fragments.add(mediaFragment);
		fragments.add(settingFragment);
		pagerAdapter = new PagerFragmentAdapter(getSupportFragmentManager(),fragments);
		viewPager.setCurrentItem(2);
		viewPager.setAdapter(pagerAdapter);
		// Ends with the media page shown, matching currentPage = 0 above.
		viewPager.setCurrentItem(0);

	}
	
	/**
	 * Schedules the tips only when an update is available and has not been skipped. The message
	 * fires 500 ms later.
	 */
	private void scheduleUpdateTips(){
		if(!UpdateManager.getInstance().isUpdateAvailable() || UpdateManager.getInstance().isSkipUpdate())
			return;

		handler.sendEmptyMessageDelayed(msgShowUpdateTips, 500);
	}

	/**
	 * Only 0 and 1 change the tab images; any other value still moves the pager but leaves both
	 * images as they were.
	 */
	private void updateTabImages() {
		viewPager.setCurrentItem(currentPage);
		switch (currentPage) {
		case 0:
			mediaButton.setImageResource(R.drawable.options_media_selector);
			settingButton.setImageResource(R.drawable.options_setting);	
			break;
		case 1:
			mediaButton.setImageResource(R.drawable.options_media);
			settingButton.setImageResource(R.drawable.options_setting_selector);
			
			break;
		default:
			break;
		}
	}

	/**
	 * Reuses one dialog, but sets the content and both listeners again on each call, so the count
	 * stays current; e.g. 3 selected items fill the confirm_delete_file format with 3.
	 */
	private void showDeleteDialog() {
		Logger.log("OptionsActivity", "showDeleteDialog-----------");
		if (deleteDialog == null) {
			deleteDialog = new ConfirmDialog(context, R.style.confirm_dialog);
		}
		
		deleteDialog.show();
		String content = String.format(
				getResources().getString(R.string.confirm_delete_file),
				mediaFragment.adapter.getSelectedCount());
		deleteDialog.setContent(content);
		deleteDialog.setConfirmListener(new OptionsActionListener(this));
		  deleteDialog.setCancelListener(new OptionsSelectListener(this));

	}

	public void setEditMode(boolean flag) {
		// Nothing happens when no item is selected. Otherwise flag true closes the dialog, shows
		// the normal delete icon and sets editing false; flag false shows the selector icon, opens
		// the dialog and sets editing true.
		if(mediaFragment.adapter.getSelectedCount() == 0)
			return;
		
		Logger.log("OptionsActivity", "flag==" + flag);
		if (flag) {
			dismissDeleteDialog();
			mediaFragment.deleteImage.setImageResource(R.drawable.options_delete_normal);
		} else {
			mediaFragment.deleteImage.setImageResource(R.drawable.options_delete_seletor);
			showDeleteDialog();
		}
		
		mediaFragment.editing = !flag;

	}

	@Override
	public void onClick(View view) {
		
		if(mediaFragment.isTopMediaVisible()){
			mediaFragment.setTopMediaVisible(true);
		}
		
		switch (view.getId()) {
		case R.id.options_media:
			currentPage = 0;		
			updateTabImages();
			
			break;
		case R.id.options_setting:
			currentPage = 1;
			updateTabImages();
			// Settings values are reloaded each time the settings tab is chosen.
			settingFragment.requestRefresh();
			
			break;
		case R.id.options_back:
				// With a USB device, the exit waits for the camera to stop; without one, the
				// current page reports the disconnect: media for page 0, settings otherwise.
				if(CameraController.getInstance().hasUsbDevice(this)){
					backDialog = new LoadingDialog(this);
					backDialog.show();
					CameraController.getInstance().isStopping();
					handler.sendEmptyMessageDelayed(40961, 1500);
				}else if (currentPage == 0) {
					mediaFragment.sendDisconnectMessage();
				}else {
					settingFragment.showDisconnectMessage();
				}			
			
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.log("OptionsActivity", "onCreate()");
		setContentView(R.layout.activity_options);
		initViews();
		GlobalHelper.activities.add(this);
		
		CameraController.getInstance().setPreviewListener(statusListener);

		scheduleUpdateTips();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.log("OptionsActivity", "onDestroy()");
		GlobalHelper.activities.remove(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.log("OptionsActivity", "onResume()");
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.log("OptionsActivity", "onStop()");
	}

}

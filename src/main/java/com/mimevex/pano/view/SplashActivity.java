/*
 * Startup screen that gathers device and app facts and waits for runtime permissions before moving
 * on. onCreate stores screen metrics, version and app name in GlobalHelper, then requests any
 * missing permissions and initialises ImageLoader and CharlesClient. Permission success posts
 * msgPermissionsOk to SplashHandler; initApp prepares directories, the data file and the update
 * check, then posts msgRequestLogin at once and msgGoNext after 1 s. goNext retries every second
 * until permissionsChecked is set, then opens MainActivity or OptionsActivity based on the
 * isfrommain extra and finishes.
 */
package com.mimevex.pano.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.widget.Button;

import app.media.GlobalHelper;
import app.media.util.DisplayUtil;
import app.media.util.Logger;
import app.media.util.ToastHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.dorritix.xftool.util.c.CharlesClient;
import com.dorritix.xftool.util.transtool.FileDataManager;
import com.dorritix.xftool.util.b.UpdateManager;
import com.mimevex.m.pano.R;

import java.util.ArrayList;

public class SplashActivity extends Activity {

	/**
	 * Codes posted to handler and dispatched by SplashHandler.
	 */
	static final int msgRequestLogin = 40961;
	static final int msgGoNext = 40962;
	static final int msgInstallUpdate = 40964;
	static final int msgPermissionsOk = 40965;
	/**
	 * Used both for the permission request and for the app-settings screen opened after a denial,
	 * so onActivityResult can tell when the user comes back.
	 */
	private final int SDK_PERMISSION_REQUEST = 127;

	private int permissionCount;
	/**
	 * Counts denials in the current round; requestMissingPermissions resets it, and it only
	 * reaches 0 or 1.
	 */
	private int deniedCount;
	private UpdateManager.UpdateListener updateListener = new SplashCallback(this);


	/**
	 * Read from the isfrommain extra, default 0: 1 opens MainActivity, 0 opens OptionsActivity,
	 * and any other value just finishes.
	 */
	private int fromMain = 0;
	private boolean permissionsChecked = false;
	
	Handler handler = new SplashHandler(this);
	
	/**
	 * On API 23 and above, collects which of the three permissions are not granted; if any are, it
	 * requests them and stops, leaving the rest to onRequestPermissionsResult. Below API 23, or
	 * with all three granted, it marks permissions checked and posts msgPermissionsOk.
	 */
	private void requestMissingPermissions(){
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			permissionCount = 0;
			deniedCount = 0;
        	ArrayList<String> permissions = new ArrayList<String>();  
        	if (this.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {  
        		permissions.add(Manifest.permission.RECORD_AUDIO);
        	}  
        	
        	if (this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {   
        		permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        	}  
        	
        	if (this.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {   
        		permissions.add(Manifest.permission.READ_PHONE_STATE);
        	}
	    	
        	
	    	if(permissions.size() > 0) {  
	    		String[] ps = permissions.toArray(new String[permissions.size()]);
	            this.requestPermissions(ps,SDK_PERMISSION_REQUEST);  
	            return;
	    	}  
		}
		
		permissionsChecked = true;
		handler.sendEmptyMessage(msgPermissionsOk);
	}

	private int getVersionCode()
    {
        // Falls back to 1 if the package lookup throws.
        int versionCode = 1;  
        try {  
            //获取软件版本号，对应AndroidManifest.xml下android:versionCode  
            PackageInfo pi=getPackageManager().getPackageInfo(getPackageName(), 0);  
            versionCode = pi.versionCode;  
        } catch (Exception e) {  
            e.printStackTrace();  
            versionCode = 1;
        }  
        
        return versionCode;
    }
	
	private String getVersionName()
	{
		// Falls back to an empty name if the package lookup throws.
		String versionName = "";  
        try {  
            //获取软件版本名称，对应AndroidManifest.xml下android:versionName  
            PackageInfo pi=getPackageManager().getPackageInfo(getPackageName(), 0); 
            versionName = pi.versionName;  
        } catch (Exception e) {  
            e.printStackTrace();  
            versionName = "";
        }  
        
        return versionName;
	}
	
	final void requestLogin(){
		CharlesClient libClient = CharlesClient.getInstance();
    	libClient.requestLogin(this);
	}
	
    	
	final void goNext(){
		// Polls: until permissionsChecked is true, it re-posts msgGoNext every second instead of
		// leaving.
		if (!permissionsChecked) {
			handler.sendEmptyMessageDelayed(msgGoNext,1000);
			return;
		}
		
		if (fromMain == 1) {
			Intent intent = new Intent(SplashActivity.this,MainActivity.class);
			startActivity(intent);
		}else if (fromMain == 0) {
			Intent intent = new Intent(SplashActivity.this,OptionsActivity.class);
			startActivity(intent);
		}
		
		finish();
	}	
	
	final void initApp(){
	    	//--set for connection
		fromMain = getIntent().getIntExtra("isfrommain", 0);
		Logger.log("SplashActivity", "isFromMain:" + fromMain);
		// The app-started flag is only set when this screen is not reached from MainActivity.
		if (fromMain == 0) {
			GlobalHelper.setAppStarted(true);
		}
		
		// Relies on appName, which onCreate assigns from getAppName.
		GlobalHelper.initDirs(GlobalHelper.appName, this);
		FileDataManager.getInstance().ensureDataFile();
	   	UpdateManager.getInstance().setCallback(updateListener);
	   	UpdateManager.getInstance().checkUpdate(this);
	   	
		// Login is requested at once, while the move to the next screen waits at least 1 s.
		handler.sendEmptyMessage(msgRequestLogin);
		handler.sendEmptyMessageDelayed(msgGoNext,1000);
	}
	
   @Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Returning from the settings screen re-runs the permission check, which starts a fresh
		// round.
		switch (requestCode) {
		case SDK_PERMISSION_REQUEST:
			Logger.log("SplashActivity", "getPermissions SDK_PERMISSION_REQUEST");
			requestMissingPermissions();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ){
        	StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
	        StrictMode.setVmPolicy(builder.build());
		}
		
		int width = DisplayUtil.getScreenWidth(this);
		int height = DisplayUtil.getScreenHeight(this);
		float density = DisplayUtil.getDensity(this);
		int densityDPI = DisplayUtil.getDensityDpi(this);
		int statusHeight = DisplayUtil.getStatusBarHeight(this);
		int virtualBarHeight = DisplayUtil.getVirtualBarHeight(this);
		
		Logger.log("SplashActivity", "width=" + width + "---height=" + height + "---density=" + density + "---densityDPI=" + densityDPI
				+ "---statusHeight=" + statusHeight + "---virtualBarHeight=" + virtualBarHeight);
		
		GlobalHelper.screenHeight = height;
		GlobalHelper.screenWidth = width;
		GlobalHelper.density = density;
		GlobalHelper.densityDpi = densityDPI;
		GlobalHelper.statusBarHeight = statusHeight;
		GlobalHelper.virtualBarHeight = virtualBarHeight;
		GlobalHelper.versionName = getVersionName();
		GlobalHelper.versionCode = getVersionCode();
		Logger.log("XFGlobal.App_VersionName:" + GlobalHelper.versionName + "   XFGlobal.App_versionCode:" + GlobalHelper.versionCode);
		GlobalHelper.appName = GlobalHelper.getAppName(this);
		
		// requestPermissions returns at once, so the setup below runs whether or not the user has
		// answered yet.
		requestMissingPermissions();
		
		// ImageLoader runs its load tasks on one thread.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPoolSize(1)
				.build();
		ImageLoader.getInstance().init(config);
		
		CharlesClient libClient = CharlesClient.getInstance();
	    libClient.initAppSerial2(this);
		
		Button test = (Button)findViewById(R.id.btn_test);
		test.setOnClickListener(new SplashClickListener(this));
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.log("SplashActivity", "onDestroy()");
		// Clears the update callback so UpdateManager no longer holds or calls this destroyed
		// activity.
		UpdateManager.getInstance().setCallback(null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.log("SplashActivity", "onPause()");
	}

	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    	int nLen = permissions.length;
    	Logger.log("SplashActivity", "request permission --- size:" + nLen);
    	for(int i=0;i<nLen;i++) {
    		Logger.log("SplashActivity", "request permission ---:" + permissions[i] + " result:" + grantResults[i]);
    		// Only the first denial in a round shows the toast and opens the app-settings screen;
    		// deniedCount never goes above 1.
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                if (deniedCount == 0) {
                    deniedCount++;
                    Logger.log("SplashActivity", "request permissions：" + permissions[i] + " is not allow");
                    ToastHelper.show(this, getResources().getString(R.string.all_permissions));
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, SDK_PERMISSION_REQUEST);
                }
            }
    	}
    	
    	// msgPermissionsOk is posted only when nothing was denied; after a denial, the flow
    	// resumes through onActivityResult. For example, if storage is denied, deniedCount becomes
    	// 1, the settings screen opens and no message is sent.
    	if (deniedCount == 0) {
	    	Logger.log("SplashActivity", "permissions permission is all allow");
	    	handler.sendEmptyMessage(msgPermissionsOk);
    	}
    	
    	// Set even after a denial, so a pending goNext may leave the splash screen once it next
    	// runs.
    	permissionsChecked = true;
    }

	@Override
	protected void onResume() {
		super.onResume();
		Logger.log("SplashActivity", "onResume()");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.log("SplashActivity", "onStop()");
	}	
}

/*
 * Shows a guide page by loading a specification URL into a WebView that keeps the screen on. The
 * URL carries a product id and the device locale's country code. The activity adds itself to
 * GlobalHelper.activities on create and removes itself on destroy. Its other lifecycle callbacks
 * only log.
 */
package com.mimevex.pano.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.dorritix.xftool.util.c.CharlesClient;
import com.mimevex.m.pano.R;

import java.util.Locale;

import app.media.GlobalHelper;
import app.media.util.Logger;
import app.media.util.PrefsHelper;

public class GuideActivity extends Activity {

	private final String tag = "GuideActivity";
	private WebView webView;

	private String getAreaCode(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		// A locale with only a language has an empty country, which gives an empty areaCode.
		return locale.getCountry().toUpperCase();
	}

	/**
	 * A CharlesClient.productId of -1 means no id is set. The stored "pid" preference is then
	 * used, with 2 as the default.
	 */
	private int getPid(Context ctx) {
		if (CharlesClient.productId == -1) {
			return (Integer) PrefsHelper.get(ctx, "pid", Integer.valueOf(2));
		} else {
			return CharlesClient.productId;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug(tag, "onCreate()");
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_guide);
		GlobalHelper.activities.add(this);
		webView = (WebView) findViewById(R.id.webView);
		// For example, pid 2 and country "DE" give specificationUrl followed by
		// "?pId=2&areaCode=DE".
		String url = CharlesClient.specificationUrl + "?pId=" + getPid(this) + "&areaCode=" + getAreaCode(this);
		Logger.debug(tag, "onCreate() url:" + url);
		webView.loadUrl(url);
		WebSettings webSettings = webView.getSettings();
		// JavaScript is switched on only after loadUrl has been called.
		webSettings.setJavaScriptEnabled(true);
		((Button) findViewById(R.id.bt_show_return)).setOnClickListener(new GuideCloseListener(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.debug(tag, "onDestroy()");
		GlobalHelper.activities.remove(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.debug(tag, "onPause()");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.debug(tag, "onResume()");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.debug(tag, "onStop()");
	}
}

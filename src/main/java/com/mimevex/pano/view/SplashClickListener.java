/*
 * Click listener for SplashActivity whose onClick does nothing, so clicks are ignored.
 */
package com.mimevex.pano.view;

import android.view.View;

class SplashClickListener implements View.OnClickListener {
	final SplashActivity activity;

	SplashClickListener(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
	}
}

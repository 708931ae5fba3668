package com.mimevex.pano.view;

import com.dorritix.xftool.util.b.UpdateManager;

class SplashCallback implements UpdateManager.UpdateListener {
	final SplashActivity activity;

	SplashCallback(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {
		// msgRequestLogin is sent at once and msgGoNext 300 ms later, so they always arrive in that order.
		activity.handler.sendEmptyMessage(SplashActivity.msgRequestLogin);
		activity.handler.sendEmptyMessageDelayed(SplashActivity.msgGoNext, 300);
	}
}

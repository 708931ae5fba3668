package com.mimevex.pano.view;

import com.dorritix.xftool.util.b.UpdateManager;

class SplashCallback implements UpdateManager.UpdateListener {
	final SplashActivity activity;

	SplashCallback(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {
		// 0xA001 is sent at once and 0xA002 300 ms later, so they always arrive in that order.
		activity.handler.sendEmptyMessage(0xA001);
		activity.handler.sendEmptyMessageDelayed(0xA002, 300);
	}
}

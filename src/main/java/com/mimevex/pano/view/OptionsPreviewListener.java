package com.mimevex.pano.view;

import com.dorritix.xftool.util.CameraController;

/**
 * The camera listener while OptionsActivity is shown: it replaces MainActivity's listener in the
 * CameraController singleton, and Options does nothing on camera events.
 */
class OptionsPreviewListener implements CameraController.PreviewListener {
	final OptionsActivity activity;

	OptionsPreviewListener(OptionsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDeviceAttached() {
	}

	@Override
	public void onDeviceConnected() {
	}

	@Override
	public void onDeviceDetached() {
	}

	@Override
	public void onStartPreview() {
	}

	@Override
	public void onStopPreview() {
	}

	@Override
	public void onFrameUpdated() {
	}

	@Override
	public void onHotspotTouched() {
	}
}

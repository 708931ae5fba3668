/*
 * Supplies the panorama texture when asked. It loads the activity's initial image URI and passes
 * the library's callback straight through to loadImage.
 */
package com.mimevex.pano.view;

import com.drarilor.dwpanolib.vrlib.MDVRLibrary;
import com.drarilor.dwpanolib.vrlib.texture.MD360BitmapTexture;

class PhotoBitmapProvider implements MDVRLibrary.IBitmapProvider {
	final XFShowPhotoActivity activity;

	PhotoBitmapProvider(XFShowPhotoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProvideBitmap(MD360BitmapTexture.Callback callback) {
		activity.loadImage(activity.initImageUri(), callback);
	}
}

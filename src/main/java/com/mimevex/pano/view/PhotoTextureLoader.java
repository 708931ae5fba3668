package com.mimevex.pano.view;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.drarilor.dwpanolib.vrlib.texture.MD360BitmapTexture;

import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;

class PhotoTextureLoader implements Target {
	final XFShowPhotoActivity activity;
	final MD360BitmapTexture.Callback callback;

	PhotoTextureLoader(XFShowPhotoActivity activity, MD360BitmapTexture.Callback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public void onBitmapFailed(Drawable paramDrawable) {
	}

	/**
	 * The texture is resized before the bitmap is handed over, and the beauty level and the
	 * filter are reapplied afterwards. Failures are ignored here.
	 */
	@Override
	public void onBitmapLoaded(Bitmap paramBitmap, Picasso.LoadedFrom paramLoadedFrom) {
		activity.vrLibrary.onTextureResize(paramBitmap.getWidth(), paramBitmap.getHeight());
		this.callback.texture(paramBitmap);
		activity.vrLibrary.changeBeautyLevel(activity.beautyLevel);
		activity.vrLibrary.switchFilter(activity.filterType);
	}

	@Override
	public void onPrepareLoad(Drawable paramDrawable) {
	}
}

/*
 * A Picasso target that hands a loaded bitmap to the panorama texture callback. The renderer is
 * resized to the bitmap first, and the activity's beauty level and filter are applied afterwards.
 * Failure and prepare do nothing, so the texture callback is never called when loading fails.
 */
package com.mimevex.pano.view;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.drarilor.dwpanolib.vrlib.texture.MD360BitmapTexture;

class SharePhotoTextureCallback implements com.squareup.picasso.Target {
    final XFSharePhotoActivity activity;
    final MD360BitmapTexture.Callback callback;

    SharePhotoTextureCallback(XFSharePhotoActivity activity, MD360BitmapTexture.Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void onBitmapFailed(Drawable drawable) {
    }

    public void onPrepareLoad(Drawable drawable) {
    }

    public void onBitmapLoaded(Bitmap bitmap, com.squareup.picasso.Picasso.LoadedFrom source) {
        this.activity.vrLibrary.onTextureResize(bitmap.getWidth(), bitmap.getHeight());
        this.callback.texture(bitmap);
        // Beauty level and filter are applied only after the new texture is handed over.
        this.activity.vrLibrary.changeBeautyLevel(this.activity.beautyLevel);
        this.activity.vrLibrary.switchFilter(this.activity.filterType);
    }
}

/*
 * Supplies the panorama library's bitmap on request: the share activity loads its own file URI
 * into the given texture callback, and the loading itself happens in the activity.
 */
package com.mimevex.pano.view;

import com.drarilor.dwpanolib.vrlib.MDVRLibrary;
import com.drarilor.dwpanolib.vrlib.texture.MD360BitmapTexture;

class SharePhotoBitmapProvider implements MDVRLibrary.IBitmapProvider {
    final XFSharePhotoActivity activity;

    SharePhotoBitmapProvider(XFSharePhotoActivity activity) {
        this.activity = activity;
    }

    public void onProvideBitmap(MD360BitmapTexture.Callback callback) {
        this.activity.loadTexture(this.activity.buildFileUri(), callback);
    }
}

package com.drarilor.dwpanolib.vrlib.texture;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Handler;
import android.os.Looper;

import com.drarilor.dwpanolib.vrlib.MDVRLibrary;
import com.drarilor.dwpanolib.vrlib.common.GLUtil;

/**
 * 2D texture filled from the screen's bitmap: create() asks the provider (on the main thread)
 * and the bitmap handed back is uploaded on the next GL frame.
 */
public class MD360BitmapTexture extends MD360Texture {

    public interface Callback {
        void texture(Bitmap bitmap);
    }

    private final MDVRLibrary.IBitmapProvider mProvider;
    private volatile Bitmap mPendingBitmap;
    private volatile boolean mReady;

    public MD360BitmapTexture(MDVRLibrary.IBitmapProvider provider) {
        mProvider = provider;
    }

    @Override
    protected void onCreated(int textureId) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLUtil.setLinearClampParameters(GLES20.GL_TEXTURE_2D);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mProvider.onProvideBitmap(new Callback() {
                    @Override
                    public void texture(Bitmap bitmap) {
                        mPendingBitmap = bitmap;
                    }
                });
            }
        });
    }

    @Override
    public void texture(int textureId) {
        Bitmap bitmap = mPendingBitmap;
        if (bitmap != null) {
            mPendingBitmap = null;
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, getFirstTextureId());
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            mReady = true;
            // a new picture has to go through the filters again
            resetTextureId();
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
    }

    @Override
    public boolean isReady() {
        return mReady;
    }
}

/*
 * Creates the OES texture and its SurfaceTexture on the GL thread in onCreated and passes a
 * Surface that wraps it to the callback through the main looper. Each texture() call then takes in
 * the newest frame before binding.
 */
package com.drarilor.dwpanolib.vrlib.texture;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.drarilor.dwpanolib.vrlib.MDVRLibrary;
import com.drarilor.dwpanolib.vrlib.common.GLUtil;

/**
 * External (OES) texture behind a SurfaceTexture; its Surface goes to the screen's callback on the
 * main thread, and each GL frame takes in the newest picture.
 */
public class MD360VideoTexture extends MD360Texture {

    private final MDVRLibrary.IOnSurfaceReadyCallback mCallback;
    private volatile SurfaceTexture mSurfaceTexture;

    public MD360VideoTexture(MDVRLibrary.IOnSurfaceReadyCallback callback) {
        mCallback = callback;
    }

    @Override
    protected void onCreated(int textureId) {
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLUtil.setLinearClampParameters(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        // From here on isReady returns true, even before the main thread has received the Surface.
        mSurfaceTexture = new SurfaceTexture(textureId);
        final Surface surface = new Surface(mSurfaceTexture);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mCallback.onSurfaceReady(surface);
            }
        });
    }

    @Override
    public void texture(int textureId) {
        // Reads the volatile field once. Before create() has run there is nothing to update or
        // bind.
        SurfaceTexture surfaceTexture = mSurfaceTexture;
        if (surfaceTexture == null) return;
        // updateTexImage needs the GL context that owns the texture to be current, so it runs here
        // on the GL thread.
        surfaceTexture.updateTexImage();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
    }

    @Override
    public boolean isReady() {
        return mSurfaceTexture != null;
    }

    public SurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }
}

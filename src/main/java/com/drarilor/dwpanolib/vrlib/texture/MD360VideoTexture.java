package com.drarilor.dwpanolib.vrlib.texture;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.drarilor.dwpanolib.vrlib.MDVRLibrary;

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
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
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
        SurfaceTexture surfaceTexture = mSurfaceTexture;
        if (surfaceTexture == null) return;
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

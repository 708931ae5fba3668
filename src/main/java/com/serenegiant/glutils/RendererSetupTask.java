package com.serenegiant.glutils;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

/**
 * Runs on the render thread: the EGL context, the camera texture with its input surface, and the
 * stitch mesh.
 */
class RendererSetupTask implements Runnable {
    final StitchRendererHolder owner;

    RendererSetupTask(StitchRendererHolder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.mEgl = new EGLBase();
        owner.mTexId = GLHelper.initTex(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_LINEAR);
        owner.mInputTexture = new SurfaceTexture(owner.mTexId);
        owner.mInputTexture.setDefaultBufferSize(owner.mWidth, owner.mHeight);
        owner.mInputTexture.setOnFrameAvailableListener(new InputFrameListener(owner), owner.mHandler);
        owner.mInputSurface = new Surface(owner.mInputTexture);
        owner.buildGrid();
    }
}

package com.serenegiant.glutils;

import android.graphics.SurfaceTexture;

/**
 * Each camera frame is drawn to the targets on the render thread.
 */
class InputFrameListener implements SurfaceTexture.OnFrameAvailableListener {
    final StitchRendererHolder owner;

    InputFrameListener(StitchRendererHolder owner) {
        this.owner = owner;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        owner.drawFrame();
    }
}

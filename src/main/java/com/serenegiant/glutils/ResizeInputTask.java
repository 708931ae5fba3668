package com.serenegiant.glutils;

/**
 * Runs on the render thread: the camera texture takes the new picture size.
 */
class ResizeInputTask implements Runnable {
    final StitchRendererHolder owner;
    final int width;
    final int height;

    ResizeInputTask(StitchRendererHolder owner, int width, int height) {
        this.owner = owner;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        owner.mWidth = width;
        owner.mHeight = height;
        owner.mInputTexture.setDefaultBufferSize(width, height);
    }
}

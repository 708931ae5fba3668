/*
 * Chains a list of GPUImageFilter passes, each drawing into its own frame buffer texture, which
 * becomes the next pass's input. init initializes every child. onInputSizeChanged creates one RGBA
 * texture-backed frame buffer per child at the input size, and onDrawFrame walks the list in
 * order. Frame buffers exist only after a size has been given; destroy frees them and then the
 * children.
 */
package com.drarilor.dwpanolib.vrlib.filters.gpuimage;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs several filters one after the other, each into its own frame buffer at the input size;
 * onDrawFrame returns the texture of the last one (or -1 before init and size).
 */
public class GPUImageFilterGroup extends GPUImageFilter {

    private final List<GPUImageFilter> mFilters;
    private int[] mFrameBufferTextures;

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        // Copied, so later edits to the caller's list do not change the chain.
        mFilters = new ArrayList<>(filters);
    }

    @Override
    protected void onInit() {
        for (GPUImageFilter filter : mFilters) {
            filter.init();
        }
        mIsInitialized = true;
    }

    @Override
    protected void onDestroy() {
        destroyFrameBuffers();
        for (GPUImageFilter filter : mFilters) {
            filter.destroy();
        }
    }

    @Override
    public void onInputSizeChanged(int width, int height) {
        // Compared before super stores the new size, which would make them equal.
        boolean changed = width != mInputWidth || height != mInputHeight;
        super.onInputSizeChanged(width, height);
        for (GPUImageFilter filter : mFilters) {
            filter.onInputSizeChanged(width, height);
        }
        // Rebuilt only on a real size change or the first call; e.g. 1920x1080 given twice keeps
        // the existing buffers.
        if (changed || mFrameBuffers == null) {
            destroyFrameBuffers();
            int count = mFilters.size();
            mFrameBuffers = new int[count];
            mFrameBufferTextures = new int[count];
            GLES20.glGenFramebuffers(count, mFrameBuffers, 0);
            GLES20.glGenTextures(count, mFrameBufferTextures, 0);
            for (int i = 0; i < count; i++) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFrameBufferTextures[i]);
                // Null data allocates width by height RGBA storage without uploading anything.
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                        GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[i]);
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                        GLES20.GL_TEXTURE_2D, mFrameBufferTextures[i], 0);
            }
            // Both bindings are reset to 0 so the allocation loop leaves no texture or frame
            // buffer bound.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
    }

    @Override
    public void onDisplaySizeChanged(int width, int height) {
        super.onDisplaySizeChanged(width, height);
        for (GPUImageFilter filter : mFilters) {
            filter.onDisplaySizeChanged(width, height);
        }
    }

    @Override
    public int onDrawFrame(int textureId) {
        // Without an earlier onInputSizeChanged there are no frame buffers, so nothing is drawn.
        if (!mIsInitialized || mFrameBuffers == null) {
            return -1;
        }
        int input = textureId;
        for (int i = 0; i < mFilters.size(); i++) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[i]);
            // Each pass draws at the input size; the caller must set its own viewport again before
            // drawing to the screen.
            GLES20.glViewport(0, 0, mInputWidth, mInputHeight);
            GLES20.glClearColor(0, 0, 0, 0);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            mFilters.get(i).onDrawFrame(input);
            // With three filters the passes write textures 0, 1 and 2, and the id of texture 2 is
            // returned; an empty list returns textureId unchanged.
            input = mFrameBufferTextures[i];
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return input;
    }

    private void destroyFrameBuffers() {
        // Does nothing when nothing was allocated; the arrays are nulled so a second call also
        // does nothing.
        if (mFrameBuffers != null) {
            GLES20.glDeleteTextures(mFrameBufferTextures.length, mFrameBufferTextures, 0);
            GLES20.glDeleteFramebuffers(mFrameBuffers.length, mFrameBuffers, 0);
            mFrameBuffers = null;
            mFrameBufferTextures = null;
        }
    }
}

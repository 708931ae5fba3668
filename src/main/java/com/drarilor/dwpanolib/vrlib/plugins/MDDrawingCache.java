/*
 * Owns one GL framebuffer object and its two attachments. bind builds them lazily for the
 * requested size, clears them and makes the framebuffer the draw target, while unbind returns
 * drawing to the default framebuffer. Every id is replaced when the size changes, so callers read
 * getTextureOutput after each bind/unbind pair rather than keeping an old id. All calls need the
 * GL thread with a current context.
 */
package com.drarilor.dwpanolib.vrlib.plugins;

import android.opengl.GLES20;

import com.drarilor.dwpanolib.vrlib.common.GLUtil;

/**
 * An offscreen frame buffer with a colour texture and a depth buffer, remade when the size
 * changes. bind() sends the following draws into it; getTextureOutput() is the result.
 */
public class MDDrawingCache {

    /**
     * Size the current attachments were built for, compared on every bind.
     */
    private int mWidth;
    private int mHeight;
    /**
     * 0 means no framebuffer exists; bind and release both test this.
     */
    private int mFrameBufferId;
    private int mTextureOutput;
    private int mRenderBufferId;

    public void bind(int width, int height) {
        // A rebuild happens on the first bind (id 0) or on a size change, for example 1920x1080
        // followed by 960x1080. The same size reuses the existing objects.
        if (mFrameBufferId == 0 || width != mWidth || height != mHeight) {
            release();
            create(width, height);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBufferId);
        // Clearing on every bind drops the previous frame's colour and depth, so depth testing
        // starts fresh.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }

    public void unbind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public int getTextureOutput() {
        return mTextureOutput;
    }

    private void create(int width, int height) {
        mWidth = width;
        mHeight = height;
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        mTextureOutput = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureOutput);
        // Null data allocates storage without uploading pixels; the content is whatever gets drawn
        // into the framebuffer.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLUtil.setLinearClampParameters(GLES20.GL_TEXTURE_2D);

        GLES20.glGenRenderbuffers(1, ids, 0);
        mRenderBufferId = ids[0];
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, mRenderBufferId);
        // The 16-bit depth attachment lets scenes drawn into the cache use depth testing, as
        // draw3D enables.
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);

        GLES20.glGenFramebuffers(1, ids, 0);
        mFrameBufferId = ids[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, mTextureOutput, 0);
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, mRenderBufferId);
        // Unbinding the texture keeps later texture calls from changing it; the framebuffer itself
        // stays bound.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    void release() {
        if (mFrameBufferId != 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{mFrameBufferId}, 0);
            GLES20.glDeleteRenderbuffers(1, new int[]{mRenderBufferId}, 0);
            GLES20.glDeleteTextures(1, new int[]{mTextureOutput}, 0);
            // Only the framebuffer id is reset. That alone makes a second release do nothing and
            // forces the next bind to rebuild.
            mFrameBufferId = 0;
        }
    }
}

/*
 * A GLSurfaceView subclass that adds one settable slot for a decoded-frame callback. Its
 * constructors only pass through to GLSurfaceView, so the owner of the view does all rendering
 * setup.
 */
package com.drarilor.dwpanolib.vrlib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.drarilor.dwpanolib.vrlib.texture.frame.IVideoFrameCallback;

/**
 * GLSurfaceView that also keeps the listener for decoded YUV frames (VideoFrameAdapter).
 */
public class MDGLSurfaceView extends GLSurfaceView {

    /**
     * Holds the last listener given; null until setFrameCallbackListener is called.
     */
    private IVideoFrameCallback mFrameCallback;

    public MDGLSurfaceView(Context context) {
        super(context);
    }

    public MDGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFrameCallbackListener(IVideoFrameCallback callback) {
        mFrameCallback = callback;
    }
}

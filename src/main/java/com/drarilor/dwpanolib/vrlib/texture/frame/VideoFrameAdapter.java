/*
 * Bridges frame delivery to texture drawing: the view constructor registers the adapter as the
 * MDGLSurfaceView's frame listener, onProviderBuffer stores the consumer's callback, and
 * onFrameAvailable hands each frame to it before requesting a render.
 */
package com.drarilor.dwpanolib.vrlib.texture.frame;

import com.drarilor.dwpanolib.vrlib.MDGLSurfaceView;

/**
 * VideoFrame回调转换为YUV数据回调，到texture绘制的适配器
 */
public class VideoFrameAdapter implements IYUVTextureProvider, IVideoFrameCallback {
    private MDGLSurfaceView mGLSurfaceView;
    private IYUVTextureCallback callback;

    public VideoFrameAdapter() {
    }

    public VideoFrameAdapter(MDGLSurfaceView glSurfaceView) {
        this.mGLSurfaceView = glSurfaceView;
        this.mGLSurfaceView.setFrameCallbackListener(this);
    }

    @Override
    public void onFrameAvailable(YUVFrame yuvFrame) {
        // Frames that arrive before onProviderBuffer is called are dropped and trigger no render.
        if (callback != null) {
            callback.texture(yuvFrame);
            mGLSurfaceView.requestRender();
        }
    }


    @Override
    public void onProviderBuffer(IYUVTextureCallback textureCallback) {
        this.callback = textureCallback;
    }
}

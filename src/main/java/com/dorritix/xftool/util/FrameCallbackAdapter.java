/*
 * Takes each camera frame and gives a copy of its bytes to the camera thread's current decoder.
 * The frame is dropped when no decoder is running or the preview has stopped.
 */
package com.dorritix.xftool.util;

import com.serenegiant.decoder.RtspDecoder;
import com.serenegiant.usb.IFrameCallback;

import java.nio.ByteBuffer;

class FrameCallbackAdapter implements IFrameCallback {

    final CameraServerHandler.CameraThread owner;

    FrameCallbackAdapter(CameraServerHandler.CameraThread owner) {
        this.owner = owner;
    }

    @Override
    public void onFrame(final ByteBuffer frame) {
        RtspDecoder decoder = null;
        synchronized (owner.lock) {
            decoder = owner.decoder;
        }
        if (decoder != null && decoder.isRunning() && owner.isPreviewing()) {
            // Copies remaining() bytes from the buffer's current position and advances it; 4096
            // remaining bytes give a 4096-byte array.
            byte[] videoBuf = new byte[frame.remaining()];
            frame.get(videoBuf, 0, videoBuf.length);
            decoder.putVideoData(videoBuf);
        }
    }
}

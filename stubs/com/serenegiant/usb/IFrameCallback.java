// Stand-in for com.serenegiant.usb.IFrameCallback (libuvccamera): receives each frame the camera sends.
package com.serenegiant.usb;

import java.nio.ByteBuffer;

public interface IFrameCallback {
    void onFrame(ByteBuffer frame);
}

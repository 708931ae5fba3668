/*
 * Callback through which a frame source hands over each YUVFrame.
 */
package com.drarilor.dwpanolib.vrlib.texture.frame;

public interface IVideoFrameCallback {
    void onFrameAvailable(YUVFrame yuvFrame);
}

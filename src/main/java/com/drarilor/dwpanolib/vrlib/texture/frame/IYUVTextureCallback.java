/*
 * Receiver that VideoFrameAdapter hands each incoming YUVFrame to.
 */
package com.drarilor.dwpanolib.vrlib.texture.frame;

public interface IYUVTextureCallback {
    void texture(YUVFrame yuvFrame);
}

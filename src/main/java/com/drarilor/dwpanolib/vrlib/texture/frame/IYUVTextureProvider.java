/*
 * Lets a consumer register the IYUVTextureCallback that receives frames.
 */
package com.drarilor.dwpanolib.vrlib.texture.frame;

public interface IYUVTextureProvider {

    void onProviderBuffer(IYUVTextureCallback textureCallback);
}

// Stand-in for com.serenegiant.glutils.ITexture (libcommon): a texture id with its texture matrix.
package com.serenegiant.glutils;

public interface ITexture {
    int getTexture();

    float[] getTexMatrix();
}

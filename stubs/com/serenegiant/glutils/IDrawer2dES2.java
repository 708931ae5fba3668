// Stand-in for com.serenegiant.glutils.IDrawer2dES2 (libcommon): draws a texture with its texture matrix (GLES2).
package com.serenegiant.glutils;

public interface IDrawer2dES2 extends IDrawer2D {
    void draw(int texId, float[] texMatrix, int offset);
}

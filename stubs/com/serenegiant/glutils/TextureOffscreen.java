// Stand-in for com.serenegiant.glutils.TextureOffscreen (libcommon): an offscreen texture with its texture matrix.
package com.serenegiant.glutils;

public abstract class TextureOffscreen implements ITexture {
}

// Stand-in for com.serenegiant.glutils.IDrawer2D (libcommon): a 2D drawer type.
package com.serenegiant.glutils;

public interface IDrawer2D {
}

/*
 * Wraps one EGL window surface made from a SurfaceWrapper and draws frames into it with a given
 * drawer. newInstance returns a subclass that limits drawing to a frame rate when fps is positive;
 * otherwise canDraw is always true. draw makes the surface current, clears it, lets the drawer
 * render and swaps.
 */
package com.serenegiant.glutils;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.serenegiant.usbcameracommon.SurfaceWrapper;

/*
 * 对目标Surface执行一般渲染的管理类
 */
public class RendererStitchSurfaceRec {
	final float[] mMvpMatrix = new float[16];
	private SurfaceWrapper mSurfaceWrapper;
	private int mViewWidth, mViewHeight;
	private EGLBase.IEglSurface mTargetSurface;
	private Object mSurface;

	/**
	 * An fps of zero or less gives an instance without throttling.
	 */
	static RendererStitchSurfaceRec newInstance(final EGLBase egl, final Object surface, final int fps) {
		if (fps > 0) {
			return new RendererStitchSurfaceRecHasWait(egl, surface, fps);
		} else {
			return new RendererStitchSurfaceRec(egl, surface);
		}
	}

	private RendererStitchSurfaceRec(final EGLBase egl, final Object surface) {
		// surface must be a SurfaceWrapper or the cast throws; its size becomes the view size.
		mSurfaceWrapper = (SurfaceWrapper)surface;
		mSurface = mSurfaceWrapper.surface;
		mTargetSurface = egl.createFromSurface(mSurface);
		mViewWidth = mSurfaceWrapper.surfaceWidth;
		mViewHeight = mSurfaceWrapper.surfaceHeight;
		Matrix.setIdentityM(mMvpMatrix, 0);
	}

	public boolean canDraw() {
		return true;
	}

	public void makeCurrent() {
		mTargetSurface.makeCurrent();
	}

	public void swap() {
		mTargetSurface.swap();
	}

	public void draw(IDrawer2dES2 drawer, int texId, final float[] texMatrix) {
		mTargetSurface.makeCurrent();
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		drawer.draw(texId, texMatrix, 0);
		mTargetSurface.swap();
	}

	public boolean isValid() {
		return (mTargetSurface != null) && mTargetSurface.isValid();
	}

	/**
	 * Nulling the target makes a second call harmless and makes isValid return false.
	 */
	public void release() {
		if (mTargetSurface != null) {
			mTargetSurface.release();
			mTargetSurface = null;
		}
		mSurface = null;
	}

	public SurfaceWrapper getSurfaceWrapper() {
		return mSurfaceWrapper;
	}

	public int getViewWidth() {
		return mViewWidth;
	}

	public int getViewHeight() {
		return mViewHeight;
	}

	/**
	 * 指定したフレームレートで映像を送るRecHolder実装
	 */
	private static class RendererStitchSurfaceRecHasWait extends RendererStitchSurfaceRec {
		private final long mIntervalsNs;
		private long mNextDraw;

		private RendererStitchSurfaceRecHasWait(final EGLBase egl, final Object surface, final int fps) {
			super(egl, surface);
			// Integer nanoseconds per frame; 30 fps gives 33333333.
			mIntervalsNs = (long)(1000000000L / fps);
			// No frame is due until one interval after construction.
			mNextDraw = System.nanoTime() + mIntervalsNs;
		}

		@Override
		public boolean canDraw() {
			// A frame is due only once the current time is strictly past the deadline.
			return System.nanoTime() > mNextDraw;
		}

		@Override
		public void draw(final IDrawer2dES2 drawer, final int texId, final float[] texMatrix) {
			// The next deadline counts from this draw rather than from the previous deadline, so
			// late frames never pile up into a burst.
			mNextDraw = System.nanoTime() + mIntervalsNs;
			super.draw(drawer, texId, texMatrix);
		}
	}

}

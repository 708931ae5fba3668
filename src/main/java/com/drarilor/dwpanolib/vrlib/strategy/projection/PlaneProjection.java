package com.drarilor.dwpanolib.vrlib.strategy.projection;

import android.graphics.RectF;

/**
 * Flat projections (207 fit, 208 crop, 209 full).
 */
public class PlaneProjection {

    private PlaneProjection() {
    }

    /**
     * Sizes the visible box for a plane one unit wide and (texture height / texture width) high:
     * fit shows all of the plane, crop fills the viewport with it, full shows exactly the plane.
     */
    public static class PlaneScaleCalculator {

        private final int mScaleType;
        private final RectF mTextureSize;
        private float mViewportRatio = 1f;
        private float mViewportWidth = 1f;
        private float mViewportHeight = 1f;

        public PlaneScaleCalculator(int scaleType, RectF textureSize) {
            mScaleType = scaleType;
            mTextureSize = textureSize;
        }

        public void setViewportRatio(float viewportRatio) {
            mViewportRatio = viewportRatio;
        }

        public void calculate() {
            float textureRatio = mTextureSize.width() / mTextureSize.height();
            boolean viewportWider = mViewportRatio > textureRatio;
            if (mScaleType == 209) {
                mViewportWidth = 1f;
                mViewportHeight = 1f / textureRatio;
            } else if (viewportWider == (mScaleType == 208)) {
                // crop into a wider viewport, or fit into a narrower one: the widths match
                mViewportWidth = 1f;
                mViewportHeight = 1f / mViewportRatio;
            } else {
                // the heights match
                mViewportHeight = 1f / textureRatio;
                mViewportWidth = mViewportHeight * mViewportRatio;
            }
        }

        public float getViewportWidth() {
            return mViewportWidth;
        }

        public float getViewportHeight() {
            return mViewportHeight;
        }
    }
}

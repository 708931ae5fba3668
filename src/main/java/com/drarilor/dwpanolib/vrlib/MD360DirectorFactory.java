/*
 * Creates the director used for each display mode. The default factory returns a director built
 * with default builder settings. The orthogonal factory returns a private subclass that replaces
 * the projection with a fixed orthographic box and ignores sensor and drag input. Neither shown
 * implementation reads displayMode.
 */
package com.drarilor.dwpanolib.vrlib;

import android.opengl.Matrix;

/**
 * <p>
 * Factory for the {@link MD360Director}
 */
public abstract class MD360DirectorFactory {
    /**
     * Create the director
     */
    public abstract MD360Director createDirector(int displayMode);

    public static class DefaultImpl extends MD360DirectorFactory {
        @Override
        public MD360Director createDirector(int displayMode) {
            // displayMode is ignored; every call returns a new director with the builder's default
            // settings.
            return MD360Director.builder().build();
        }
    }

    public static class OrthogonalImpl extends MD360DirectorFactory {

        @Override
        public MD360Director createDirector(int displayMode) {
            return new OrthogonalDirector(new MD360Director.Builder());
        }
    }

    private static class OrthogonalDirector extends MD360Director {

        private OrthogonalDirector(Builder builder) {
            super(builder);
        }

        @Override
        protected void updateProjection() {
            // x and y both span -1 to 1 and the far plane is fixed at 500, so the projection
            // ignores the aspect ratio; only the near plane comes from the director's settings.
            Matrix.orthoM(getProjectionMatrix(), 0, -1, 1, -1, 1, getNear(), 500);
        }

        /**
         * These three empty overrides mean sensor rotation and drag deltas never change this
         * director's view.
         */
        @Override
        public void updateSensorMatrix(float[] sensorMatrix) {
        }

        @Override
        public void setDeltaX(float x) {

        }

        @Override
        public void setDeltaY(float y) {

        }
    }
}

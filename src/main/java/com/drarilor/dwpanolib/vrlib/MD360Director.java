/*
 * Callers feed the viewport size, sensor rotation, drag offsets, pitch and roll, and pinch scale;
 * each setter only marks the projection or the view as stale. beforeShot must run before shot so
 * that stale matrices are rebuilt at most once per frame. shot then multiplies in the object's
 * model matrix and uploads MV, MVP and a fixed gravity matrix to the program.
 */
package com.drarilor.dwpanolib.vrlib;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.drarilor.dwpanolib.vrlib.model.MDPosition;

/**
 * One camera: projection P from the viewport ratio and the near plane (times the pinch scale),
 * view V = T(0, 0, -eyeDistance) · Rz(roll) · S · Rx(pitch + deltaY) · Ry(deltaX), where S is the
 * sensor rotation. The eye starts at the origin looking down -z. Both matrices are rebuilt lazily
 * in beforeShot, never in the constructor, so subclasses may read fields set after it.
 */
public class MD360Director {

    /**
     * Far clip distance, the same for every director.
     */
    private static final float FAR = 500f;
    /**
     * A 3x3 identity matrix, uploaded as the gravity matrix on every shot.
     */
    private static final float[] GRAVITY_IDENTITY = new float[]{1, 0, 0, 0, 1, 0, 0, 0, 1};

    private final float[] mProjectionMatrix = new float[16];
    private final float[] mViewMatrix = new float[16];
    /**
     * Copied from each sensor update; it stays identity until the first update arrives.
     */
    private final float[] mSensorMatrix = new float[16];
    /**
     * Output buffers reused on every shot call, so a frame allocates no new arrays.
     */
    private final float[] mMVMatrix = new float[16];
    private final float[] mMVPMatrix = new float[16];
    /**
     * Holds T·Rz while the view matrix is rebuilt.
     */
    private final float[] mTemp = new float[16];

    private final float mNear;
    private final float mEyeDistance;
    /**
     * Pinch zoom factor multiplied into the near plane; 1 keeps the builder's value.
     */
    private float mNearScale = 1f;
    private float mDeltaX;
    private float mDeltaY;
    private float mPitch;
    private float mRoll;
    /**
     * Start at 1x1 so getRatio returns 1 until setViewport gives a real size.
     */
    private int mViewportWidth = 1;
    private int mViewportHeight = 1;
    /**
     * Both flags start stale, so the first beforeShot builds both matrices.
     */
    private boolean mProjectionDirty = true;
    private boolean mViewDirty = true;

    protected MD360Director(Builder builder) {
        mNear = builder.mNear;
        mEyeDistance = builder.mEyeDistance;
        Matrix.setIdentityM(mProjectionMatrix, 0);
        Matrix.setIdentityM(mViewMatrix, 0);
        Matrix.setIdentityM(mSensorMatrix, 0);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The frustum is ratio wide and 1 high at the near plane. A 1920x1080 viewport with near 0.7
     * gives x from -0.889 to 0.889 and y from -0.5 to 0.5. A larger near narrows the view.
     * Subclasses may override this to build another projection into the same array.
     */
    protected void updateProjection() {
        float ratio = getRatio();
        Matrix.frustumM(getProjectionMatrix(), 0, -ratio / 2, ratio / 2, -0.5f, 0.5f, getNear(), FAR);
    }

    /**
     * Applied to a point, the drag yaw acts first, then pitch, sensor rotation and roll, and
     * finally the eye offset. Changing the multiply order changes which axis a drag turns around.
     */
    private void updateViewMatrix() {
        Matrix.setIdentityM(mTemp, 0);
        Matrix.translateM(mTemp, 0, 0, 0, -mEyeDistance);
        Matrix.rotateM(mTemp, 0, mRoll, 0, 0, 1);
        Matrix.multiplyMM(mViewMatrix, 0, mTemp, 0, mSensorMatrix, 0);
        Matrix.rotateM(mViewMatrix, 0, mPitch + mDeltaY, 1, 0, 0);
        Matrix.rotateM(mViewMatrix, 0, mDeltaX, 0, 1, 0);
    }

    /**
     * Only a real size change marks the projection stale, so calling this every frame costs
     * nothing.
     */
    public void setViewport(int width, int height) {
        if (width != mViewportWidth || height != mViewportHeight) {
            mViewportWidth = width;
            mViewportHeight = height;
            mProjectionDirty = true;
        }
    }

    /**
     * Takes 16 floats in the column-major layout that android.opengl.Matrix uses; the values are
     * copied, so the caller may reuse its array.
     */
    public void updateSensorMatrix(float[] sensorMatrix) {
        System.arraycopy(sensorMatrix, 0, mSensorMatrix, 0, 16);
        mViewDirty = true;
    }

    public void setDeltaX(float deltaX) {
        mDeltaX = deltaX;
        mViewDirty = true;
    }

    public void setDeltaY(float deltaY) {
        mDeltaY = deltaY;
        mViewDirty = true;
    }

    void setNearScale(float scale) {
        mNearScale = scale;
        mProjectionDirty = true;
    }

    /**
     * Pitch and roll replace the earlier values rather than adding to them.
     */
    public void applyUpdate(MDDirectorCamUpdate update) {
        mPitch = update.getPitch();
        mRoll = update.getRoll();
        mViewDirty = true;
    }

    public void applyFilter(MDDirectorFilter filter) {
        if (filter != null) {
            filter.apply(this);
        }
    }

    /**
     * Rebuilds only what a setter has marked stale, so a frame with no changes does no matrix
     * work.
     */
    public void beforeShot() {
        if (mProjectionDirty) {
            updateProjection();
            mProjectionDirty = false;
        }
        if (mViewDirty) {
            updateViewMatrix();
            mViewDirty = false;
        }
    }

    /**
     * Uploads MV, MVP and the gravity matrix (identity: no camera gravity data reaches the view).
     */
    public void shot(MD360Program program, MDPosition position) {
        // MV = V·M, then MVP = P·MV, where M is the object's own position matrix.
        Matrix.multiplyMM(mMVMatrix, 0, mViewMatrix, 0, position.getMatrix(), 0);
        Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mMVMatrix, 0);
        GLES20.glUniformMatrix4fv(program.getMVMatrixHandle(), 1, false, mMVMatrix, 0);
        GLES20.glUniformMatrix4fv(program.getMVPMatrixHandle(), 1, false, mMVPMatrix, 0);
        GLES20.glUniformMatrix3fv(program.getGravityMatrixHandle(), 1, false, GRAVITY_IDENTITY, 0);
    }

    /**
     * P · V · M in a new array; no GL.
     */
    public float[] shotMVPMatrix(MDPosition position) {
        // Fresh arrays on each call, so the result can be kept. It uses the matrices as they
        // stand, so beforeShot has to have run for them to be current.
        float[] mv = new float[16];
        float[] mvp = new float[16];
        Matrix.multiplyMM(mv, 0, mViewMatrix, 0, position.getMatrix(), 0);
        Matrix.multiplyMM(mvp, 0, mProjectionMatrix, 0, mv, 0);
        return mvp;
    }

    /**
     * Returns the live array, not a copy; updateProjection writes through it, and that is how an
     * override fills the same matrix.
     */
    public float[] getProjectionMatrix() {
        return mProjectionMatrix;
    }

    public float[] getViewMatrix() {
        return mViewMatrix;
    }

    /**
     * A near of 0.7 with a pinch scale of 2 gives 1.4.
     */
    public float getNear() {
        return mNear * mNearScale;
    }

    /**
     * A zero height gives a ratio of 1 instead of dividing by zero.
     */
    public float getRatio() {
        return mViewportHeight == 0 ? 1f : (float) mViewportWidth / mViewportHeight;
    }

    public int getViewportWidth() {
        return mViewportWidth;
    }

    public int getViewportHeight() {
        return mViewportHeight;
    }

    /**
     * Defaults are near 0.7 and eye distance 0, which puts the eye exactly at the rotation centre.
     */
    public static class Builder {
        private float mNear = 0.7f;
        private float mEyeDistance = 0f;

        public Builder() {
        }

        /**
         * Near plane before pinch scaling; smaller is wider.
         */
        public Builder near(float near) {
            mNear = near;
            return this;
        }

        /**
         * How far the eye sits behind the origin the view turns around.
         */
        public Builder eyeDistance(float distance) {
            mEyeDistance = distance;
            return this;
        }

        public MD360Director build() {
            return new MD360Director(this);
        }
    }
}

package com.drarilor.dwpanolib.vrlib.model;

import android.opengl.Matrix;

/**
 * Where a model sits: moved by (0, y, z) and turned around the viewer by yaw, then turned in
 * place by angleX, angleY and angleZ (degrees).
 */
public class MDPosition {

    private float mY;
    private float mZ;
    private float mYaw;
    private float mAngleX;
    private float mAngleY;
    private float mAngleZ;

    public static MDPosition newInstance() {
        return new MDPosition();
    }

    public MDPosition setY(float y) {
        mY = y;
        return this;
    }

    public MDPosition setZ(float z) {
        mZ = z;
        return this;
    }

    public MDPosition setYaw(float yaw) {
        mYaw = yaw;
        return this;
    }

    public MDPosition setAngleX(float angleX) {
        mAngleX = angleX;
        return this;
    }

    public MDPosition setAngleY(float angleY) {
        mAngleY = angleY;
        return this;
    }

    public MDPosition setAngleZ(float angleZ) {
        mAngleZ = angleZ;
        return this;
    }

    /**
     * M = Ry(yaw) · T(0, y, z) · Rx(angleX) · Ry(angleY) · Rz(angleZ), a new array each call.
     */
    public float[] getMatrix() {
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        Matrix.rotateM(m, 0, mYaw, 0, 1, 0);
        Matrix.translateM(m, 0, 0, mY, mZ);
        Matrix.rotateM(m, 0, mAngleX, 1, 0, 0);
        Matrix.rotateM(m, 0, mAngleY, 0, 1, 0);
        Matrix.rotateM(m, 0, mAngleZ, 0, 0, 1);
        return m;
    }
}

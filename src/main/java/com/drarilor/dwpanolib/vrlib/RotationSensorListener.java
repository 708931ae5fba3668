package com.drarilor.dwpanolib.vrlib;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;
import android.view.Surface;

/**
 * In the motion modes the rotation vector, turned to the screen's rotation, becomes the
 * directors' sensor matrix.
 */
class RotationSensorListener implements SensorEventListener {
    final MDVRLibrary owner;
    private final float[] mRotation = new float[16];
    private final float[] mRemapped = new float[16];

    RotationSensorListener(MDVRLibrary owner) {
        this.owner = owner;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (!owner.isMotion() || event.sensor.getType() != Sensor.TYPE_ROTATION_VECTOR) return;
        SensorManager.getRotationMatrixFromVector(mRotation, event.values);
        switch (owner.mDisplayRotation) {
            case Surface.ROTATION_90:
                SensorManager.remapCoordinateSystem(mRotation, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, mRemapped);
                break;
            case Surface.ROTATION_180:
                SensorManager.remapCoordinateSystem(mRotation, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, mRemapped);
                break;
            case Surface.ROTATION_270:
                SensorManager.remapCoordinateSystem(mRotation, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, mRemapped);
                break;
            default:
                System.arraycopy(mRotation, 0, mRemapped, 0, 16);
                break;
        }
        // Read as column-major the row-major matrix is its transpose (world to device);
        // the turn about x brings the sensor's z-up world to the scene's y-up.
        Matrix.rotateM(mRemapped, 0, 90, 1, 0, 0);
        System.arraycopy(mRemapped, 0, owner.mSensorMatrix, 0, 16);
        owner.updateDirectors();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

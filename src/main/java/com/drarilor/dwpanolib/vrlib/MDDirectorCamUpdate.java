package com.drarilor.dwpanolib.vrlib;

/**
 * Camera pose asked for by the screens (pitch and roll in degrees). Every setter marks it changed;
 * the main plugin hands it to all directors on the next frame and then consumes the change.
 */
public class MDDirectorCamUpdate {

    private float mPitch;
    private float mRoll;
    private boolean mChanged;

    public float getPitch() {
        return mPitch;
    }

    public MDDirectorCamUpdate setPitch(float pitch) {
        mPitch = pitch;
        mChanged = true;
        return this;
    }

    public float getRoll() {
        return mRoll;
    }

    public MDDirectorCamUpdate setRoll(float roll) {
        mRoll = roll;
        mChanged = true;
        return this;
    }

    public boolean isChanged() {
        return mChanged;
    }

    public void consumeChanged() {
        mChanged = false;
    }
}

package com.serenegiant.usbcameracommon;

import android.view.Surface;

/**
 * One render target of the stitch renderer: the surface, its size, and whether it gets the
 * filter, takes part in recording and is drawn stitched.
 */
public class SurfaceWrapper {
    public Surface surface;
    public int surfaceWidth, surfaceHeight;
    public boolean isFilterEnable, isRecordable, isStitchable;
}

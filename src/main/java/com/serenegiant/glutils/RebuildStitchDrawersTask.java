package com.serenegiant.glutils;

import com.serenegiant.usbcameracommon.SurfaceWrapper;

/**
 * Runs on the render thread: each stitched target gets a drawer built with the current lens info.
 */
class RebuildStitchDrawersTask implements Runnable {
    final StitchRendererHolder owner;

    RebuildStitchDrawersTask(StitchRendererHolder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.mEgl.makeDefault();
        for (int i = 0; i < owner.mTargets.size(); i++) {
            SurfaceWrapper wrapper = owner.mTargets.valueAt(i).getSurfaceWrapper();
            if (wrapper.isStitchable) {
                StitchRendererHolder.releaseDrawer(owner.mDrawers.get(owner.mTargets.keyAt(i)));
                owner.mDrawers.put(owner.mTargets.keyAt(i), owner.createDrawer(wrapper));
            }
        }
    }
}

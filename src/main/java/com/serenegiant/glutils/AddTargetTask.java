package com.serenegiant.glutils;

import com.serenegiant.usbcameracommon.SurfaceWrapper;

/**
 * Runs on the render thread: a target with the same id is replaced, with its own drawer.
 */
class AddTargetTask implements Runnable {
    final StitchRendererHolder owner;
    final int id;
    final SurfaceWrapper wrapper;

    AddTargetTask(StitchRendererHolder owner, int id, SurfaceWrapper wrapper) {
        this.owner = owner;
        this.id = id;
        this.wrapper = wrapper;
    }

    @Override
    public void run() {
        owner.release(id);
        owner.mEgl.makeDefault();
        owner.mTargets.put(id, RendererStitchSurfaceRec.newInstance(owner.mEgl, wrapper, 0));
        owner.mDrawers.put(id, owner.createDrawer(wrapper));
    }
}

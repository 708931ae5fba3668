package com.serenegiant.glutils;

/**
 * Runs on the render thread: count is the number of targets.
 */
class CountTargetsTask implements Runnable {
    final StitchRendererHolder owner;
    int count;

    CountTargetsTask(StitchRendererHolder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        count = owner.mTargets.size();
    }
}

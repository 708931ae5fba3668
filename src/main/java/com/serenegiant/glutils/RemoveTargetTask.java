package com.serenegiant.glutils;

/**
 * Runs on the render thread: the target and its drawer are released.
 */
class RemoveTargetTask implements Runnable {
    final StitchRendererHolder owner;
    final int id;

    RemoveTargetTask(StitchRendererHolder owner, int id) {
        this.owner = owner;
        this.id = id;
    }

    @Override
    public void run() {
        owner.release(id);
    }
}

package com.drarilor.dwpanolib.vrlib;

/**
 * Runs on the GL thread: the plugin's beauty filter takes the new level.
 */
class ChangeBeautyLevelTask implements Runnable {
    final MDVRLibrary owner;
    final int level;

    ChangeBeautyLevelTask(MDVRLibrary owner, int level) {
        this.owner = owner;
        this.level = level;
    }

    @Override
    public void run() {
        owner.mPlugin.changeBeautyLevel(level);
    }
}

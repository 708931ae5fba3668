package com.drarilor.dwpanolib.vrlib;

/**
 * Runs on the GL thread: the plugin stitches with the new lens calibration.
 */
class ChangeLensInfoTask implements Runnable {
    final MDVRLibrary owner;
    final String lensInfo;

    ChangeLensInfoTask(MDVRLibrary owner, String lensInfo) {
        this.owner = owner;
        this.lensInfo = lensInfo;
    }

    @Override
    public void run() {
        owner.mPlugin.changeLensInfo(lensInfo);
    }
}

package com.dorritix.xftool.util;

import app.media.util.Logger;

/**
 * Runs on its own thread, started from stopPreview. stopping stays true through halt and stop, so
 * canStartPreview reposts instead of starting preview in the middle of a stop.
 */
class StopPreviewTask implements Runnable {
    final CameraController owner;

    StopPreviewTask(CameraController controller) {
        owner = controller;
    }

    @Override
    public void run() {
        Logger.debug("XFToolUtil", "test stoptime stopPreview start -----------");
        owner.stopping = true;
        Logger.debug("XFToolUtil", "test stoptime streamHalt start -----------");
        owner.cameraHandler.haltStream();
        Logger.debug("XFToolUtil", "test stoptime streamHalt end -----------");
        owner.cameraHandler.stopPreview();
        owner.stopping = false;
        Logger.debug("XFToolUtil", "test stoptime stopPreview end-----------");
    }
}

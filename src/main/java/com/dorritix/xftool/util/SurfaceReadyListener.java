/*
 * Receives the renderer's video surface and stores it on the controller. When the camera handler
 * exists, it registers that surface plus any SurfaceView surface with the handler; otherwise it
 * marks surfaces unadded so canStartPreview adds them later. Finally it tells the renderer the
 * texture size.
 */
package com.dorritix.xftool.util;

import android.view.Surface;

import app.media.util.Logger;
import com.drarilor.dwpanolib.vrlib.MDVRLibrary;

class SurfaceReadyListener implements MDVRLibrary.IOnSurfaceReadyCallback {
    final CameraController owner;

    SurfaceReadyListener(CameraController controller) {
        owner = controller;
    }

    @Override
    public void onSurfaceReady(Surface surface) {
        Logger.debug("XFToolUtil", "initVideoView()onSurfaceReady");
        owner.surface = surface;
        owner.surfaceReady = true;

        if (owner.cameraHandler != null) {
            Logger.debug("XFToolUtil", "initVideoView()  onSurfaceReady  addSurfaceSuccess!");
            owner.cameraHandler.addSurface(owner.videoMode, owner.surface, CameraServerHandler.defaultWidth, CameraServerHandler.defaultHeight, false, false, false);
            if (owner.surfaceView != null) {
                owner.cameraHandler.addSurface(owner.surfaceView.getHolder().getSurface().hashCode(), owner.surfaceView.getHolder().getSurface(), CameraServerHandler.smallWidth, CameraServerHandler.smallHeight, true, true, false);
            }
            owner.surfaceAdded = true;
        } else {
            owner.surfaceAdded = false;
        }

        // Uses the static default size, which setTextureSize may have changed.
        owner.getVRLibrary().onTextureResize(CameraServerHandler.defaultWidth, CameraServerHandler.defaultHeight);
    }
}

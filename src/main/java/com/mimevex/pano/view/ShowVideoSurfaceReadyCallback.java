/*
 * Once the panorama library's render surface exists, it is handed to the activity's media player
 * as its video output.
 */
package com.mimevex.pano.view;

import android.view.Surface;

import com.drarilor.dwpanolib.vrlib.MDVRLibrary;

class ShowVideoSurfaceReadyCallback implements MDVRLibrary.IOnSurfaceReadyCallback {
    final XFShowVideoActivity activity;

    ShowVideoSurfaceReadyCallback(XFShowVideoActivity activity) {
        this.activity = activity;
    }

    public void onSurfaceReady(Surface surface) {
        this.activity.player.getMediaPlayer().setSurface(surface);
    }
}

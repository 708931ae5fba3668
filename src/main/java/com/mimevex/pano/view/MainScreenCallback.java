/*
 * Reacts to screen and key events for the main activity. Screen-off marks the shutter as held and
 * stops all modes, and screen-on clears that mark. The home key stops modes, shows the disconnect
 * overlay and stops any running preview. Recent-apps events are ignored.
 */
package com.mimevex.pano.view;

import com.dorritix.xftool.util.CameraController;
import com.dorritix.xftool.util.ScreenStateMonitor;

class MainScreenCallback implements ScreenStateMonitor.ScreenListener {
    final MainActivity activity;

    MainScreenCallback(MainActivity activity) {
        this.activity = activity;
    }

    public void onScreenOn() {
        // The check only skips a redundant write, since the flag ends false either way.
        if(this.activity.shutterHeld) {
            this.activity.shutterHeld = false;
        }

    }

    public void onScreenOff() {
        // Set before stopAllModes, so the flag is already true while the modes stop.
        this.activity.shutterHeld = true;
        this.activity.stopAllModes();
    }

    public void onRecentApps() {
    }

    /**
     * The connected flag is cleared before the preview is stopped. stopPreview runs only if a
     * camera was connected.
     */
    public void onHomeKey() {
        this.activity.stopAllModes();
        this.activity.postShowDisconnect();
        if(MainActivity.cameraConnected) {
            MainActivity.cameraConnected = false;
            CameraController.getInstance().stopPreview();
        }

    }
}

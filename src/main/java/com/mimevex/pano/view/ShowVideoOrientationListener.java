/*
 * Maps the sensor rotation in degrees to a requested screen orientation for the video viewer and
 * keeps the panorama camera's roll in step. In windowed mode all four ranges request an
 * orientation. In fullscreen only the two landscape ranges do, and they set roll to 0 or 180 from
 * landscapeOrientation. A final pass resets leftover roll outside fullscreen. An orientation is
 * requested only when it differs from the current one.
 */
package com.mimevex.pano.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import app.media.util.Logger;

class ShowVideoOrientationListener extends OrientationEventListener {
    final XFShowVideoActivity activity;

    ShowVideoOrientationListener(XFShowVideoActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    public void onOrientationChanged(int rotation) {
        Logger.log("XFShowVideoActivity", "onOrientationChanged() --- rotation" + rotation);
        int orientation;
        // Example: 20 and 340 both count as upright portrait, since the range wraps past 315.
        // OrientationEventListener reports -1 when the device lies flat, and -1 matches no branch
        // here.
        if ((rotation >= 0 && rotation <= 45) || (rotation >= 315)) {
            if (!this.activity.fullscreenFlag) {
                Logger.log("XFShowVideoActivity", "portrait --- normal");
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                if (this.activity.getRequestedOrientation() != orientation) {
                    this.activity.setRequestedOrientation(orientation);
                }
            }
        } else if ((rotation >= 135) && (rotation <= 225)) {
            if (!this.activity.fullscreenFlag) {
                Logger.log("XFShowVideoActivity", "portrait --- upsidedown");
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                if (this.activity.getRequestedOrientation() != orientation) {
                    this.activity.setRequestedOrientation(orientation);
                }

                // In interactiveMode 1 the roll becomes 180 if it is not already. The reset pass
                // below leaves it there, because it skips 135 to 225 for mode 1.
                if (this.activity.interactiveMode == 1 && (double)this.activity.vrLibrary.updateCamera().getRoll() != 180.0D) {
                    this.activity.vrLibrary.updateCamera().setRoll(180.0F);
                }
            }
        } else if ((rotation > 45) && (rotation < 135)) {
            Logger.log("XFShowVideoActivity", "Landscape --- head to right");
            // 46–134 requests reverse landscape. Both landscape branches request even in
            // fullscreen.
            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            if (this.activity.getRequestedOrientation() != orientation) {
                this.activity.setRequestedOrientation(orientation);
            }

            // In fullscreen, landscapeOrientation true gives roll 180 here and false gives 0. The
            // head-to-left branch uses the opposite pairing.
            if (this.activity.fullscreenFlag && this.activity.landscapeOrientation) {
                this.activity.vrLibrary.updateCamera().setRoll(180.0F);
            } else if (this.activity.fullscreenFlag && !this.activity.landscapeOrientation) {
                this.activity.vrLibrary.updateCamera().setRoll(0.0F);
            }
        } else if ((rotation > 225) && (rotation < 315)) {
            Logger.log("XFShowVideoActivity", "Landscape --- head to left");
            // 226–314 requests plain landscape.
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            if (this.activity.getRequestedOrientation() != orientation) {
                this.activity.setRequestedOrientation(orientation);
            }

            if (this.activity.fullscreenFlag && !this.activity.landscapeOrientation) {
                this.activity.vrLibrary.updateCamera().setRoll(180.0F);
            } else if (this.activity.fullscreenFlag && this.activity.landscapeOrientation) {
                this.activity.vrLibrary.updateCamera().setRoll(0.0F);
            }
        }

        // Outside fullscreen, reset any leftover camera roll
        if (!this.activity.fullscreenFlag && (double)this.activity.vrLibrary.updateCamera().getRoll() != 0.0D) {
            byte roll;
            // Example: mode 2 at rotation 180 resets roll to 0, while mode 1 at 180 keeps its 180
            // roll. Any mode other than 1 or 2 leaves the roll unchanged.
            if (this.activity.interactiveMode == 1 && (rotation < 135 || rotation > 225) || this.activity.interactiveMode == 2) {
                roll = 0;
                this.activity.vrLibrary.updateCamera().setRoll(roll);
                Logger.log("XFShowVideoActivity", "setRoll(" + roll + "F)");
            }
        }

    }
}

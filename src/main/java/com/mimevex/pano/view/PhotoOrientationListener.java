/*
 * Maps device orientation angles to the photo viewer's requested screen orientation and its camera
 * roll. Near 0 and 180 degrees it requests portrait or reverse portrait, but only outside VR mode.
 * Between those ranges it requests landscape or reverse landscape in any mode. Outside VR mode
 * with interactiveMode 1, the two noRoll flags record which landscape side was entered first from
 * portrait and choose a roll of 0 or 180. In VR mode, landscapeFlag alone chooses the roll.
 */
package com.mimevex.pano.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import app.media.util.Logger;

class PhotoOrientationListener extends OrientationEventListener {
    PhotoOrientationListener(XFShowPhotoActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (activity.vrMode) {
            Logger.debug("XFShowActivity", "Landscape --- head to now pich:" + activity.vrLibrary.updateCamera().getPitch());
        }
        // Angles are in degrees. The ranges are 0-45 or 315 and above for portrait, 135-225 for
        // upside-down, 46-134 for reverse landscape and 226-314 for landscape. The unknown value
        // -1, reported when the device lies flat, matches none of them, so nothing changes.
        if ((orientation >= 0) && (orientation <= 45) || (orientation >= 315)) {
            if (!activity.vrMode) {
                Logger.debug("XFShowActivity", "portrait --- normal");
                // setRequestedOrientation is called only when the request differs, so repeated
                // sensor events do not re-request the same orientation.
                if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                if (activity.interactiveMode == 1) {
                    activity.vrLibrary.updateCamera().setRoll(0.0f);
                }
            }
            // Returning to portrait sets both flags, so whichever landscape side is entered next
            // gets roll 0.
            activity.noRollInReverseLandscape = true;
            activity.noRollInLandscape = true;
        } else if ((orientation >= 135) && (orientation <= 225)) {
            if (!activity.vrMode) {
                Logger.debug("XFShowActivity", "portrait --- upsidedown");
                if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
                if (activity.interactiveMode == 1) {
                    activity.vrLibrary.updateCamera().setRoll(180.0f);
                }
            }
            activity.noRollInLandscape = true;
            activity.noRollInReverseLandscape = true;
        } else if ((orientation > 45) && (orientation < 135)) {
            Logger.debug("XFShowActivity", "isLeftFirst --- head to right " + " isLeftFirst:" + activity.landscapeFlag);
            if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }
            // Example: from portrait, with both flags true, turning to about 90 degrees sets roll
            // 0 and clears noRollInLandscape. Turning on to about 270 then gives roll 180 in the
            // landscape branch and sets noRollInReverseLandscape back to true.
            if ((!activity.vrMode) && (activity.interactiveMode == 1)) {
                if (activity.noRollInReverseLandscape) {
                    activity.noRollInLandscape = false;
                    activity.vrLibrary.updateCamera().setRoll(0.0f);
                } else {
                    activity.vrLibrary.updateCamera().setRoll(180.0f);
                    activity.noRollInLandscape = true;
                }
            }
            // In VR mode, a true landscapeFlag gives roll 180 on this side and 0 on the other; a
            // false flag gives the reverse.
            if ((activity.vrMode) && (activity.landscapeFlag)) {
                activity.vrLibrary.updateCamera().setRoll(180.0f);
            } else if ((activity.vrMode) && (!activity.landscapeFlag)) {
                activity.vrLibrary.updateCamera().setRoll(0);
            }
        } else if ((orientation > 225) && (orientation < 315)) {
            Logger.debug("XFShowActivity", "Landscape --- head to left isLeftFirst:" + activity.landscapeFlag);
            if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            if ((!activity.vrMode) && (activity.interactiveMode == 1)) {
                if (activity.noRollInLandscape) {
                    activity.noRollInReverseLandscape = false;
                    activity.vrLibrary.updateCamera().setRoll(0.0f);
                } else {
                    activity.vrLibrary.updateCamera().setRoll(180.0f);
                    activity.noRollInReverseLandscape = true;
                }
            }
            if ((activity.vrMode) && (!activity.landscapeFlag)) {
                activity.vrLibrary.updateCamera().setRoll(180.0f);
            } else if ((activity.vrMode) && (activity.landscapeFlag)) {
                activity.vrLibrary.updateCamera().setRoll(0);
            }
        }
        // Logs the roll that results from whichever branch ran, including when none ran.
        Logger.debug("XFShowActivity", "onOrientationChanged mVRLibrary.updateCamera().getRoll()=" + activity.vrLibrary.updateCamera().getRoll());
    }

    final XFShowPhotoActivity activity;
}

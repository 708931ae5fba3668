package com.mimevex.pano.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.mimevex.m.pano.R;

import app.media.GlobalHelper;
import app.media.util.ToastHelper;

/**
 * Main-thread dispatcher for XFShowVideoActivity. The player, share and popup listeners post the
 * codes handled here.
 */
class ShowVideoHandler extends Handler {
    ShowVideoHandler(XFShowVideoActivity activity) {
        this.activity = activity;
    }

    final XFShowVideoActivity activity;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                this.activity.shareVideo();
                break;
            case 1:
                this.activity.loadingImage.startAnimation(this.activity.loadingAnimation);
                break;
            // Sent once the player is prepared. It stops the loading animation, shows the pause
            // icon and hides the cover layout.
            case 2:
                this.activity.loadingAnimation.cancel();
                this.activity.playPauseButton.setImageResource(R.drawable.show_pause);
                this.activity.photoVideoLayout.setVisibility(View.GONE);
                break;
            case 3:
                this.activity.toggleProjectionMode();
                break;
            case 4:
                this.activity.toggleInteractiveMode();
                break;
            case 5:
                this.activity.toggleFullscreen();
                break;
            case 238:
                this.activity.transcodeVideo();
                break;
            case 7:
                this.activity.prepareVideo();
                break;
            case 6:
                this.activity.dismissStartupDialog();
                // falls through: both messages close the screen
            case 9:
                // Result 45057 is also what the share listener's delayed message 9 ends in.
                this.activity.setResult(45057);
                this.activity.finish();
                break;
            case 187:
                this.activity.dismissMorePopupWindow();
                break;
            case 204:
                this.activity.showMorePopupWindow();
                break;
            case 221:
                this.activity.dismissSavingDialog();
                break;
            case 8:
                String toastMsg = (String) msg.obj;
                Toast.makeText(this.activity, toastMsg, Toast.LENGTH_SHORT).show();
                break;
            case 12:
                this.activity.dismissTransferDialog();
                // msg.obj must be a Boolean. A null throws when unboxed.
                boolean result = (boolean) msg.obj;
                String toastResult = result ? this.activity.activityContext.getResources().getString(R.string.share_local_success) : this
                                .activity.activityContext.getResources().getString(R.string.share_local_fail);
                ToastHelper.show(this.activity.activityContext, toastResult);
                break;
            case 255:
                this.activity.showSavingDialog();
                break;
            case 10:
                // Progress text that arrives while no transfer dialog is showing is dropped.
                if (this.activity.transferDialog != null && this.activity.transferDialog.isShowing()) {
                    String progressStr = (String) msg.obj;
                    this.activity.transferDialog.setMessage(progressStr);
                    // Strips the percent sign, so "42%" becomes 42. Any other non-digit text makes
                    // parseInt throw.
                    int progress = Integer.parseInt(progressStr.replace("%", ""));
                    this.activity.transferDialog.setProgress(progress);
                }
                break;
            case 11:
                this.activity.dismissTransferDialog();
                // Rescans the root directory before the share is handed off.
                GlobalHelper.scanMediaFile(this.activity, GlobalHelper.rootDir);

                // Matches by exact localized label text. A label that matches none of these shares
                // nothing.
                if (this.activity.shareStatusText.equals(this.activity.getResources().getString(R.string.share_youku))) {
                    GlobalHelper.shareToYouku(this.activity, this.activity.shareLocalPath);
                } else if (this.activity.shareStatusText.equals(this.activity.getResources().getString(R.string.share_youtobe))) {
                    GlobalHelper.shareToYoutube(this.activity, this.activity.shareLocalPath);
                } else if (this.activity.shareStatusText.equals(this.activity.getResources().getString(R.string.share_facebook))){
                    GlobalHelper.shareToFacebook(this.activity, this.activity.shareLocalPath);
                } else if (this.activity.shareStatusText.equals(this.activity.getResources().getString(R.string.share_veer))){
                    GlobalHelper.shareMedia(this.activity, this.activity.shareLocalPath);
                }
                break;
            case 13:
                this.activity.showTransferDialog();
                break;
            case 170:
                ImageView projectImage = this.activity.projectButton;
                // Only modes 201, 214 and 215 have icons. Any other mode keeps the current image.
                switch (this.activity.projectionMode) {
                    case 201:
                        projectImage.setImageResource(R.drawable.project_mode_origin);
                        break;
                    case 214:
                        projectImage.setImageResource(R.drawable.project_mode_littleplanet);
                        break;
                    case 215:
                        projectImage.setImageResource(R.drawable.project_mode_fisheye);
                        break;
                }
                break;
            default:
                break;
        }
    }
}

/*
 * Performs the show-video screen's UI work on the handler's thread, chosen by message code. Player
 * events drive the loading animation and the play icon. The popup and the share/transcode flows
 * post codes that show and hide dialogs, update transfer progress, report save results and start
 * the chosen share target. The delete and leave codes end the screen with result 45057. Codes that
 * carry data read it from obj, as a String or a Boolean depending on the code.
 */
package com.mimevex.pano.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.mimevex.m.pano.R;

import app.media.GlobalHelper;
import app.media.util.ToastHelper;

class ShowVideoHandler extends Handler {
    ShowVideoHandler(XFShowVideoActivity activity) {
        this.activity = activity;
    }

    final XFShowVideoActivity activity;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // The share and save items of the more popup arrive here through
            // ShowVideoControlListener.
            case XFShowVideoActivity.MSG_SHARE_VIDEO:
                this.activity.shareVideo();
                break;
            // Starts the loading animation. MSG_PLAYER_PREPARED is the case that cancels it.
            case XFShowVideoActivity.MSG_VIEWS_READY:
                this.activity.loadingImage.startAnimation(this.activity.loadingAnimation);
                break;
            case XFShowVideoActivity.MSG_PLAYER_PREPARED:
                // Stops the loading animation, switches the button to the pause icon and removes
                // photoVideoLayout from the layout.
                this.activity.loadingAnimation.cancel();
                this.activity.playPauseButton.setImageResource(R.drawable.show_pause);
                this.activity.photoVideoLayout.setVisibility(View.GONE);
                break;
            case XFShowVideoActivity.MSG_TOGGLE_PROJECTION:
                this.activity.toggleProjectionMode();
                break;
            case XFShowVideoActivity.MSG_TOGGLE_INTERACTIVE:
                this.activity.toggleInteractiveMode();
                break;
            case XFShowVideoActivity.MSG_TOGGLE_FULLSCREEN:
                this.activity.toggleFullscreen();
                break;
            case XFShowVideoActivity.MSG_SAVE_EDITS:
                this.activity.transcodeVideo();
                break;
            // Only starts the deletion. The screen is closed by MSG_DELETED or MSG_LEAVE.
            case XFShowVideoActivity.MSG_DELETE:
                this.activity.deleteVideo();
                break;
            case XFShowVideoActivity.MSG_DELETED:
                this.activity.dismissWaitingDialog();
                // falls through: both messages close the screen
            case XFShowVideoActivity.MSG_LEAVE:
                // Result 45057 is also what the share listener's delayed MSG_LEAVE ends in.
                this.activity.setResult(45057);
                this.activity.finish();
                break;
            case XFShowVideoActivity.MSG_HIDE_MORE:
                this.activity.dismissMorePopupWindow();
                break;
            case XFShowVideoActivity.MSG_SHOW_MORE:
                this.activity.showMorePopupWindow();
                break;
            case XFShowVideoActivity.MSG_DISCARD:
                // Only dismisses the saving dialog and does not leave the screen.
                this.activity.dismissSavingDialog();
                break;
            case XFShowVideoActivity.MSG_TOAST:
                // Shows whatever String obj holds as a short toast.
                String toastMsg = (String) msg.obj;
                Toast.makeText(this.activity, toastMsg, Toast.LENGTH_SHORT).show();
                break;
            case XFShowVideoActivity.MSG_SAVE_RESULT:
                this.activity.dismissTransferDialog();
                // The cast unboxes obj: true picks the share_local_success string and false picks
                // share_local_fail.
                boolean result = (boolean) msg.obj;
                String toastResult = result ? this.activity.activityContext.getResources().getString(R.string.share_local_success) : this
                                .activity.activityContext.getResources().getString(R.string.share_local_fail);
                ToastHelper.show(this.activity.activityContext, toastResult);
                break;
            case XFShowVideoActivity.MSG_UNSAVED_CHANGES:
                this.activity.showSavingDialog();
                break;
            case XFShowVideoActivity.MSG_STATUS_TEXT:
                // Progress is applied only while the transfer dialog is showing, so updates that
                // arrive after it closes are dropped. The text must be an integer with an optional
                // percent sign: "42%" sets the message to "42%" and the progress to 42. Text that
                // does not parse makes parseInt throw.
                if (this.activity.transferDialog != null && this.activity.transferDialog.isShowing()) {
                    String progressStr = (String) msg.obj;
                    this.activity.transferDialog.setMessage(progressStr);
                    int progress = Integer.parseInt(progressStr.replace("%", ""));
                    this.activity.transferDialog.setProgress(progress);
                }
                break;
            case XFShowVideoActivity.MSG_SHARE_READY:
                this.activity.dismissTransferDialog();
                // Scans GlobalHelper.rootDir for media first. shareStatusText is then compared
                // with each share label, the first equal label picks the target, and text that
                // matches none shares nothing.
                GlobalHelper.scanMediaFile(this.activity, GlobalHelper.rootDir);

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
            case XFShowVideoActivity.MSG_START_LOADING:
                // Shows the transfer dialog that MSG_STATUS_TEXT later fills with progress.
                this.activity.showTransferDialog();
                break;
            case XFShowVideoActivity.MSG_UPDATE_PROJECTION_ICON:
                ImageView projectImage = this.activity.projectButton;
                // Values 201, 214 and 215 each pick an icon, and any other value leaves the
                // current icon in place.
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

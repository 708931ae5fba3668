/*
 * Turns message codes posted to the share screen's handler into actions on XFSharePhotoActivity.
 * These include showing toasts and loading text, copying a share link, switching the ratio,
 * starting an upload, a transfer or a Facebook login, and finishing. MSG_PICTURE_SAVED ends a
 * share. A local save copies the rendered tmp.jpg into the camera folder and reports the outcome
 * as MSG_LOCAL_SAVE_RESULT. Any other platform returns the file path to the caller. Codes not
 * listed fall to the default case and are ignored.
 */
package com.mimevex.pano.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import app.media.GlobalHelper;
import app.media.util.ToastHelper;

import com.mimevex.m.pano.R;

import java.io.File;
import java.util.Date;

class ShareHandler extends Handler {
    final XFSharePhotoActivity activity;

    ShareHandler(XFSharePhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case XFSharePhotoActivity.MSG_LOCAL_SAVE_RESULT:
                // msg.obj must be a Boolean that tells whether the save worked. It picks the
                // success or failure text, and loading is dismissed either way.
                String strShow = activity.getResources().getString(((Boolean) msg.obj) ? R.string.share_local_success : R.string.share_local_fail);
                ToastHelper.show(activity, strShow);
                activity.dismissLoading();
                break;
            case XFSharePhotoActivity.MSG_SHARE_LINK:
                ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // Puts linkShare on the clipboard as plain text under the label "Label", then
                // confirms with a toast.
                cmb.setPrimaryClip(ClipData.newPlainText("Label", activity.linkShare));
                ToastHelper.show(activity, activity.getResources().getString(R.string.share_link_success));
                break;
            case XFSharePhotoActivity.MSG_RATIO:
                activity.switchRatio();
                break;
            case XFSharePhotoActivity.MSG_SHOW_TEXT:
                String crashText = (String) msg.obj;
                Toast.makeText(activity, crashText, Toast.LENGTH_SHORT).show();
                break;
            case XFSharePhotoActivity.MSG_LOADING_TEXT:
                // The loading text changes only while the dialog exists and is showing; otherwise
                // the message is dropped.
                if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                    String msgStr = (String) msg.obj;
                    activity.loadingDialog.setMessage(msgStr);
                }
                break;
            case XFSharePhotoActivity.MSG_SHARE_TO_PLATFORM:
                activity.shareToPlatform();
                break;
            case XFSharePhotoActivity.MSG_START_UPLOAD:
                activity.startUpload();
                break;
            case XFSharePhotoActivity.MSG_DISMISS_LOADING:
                activity.dismissLoading();
                break;
            case XFSharePhotoActivity.MSG_FINISH:
                activity.finish();
                break;
            case XFSharePhotoActivity.MSG_PICTURE_SAVED:
                // Loading is dismissed first, for both the local and the platform branch.
                activity.dismissLoading();
                // For a local save, tmp.jpg is copied to DCIM/Camera under a timestamped name. The
                // result is then reported as MSG_LOCAL_SAVE_RESULT.
                if (activity.platform.equals(activity.getResources().getString(R.string.share_local))) {
                    String cameraDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + File.separator + "Camera";
                    // The "sss" field pads seconds to three digits, so 5 seconds is written as 005
                    // in the file name.
                    String dest = GlobalHelper.formatDate(new Date(System.currentTimeMillis()), "yyyyMMdd_HHmmsss") + ".jpg";
                    String destPath = cameraDir + File.separator + dest;
                    boolean copied = GlobalHelper.copyFileByPath(GlobalHelper.tmpDir + File.separator + "tmp.jpg", destPath, true);
                    // The outcome travels as a boxed Boolean in obj, which the
                    // MSG_LOCAL_SAVE_RESULT case reads. The DCIM folder is scanned only when the
                    // copy succeeded.
                    Message resultMsg = activity.handler.obtainMessage();
                    resultMsg.what = XFSharePhotoActivity.MSG_LOCAL_SAVE_RESULT;
                    resultMsg.obj = copied;
                    if (copied) {
                        GlobalHelper.scanMediaFile(activity, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath());
                    }
                    activity.handler.sendMessage(resultMsg);
                    activity.finish();
                } else {
                    // Other platforms return the platform and the path of tmp.jpg to the caller
                    // with result code 45057.
                    Intent intent = new Intent();
                    intent.putExtra("platform", activity.platform);
                    intent.putExtra("pathShare", GlobalHelper.tmpDir + File.separator + "tmp.jpg");
                    activity.setResult(45057, intent);
                    activity.finish();
                }
                break;
            case XFSharePhotoActivity.MSG_START_TRANSFER:
                activity.startTransfer();
                break;
            case XFSharePhotoActivity.MSG_LOGIN_FACEBOOK:
                activity.loginFacebook();
                break;
            default:
                break;
        }
    }
}

/*
 * Handles the video viewer's top-bar buttons by posting message codes to the activity's main
 * handler or by opening the share dialog.
 */
package com.mimevex.pano.view;

import android.view.View;

import com.mimevex.m.pano.R;
import com.dorritix.xftool.util.transtool.FileDataManager;
import com.dorritix.xftool.util.transtool.FileExtInfo;

class VideoClickListener implements View.OnClickListener {
    VideoClickListener(XFShowVideoActivity activity) {
        this.activity = activity;
    }

    /**
     * 点击监听事件
     */
    @Override
    public void onClick(View v) {
        int key = -1;
        switch (v.getId()) {
            case R.id.bt_show_return:
                // Return defaults to the unsaved-changes message. It switches to the leave message
                // only when stored file info exists and both its beauty level and its filter
                // string equal the current ones. With no stored info, the unsaved-changes message
                // is always sent.
                key = XFShowVideoActivity.MSG_UNSAVED_CHANGES;
                FileExtInfo fileInfo = FileDataManager.getInstance().getFileExt(activity.videoName);
                if (fileInfo != null) {
                    String filterExt = fileInfo.getFilterStr();
                    int beautyPrtty = fileInfo.getBeautyLevel();
                    if ((beautyPrtty == activity.beautyLevel)
                            && (filterExt.equals(FileDataManager
                            .getInstance().filterTypeToString(
                                    activity.filterType)))) {
                        key = XFShowVideoActivity.MSG_LEAVE;
                    }
                }
                activity.mainHandler.sendEmptyMessage(key);
                break;
            case R.id.iv_show_photo_video_more:
                // Toggles the more popup: a non-null morePopupWindow selects the hide message, a
                // null one selects the show message.
                key = XFShowVideoActivity.MSG_SHOW_MORE;
                if (activity.morePopupWindow != null) {
                    key = XFShowVideoActivity.MSG_HIDE_MORE;
                }
                activity.mainHandler.sendEmptyMessage(key);
                break;
            case R.id.iv_show_share:
                // Share bypasses the handler and opens the dialog directly, passing true.
                activity.showShareDialog(true);
                break;
            default:
        }
    }
    final XFShowVideoActivity activity;
}

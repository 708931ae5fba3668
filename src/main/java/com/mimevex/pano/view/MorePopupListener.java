/*
 * Handles toggles in the photo viewer's "more" popup by position. Position 0 switches the display
 * mode, 1 switches the interaction mode, 2 opens the share screen for a local save, 3 saves the
 * edits and 4 asks for confirmation before deleting. The checked flag is only logged.
 */
package com.mimevex.pano.view;

import android.content.Intent;

import app.media.GlobalHelper;
import app.media.util.Logger;

import com.dorritix.xftool.util.transtool.FileDataManager;
import com.mimevex.m.pano.R;
import com.mimevex.m.pano.widgets.MorePopupAdapter;

import java.io.File;

class MorePopupListener implements MorePopupAdapter.OnMoreItemListener {
    final XFShowPhotoActivity activity;

    MorePopupListener(XFShowPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemToggled(int position, boolean checked) {
        Logger.log("XFShowActivity", "onMorePopupListListener Count=" + position + "   isCheck=" + checked);
        // Positions outside 0 to 4 match no case and do nothing.
        switch (position) {
            case 0:
                activity.toggleDisplayMode();
                break;
            case 1:
                activity.toggleInteractiveMode();
                break;
            case 2:
                // The share screen receives the file name, the local-share platform label, the
                // path under transDir, the beauty level, the filter as a string and the task's
                // pid. 45057 is also the request code in ShareItemListener and the result code
                // that ShareHandler sets.
                String filter = FileDataManager.getInstance().filterTypeToString(activity.filterType);
                Intent intent = new Intent();
                intent.putExtra("name", activity.fileName);
                intent.putExtra("platform", activity.getResources().getString(R.string.share_local));
                intent.putExtra("path", GlobalHelper.transDir + File.separator + activity.fileName);
                intent.putExtra("beauty", activity.beautyLevel);
                intent.putExtra("filter", filter);
                intent.putExtra("pid", activity.taskInfo.getPid());
                intent.setClass(activity, XFSharePhotoActivity.class);
                activity.startActivityForResult(intent, 45057);
                break;
            case 3:
                // This sends the same MSG_SAVE_EDITS as SaveClickListener.
                activity.handler.sendEmptyMessage(XFShowPhotoActivity.MSG_SAVE_EDITS);
                break;
            case 4:
                activity.showConfirmDialog();
                break;

        }
    }
}

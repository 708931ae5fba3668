package com.mimevex.pano.view;

import android.view.View;

/**
 * Save button of the unsaved-changes dialog. It posts the same MSG_SAVE_EDITS as the "more" popup's position 3.
 */
class SaveClickListener implements View.OnClickListener {
    final XFShowPhotoActivity activity;

    SaveClickListener(XFShowPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.handler.sendEmptyMessage(XFShowPhotoActivity.MSG_SAVE_EDITS);
    }
}

/*
 * On click, sets the activity's edit mode from the fragment's editing flag, deletes the selected
 * files, sends the exit message and then resets select mode from shareBarVisible, in that order.
 */
package com.mimevex.pano.view;

import android.view.View;

class OptionsActionListener implements View.OnClickListener {
    OptionsActionListener(OptionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setEditMode(activity.mediaFragment.editing);
        activity.mediaFragment.deleteSelectedFiles();
        activity.mediaFragment.sendExitMessage();
        activity.mediaFragment.setSelectMode(activity.mediaFragment.shareBarVisible);
    }
    final OptionsActivity activity;
}

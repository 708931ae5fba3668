/*
 * On click, passes the media fragment's current editing flag to the activity's setEditMode.
 */
package com.mimevex.pano.view;

import android.view.View;

class OptionsSelectListener implements View.OnClickListener {
    OptionsSelectListener(OptionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setEditMode(activity.mediaFragment.editing);
    }
    final OptionsActivity activity;
}

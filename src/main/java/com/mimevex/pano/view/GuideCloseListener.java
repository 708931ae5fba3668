/*
 * Closes the guide screen on click by finishing the GuideActivity passed to the constructor.
 */
package com.mimevex.pano.view;

import android.view.View;

class GuideCloseListener implements View.OnClickListener {
    GuideCloseListener(GuideActivity activity) {
        this.activity = activity;
    }

    final GuideActivity activity;

    @Override
    public void onClick(View v) {
        this.activity.finish();
    }
}

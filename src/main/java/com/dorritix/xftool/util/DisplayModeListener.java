/*
 * Switches the VR library's display mode when a spinner item is picked, then hides the views the
 * new mode does not use.
 */
package com.dorritix.xftool.util;

import android.view.View;

import java.util.List;

class DisplayModeListener implements SpinnerBuilder.ItemSelectedCallback {
  final MD360PlayerActivity activity;
  final List list;

  DisplayModeListener(MD360PlayerActivity activity, List list) {
    this.activity = activity;
    this.list = list;
  }

  @Override public void onItemSelected(int index, int key, String value) {
    activity.vrLibrary.switchDisplayMode(activity, key);
    int tmp = 0;
    // Views keep list order: with a screen size of 2 and four views, the first two are VISIBLE and
    // the other two GONE.
    for (Object name : list) {
      ((View) name).setVisibility(tmp++ < activity.vrLibrary.getScreenSize() ? View.VISIBLE : View.GONE);
    }
  }
}

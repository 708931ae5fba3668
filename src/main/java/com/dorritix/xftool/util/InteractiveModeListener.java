/*
 * Forwards the picked spinner key to the VR library as the new interactive mode; the index and
 * label are ignored.
 */
package com.dorritix.xftool.util;

class InteractiveModeListener implements SpinnerBuilder.ItemSelectedCallback {
  final MD360PlayerActivity activity;

  InteractiveModeListener(MD360PlayerActivity activity) {
    this.activity = activity;
  }

  @Override public void onItemSelected(int index, int key, String value) {
    activity.vrLibrary.switchInteractiveMode(activity, key);
  }
}

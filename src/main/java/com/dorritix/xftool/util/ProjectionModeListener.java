/*
 * Forwards the picked spinner key to the VR library as the new projection mode, ignoring index and
 * label.
 */
package com.dorritix.xftool.util;

class ProjectionModeListener implements SpinnerBuilder.ItemSelectedCallback {
  final MD360PlayerActivity activity;

  ProjectionModeListener(MD360PlayerActivity activity) {
    this.activity = activity;
  }

  @Override public void onItemSelected(int index, int key, String value) {
    activity.vrLibrary.switchProjectionMode(activity, key);
  }
}

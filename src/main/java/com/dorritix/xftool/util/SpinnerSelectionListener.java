/*
 * Turns a spinner position into the builder's key and label at that index and passes all three to
 * the builder's callback, if one is set. Clearing the selection does nothing.
 */
package com.dorritix.xftool.util;

import android.view.View;
import android.widget.AdapterView;

class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
  final SpinnerBuilder owner;

  SpinnerSelectionListener(SpinnerBuilder owner) {
    this.owner = owner;
  }

  @Override public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
    int key = owner.items.keyAt(i);
    String value = owner.items.valueAt(i);
    if (owner.listener != null) {
      owner.listener.onItemSelected(i, key, value);
    }
  }

  @Override public void onNothingSelected(AdapterView<?> adapterView) {

  }
}

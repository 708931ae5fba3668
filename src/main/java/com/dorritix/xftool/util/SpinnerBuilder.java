/*
 * Fills a spinner from a SparseArray of labels, preselects one item by key, and routes picks to a
 * callback through SpinnerSelectionListener. That listener reads items and listener straight from
 * this builder. The setters must run before attachToSpinner, which builds the adapter once.
 */
package com.dorritix.xftool.util;

import android.app.Activity;
import android.util.SparseArray;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.mimevex.m.pano.R;

/**
 * Spinner 帮助类
 */
public class SpinnerBuilder {
  private Activity activity;
  SparseArray<String> items;
  private int selectedKey;
  ItemSelectedCallback listener;

  public SpinnerBuilder(Activity activity) {
    this.activity = activity;
  }

  public static SpinnerBuilder create(Activity activity) {
    return new SpinnerBuilder(activity);
  }

  public SpinnerBuilder setItems(SparseArray<String> items) {
    this.items = items;
    return this;
  }

  public SpinnerBuilder setListener(ItemSelectedCallback listener) {
    this.listener = listener;
    return this;
  }

  public void attachToSpinner(int spinnerId) {
    // Without items nothing is attached, and the spinner keeps whatever adapter it had.
    if (items == null) return;

    Spinner spinner = (Spinner) activity.findViewById(spinnerId);
    ArrayAdapter<String> adapter =
        new ArrayAdapter<String>(activity, R.layout.simple_spinner_item);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    // Labels are added in SparseArray index order, which is ascending key order, so spinner
    // position i matches keyAt(i).
    for (int i = 0; i < items.size(); i++) {
      String value = items.valueAt(i);
      adapter.add(value);
    }

    spinner.setAdapter(adapter);

    // selectedKey defaults to 0. A key missing from items gives -1, so position 0 is used; for
    // example, key 7 absent selects the first label.
    int pos = items.indexOfKey(selectedKey);
    spinner.setSelection(pos == -1 ? 0 : pos);

    spinner.setOnItemSelectedListener(new SpinnerSelectionListener(this));
  }

  public SpinnerBuilder setSelectedKey(int selectedKey) {
    this.selectedKey = selectedKey;
    return this;
  }


  public interface ItemSelectedCallback {
    void onItemSelected(int index, int key, String value);
  }
}

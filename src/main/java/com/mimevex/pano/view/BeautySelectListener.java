/*
 * Handles a tap on the beauty selector bar. It stores the tapped item and the selection on
 * MainActivity, copies the item's text to the beauty label, maps the position to a level and sends
 * that level to the camera controller.
 */
package com.mimevex.pano.view;

import android.view.View;
import android.widget.TextView;

import com.dorritix.xftool.util.CameraController;
import com.mimevex.m.pano.widgets.XFHorizontalScrollViewForText;

class BeautySelectListener implements XFHorizontalScrollViewForText.BeautifyTextListener {
    final MainActivity activity;

    BeautySelectListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int barId, View view, int position) {
        activity.beautifyTag = (XFHorizontalScrollViewForText.BeautifyTextItem) view.getTag();
        activity.beautifyScroll.setSelectCount(position);
        TextView textView = activity.beautifyTag.text;
        activity.beautifyLabel.setText(textView.getText());
        // Positions map to levels unevenly: 0 gives 0, 1 gives 1, 2 gives 3 and 3 gives 5. For
        // example, tapping the third item (position 2) sends level 3.
        if (position == 0) {
            activity.beautyLevel = 0;
        } else if (position == 1) {
            activity.beautyLevel = 1;
        } else if (position == 2) {
            activity.beautyLevel = 3;
        } else if (position == 3) {
            activity.beautyLevel = 5;
        }
        // Any other position keeps the previous beautyLevel, and that value is sent again.
        CameraController.getInstance().setBeautyLevel(activity.beautyLevel);
    }
}

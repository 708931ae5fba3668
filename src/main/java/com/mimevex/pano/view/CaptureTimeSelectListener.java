/*
 * Handles a tap on the capture-time bar. It stores the selected index and derives the
 * timed-capture length in seconds from the matching option string.
 */
package com.mimevex.pano.view;

import android.view.View;

import app.media.GlobalHelper;
import app.media.util.Logger;

import com.mimevex.m.pano.widgets.XFHorizontalScrollViewForText;

class CaptureTimeSelectListener implements XFHorizontalScrollViewForText.BeautifyTextListener {
    final MainActivity activity;

    CaptureTimeSelectListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int barId, View view, int position) {
        activity.beautifyTag = (XFHorizontalScrollViewForText.BeautifyTextItem) view.getTag();
        activity.timeCaptureSettingScroll.setSelectCount(position);
        activity.timeCaptureIndex = position;
        // Position 0 skips the lookup and gives 0 seconds. Any other position reads the string
        // resource at timeCaptureOptions[position] and parses it with parseDigits, so the position
        // must lie within that array.
        activity.timeCaptureSeconds = position == 0 ? 0 : GlobalHelper.parseDigits(activity.getResources().getString(GlobalHelper.timeCaptureOptions[position]));
        Logger.log("MainActivity", "capture-time selected:" + activity.timeCaptureSeconds);
    }
}

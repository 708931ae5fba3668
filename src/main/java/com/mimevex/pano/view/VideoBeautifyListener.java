/*
 * Handles taps in the video viewer's beautify strip. It hides the more popup, marks the tapped
 * item selected, shows its label, and sends a beauty level derived from the item's position to
 * vrLibrary.
 */
package com.mimevex.pano.view;

import android.view.View;

import com.mimevex.m.pano.widgets.XFHorizontalScrollViewForText;

import app.media.util.Logger;

class VideoBeautifyListener implements XFHorizontalScrollViewForText.BeautifyTextListener {
    VideoBeautifyListener(XFShowVideoActivity activity) {
        this.activity = activity;
    }

    /**
     * item点击监听事件
     */
    @Override
    public void onItemClick(int index, View view, int count) {
        Logger.debug("XFShowVideoActivity", "rptest onClick beautify---- count = " + count);
        activity.dismissMorePopupWindow();
        // The tag is cast to the beautify item; its text view supplies the label shown next.
        activity.beautifyItemListener = (XFHorizontalScrollViewForText.BeautifyTextItem) view.getTag();

        activity.beautifyScrollView.setSelectCount(count);
        activity.beautifyTextView.setText(activity.beautifyItemListener.text.getText());

        // Positions map to levels 0, 1, 3 and 5; for example, position 2 gives level 3. Any other
        // position keeps the previous level, which is still passed to changeBeautyLevel.
        if (count == 0) {
            activity.beautyLevel = 0;
        } else if (count == 1) {
            activity.beautyLevel = 1;
        } else if (count == 2) {
            activity.beautyLevel = 3;
        } else if (count == 3) {
            activity.beautyLevel = 5;
        }
        activity.vrLibrary.changeBeautyLevel(activity.beautyLevel);
        Logger.debug("XFShowVideoActivity", "rptest onClick beautify---- count = " + count + " end");
    }

    final XFShowVideoActivity activity;
}

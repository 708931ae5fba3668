/*
 * Handles taps in the video viewer's filter strip. It hides the more popup, shows the tapped
 * item's label, marks the item selected, maps its position to a filter type and applies that
 * filter through vrLibrary.
 */
package com.mimevex.pano.view;

import android.view.View;

import com.drarilor.dwpanolib.vrlib.filters.helper.MagicFilterType;
import com.mimevex.m.pano.widgets.XFHorizontalScrollViewForFilter;

import app.media.util.Logger;

class VideoFilterListener implements XFHorizontalScrollViewForFilter.OnItemClickListener {
    VideoFilterListener(XFShowVideoActivity activity) {
        this.activity = activity;
    }

    /**
     * item点击监听事件
     */
    @Override
    public void onItemClick(int index, View view, int count) {
        Logger.debug("XFShowVideoActivity", "rptest onClick filter---- count = " + count);
        activity.dismissMorePopupWindow();
        // The view's tag is cast to the filter item holder, whose text view supplies the label.
        activity.filterItemListener = (XFHorizontalScrollViewForFilter.ItemHolder) view.getTag();
        activity.filterTextView.setText(activity.filterItemListener.text.getText());
        activity.filterScrollView.setSelect(count);
        // Positions 0 to 3 map to none, black-white, sketch and romance, matching the reverse
        // mapping used when the panel opens. Other positions keep the current filterType, which
        // switchFilter then reapplies.
        switch (count) {
            case 0:
                activity.filterType = MagicFilterType.NONE;
                break;
            case 1:
                activity.filterType = MagicFilterType.BLACKWHITE;
                break;
            case 2:
                activity.filterType = MagicFilterType.SKETCH;
                break;
            case 3:
                activity.filterType = MagicFilterType.ROMANCE;
                break;
            default:
                break;
        }
        activity.vrLibrary.switchFilter(activity.filterType);
        Logger.debug("XFShowVideoActivity", "rptest onClick filter ---- count = " + count + " end");
    }

    final XFShowVideoActivity activity;
}

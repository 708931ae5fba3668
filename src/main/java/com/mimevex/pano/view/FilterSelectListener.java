/*
 * Handles a tap on the filter bar. It stores the tapped item, shows its text in the filter label,
 * marks the selection, maps the position to a MagicFilterType and applies that filter together
 * with the current beauty level.
 */
package com.mimevex.pano.view;

import android.view.View;
import android.widget.TextView;

import com.drarilor.dwpanolib.vrlib.filters.helper.MagicFilterType;
import com.dorritix.xftool.util.CameraController;
import com.mimevex.m.pano.widgets.XFHorizontalScrollViewForFilter;

class FilterSelectListener implements XFHorizontalScrollViewForFilter.OnItemClickListener {
    final MainActivity activity;

    FilterSelectListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int barId, View view, int position) {
        activity.filterItem = (XFHorizontalScrollViewForFilter.ItemHolder) view.getTag();
        TextView filterText = activity.filterItem.text;
        activity.filterLabel.setText(filterText.getText());
        activity.filterScroll.setSelect(position);
        // Positions 0 to 3 map to NONE, BLACKWHITE, SKETCH and ROMANCE. Any other position keeps
        // the previous filterType, which is then applied again.
        switch (position) {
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
        }
        // The current beauty level is re-sent with the filter each time.
        CameraController.getInstance().switchFilter(activity.beautyLevel, activity.filterType);
    }
}

/*
 * Handles taps in the photo viewer's filter strip. It hides the more popup, shows the tapped
 * item's label, marks the item selected, maps the item's position to a filter type and applies
 * that filter through vrLibrary.
 */
package com.mimevex.pano.view;

import android.view.View;

import com.drarilor.dwpanolib.vrlib.filters.helper.MagicFilterType;
import com.mimevex.m.pano.widgets.XFHorizontalScrollViewForFilter;

import app.media.util.Logger;

class PhotoFilterClickListener implements XFHorizontalScrollViewForFilter.OnItemClickListener {
    PhotoFilterClickListener(XFShowPhotoActivity activity) {
        this.activity = activity;
    }

    /**
     * item点击监听事件
     */
    @Override
    public void onItemClick(int index, View view, int itemIndex) {
        Logger.debug("XFShowActivity", "rptest onClick filter---- count = " + itemIndex);
        activity.dismissMorePopupWindow();
        // The tapped view's tag is cast to the item holder; a different tag type would throw
        // ClassCastException. The holder's text view supplies the label.
        activity.filterListener = (XFHorizontalScrollViewForFilter.ItemHolder) view.getTag();

        activity.filterText.setText(activity.filterListener.text.getText());
        activity.filterBar.setSelect(itemIndex);

        // Positions 0 to 3 map to none, black-white, sketch and romance. Any other position leaves
        // filterType unchanged, so switchFilter reapplies the previous filter.
        switch (itemIndex) {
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
        Logger.debug("XFShowActivity", "rptest onClick filter ---- count = " + itemIndex + " end");
    }
    final XFShowPhotoActivity activity;
}

/*
 * Handles the video viewer's bottom-bar buttons. The interaction and projection buttons are
 * delegated to the activity, and the prettify button opens or closes the beautify and filter
 * panel. Every tap first hides the more popup.
 */
package com.mimevex.pano.view;

import android.view.View;

import com.drarilor.dwpanolib.vrlib.filters.helper.MagicFilterType;
import com.mimevex.m.pano.R;

import app.media.GlobalHelper;

class VideoBottomBarListener implements View.OnClickListener {
    VideoBottomBarListener(XFShowVideoActivity activity) {
        this.activity = activity;
    }

    /**
     * 点击监听事件
     */
    @Override
    public void onClick(View v) {
        activity.dismissMorePopupWindow();

        switch (v.getId()) {
            case R.id.iv_show_video_bottom_interact:
                activity.requestInteractiveToggle();
                break;
            case R.id.iv_show_video_bottom_prettify:
                int index = 0;

                // Opening syncs the panel with the current state. The beauty level passes through
                // GlobalHelper.remapIndex to pick the strip position and label. The filter type
                // maps to positions 0 to 3, the reverse of the tap mapping, and an unlisted type
                // falls back to 0.
                if (activity.beautifyVisible) {
                    activity.beautifyFilterLayout.setVisibility(View.GONE);
                } else {
                    activity.beautifyScrollView.setSelectCount(GlobalHelper.remapIndex(activity.beautyLevel));
                    if (activity.filterType == MagicFilterType.NONE) {
                        index = 0;
                    } else if (activity.filterType == MagicFilterType.BLACKWHITE) {
                        index = 1;
                    } else if (activity.filterType == MagicFilterType.SKETCH) {
                        index = 2;
                    } else if (activity.filterType == MagicFilterType.ROMANCE) {
                        index = 3;
                    }

                    activity.beautifyTextView.setText(GlobalHelper.fairLabels[GlobalHelper.remapIndex(activity.beautyLevel)]);
                    activity.filterTextView.setText(GlobalHelper.filterLabels[index]);
                    activity.filterScrollView.setSelect(index);
                    activity.beautifyFilterLayout.setVisibility(View.VISIBLE);
                }
                // Flipped after either branch, so beautifyVisible matches what the last tap did to
                // the panel.
                activity.beautifyVisible = !activity.beautifyVisible;
                break;
            case R.id.iv_show_video_bottom_project:
                activity.requestProjectionToggle();
                break;
            default:
                break;
        }
    }

    final XFShowVideoActivity activity;
}

/*
 * Returns true for every group click, which tells ExpandableListView the click is handled, so
 * groups don't expand or collapse on tap.
 */
package com.mimevex.pano.view;

import android.view.View;
import android.widget.ExpandableListView;

class GroupClickListener implements ExpandableListView.OnGroupClickListener {
    final SettingFragment fragment;

    GroupClickListener(SettingFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return true;
    }
}

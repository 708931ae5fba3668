package com.mimevex.pano.view;

import android.view.View;
import android.widget.ExpandableListView;

class ChildClickListener implements ExpandableListView.OnChildClickListener {
    final SettingFragment fragment;

    ChildClickListener(SettingFragment fragment){
        this.fragment = fragment;
    }

    /**
     * Returning false lets the list's default child-click handling still run after
     * handleChildClick.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        this.fragment.handleChildClick(groupPosition ,childPosition);
        return false;
    }
}

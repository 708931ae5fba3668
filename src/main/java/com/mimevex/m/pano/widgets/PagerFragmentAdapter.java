/*
 * Serves a caller-owned fragment list to a view pager: page i is element i, and the page count is
 * the list size. The list is kept by reference, not copied, so the caller's later changes show up
 * after notifyDataSetChanged.
 */
package com.mimevex.m.pano.widgets;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class PagerFragmentAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments;
    private FragmentManager fragmentManager;

    public PagerFragmentAdapter(FragmentManager fm,
                                ArrayList<Fragment> fragments) {
        super(fm);
        this.fragmentManager = fm;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment for the position is attached yet,
        // so it serves fragments from the list, not new ones.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

}

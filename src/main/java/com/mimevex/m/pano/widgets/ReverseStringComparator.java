/*
 * Comparator for descending string order. compare swaps compareTo's operands, so "b" sorts before
 * "a".
 */
package com.mimevex.m.pano.widgets;

import java.util.Comparator;

class ReverseStringComparator implements Comparator<String> {
    final MediaExpandableListAdapter adapter;

    ReverseStringComparator(MediaExpandableListAdapter mediaexpandablelistadapter) {
        adapter = mediaexpandablelistadapter;
    }

    @Override
    public int compare(String s, String s1) {
        // A null s1 throws NullPointerException.
        return s1.compareTo(s);
    }
}

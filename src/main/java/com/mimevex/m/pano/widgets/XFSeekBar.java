/*
 * SeekBar subclass that only keeps its Context. It has just the attribute-set constructors, so it
 * is built from XML layouts.
 */
package com.mimevex.m.pano.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class XFSeekBar extends SeekBar {

    private Context context;

    public XFSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

    }

    public XFSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

    }


}

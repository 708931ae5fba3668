/*
 * Turns a FilterType into a newly built effect object, and turns an integer into a FilterType by
 * its position in the enum.
 */
package com.drarilor.dwpanolib.vrlib.videffects.helper;

import com.drarilor.dwpanolib.vrlib.videffects.BeautyEffect;
import com.drarilor.dwpanolib.vrlib.videffects.BlackAndWhiteEffect;
import com.drarilor.dwpanolib.vrlib.videffects.BrightnessEffect;
import com.drarilor.dwpanolib.vrlib.videffects.ContrastEffect;
import com.drarilor.dwpanolib.vrlib.videffects.NoEffect;
import com.drarilor.dwpanolib.vrlib.videffects.SketchEffect;
import com.drarilor.dwpanolib.vrlib.videffects.interfaces.FilterInterface;

/**
 * 创建新的实体的工厂.
 * <p/>
 */
public class FilterFactory {

    /**
     * Each call returns a new instance with fixed settings; NOEFFECT and any constant not listed
     * fall to NoEffect, and a null type throws NullPointerException at the switch.
     */
    public static FilterInterface createFilter(FilterType type) {
        switch (type) {
            case BEAUTY:
                return new BeautyEffect(5);

            case BLACKAANDWHITE:
                return new BlackAndWhiteEffect();

            case BRIGHTNESS:
                return new BrightnessEffect(2.0f);

            case CONTRAST:
                return new ContrastEffect(2.0f);


            case SKETCH:
                return new SketchEffect();

            case NOEFFECT:
            default:
                return new NoEffect();
        }
    }

    public static FilterType getFilterType(int type) {
        // The index follows declaration order, so 0 gives NOEFFECT and 5 gives CONTRAST; anything
        // outside 0..5 throws ArrayIndexOutOfBoundsException, and reordering the enum changes the
        // mapping.
        return FilterType.values()[type];
    }

}

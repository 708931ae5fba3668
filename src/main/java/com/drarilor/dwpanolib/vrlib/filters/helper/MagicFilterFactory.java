/*
 * Turns a MagicFilterType into a filter instance, a new one on each call, so no two callers share
 * a filter.
 */
package com.drarilor.dwpanolib.vrlib.filters.helper;

import com.drarilor.dwpanolib.vrlib.filters.gpuimage.GPUImageFilter;
import com.drarilor.dwpanolib.vrlib.filters.magic.MagicBlackWhiteFilter;
import com.drarilor.dwpanolib.vrlib.filters.magic.MagicRomanceFilter;
import com.drarilor.dwpanolib.vrlib.filters.magic.MagicSketchFilter;

public class MagicFilterFactory {

    private MagicFilterFactory() {
    }

    /**
     * A new, not yet initialised filter for the type; null for NONE.
     */
    public static GPUImageFilter initFilters(MagicFilterType type) {
        // Switching on a null type throws NullPointerException. NONE, and any constant added later
        // without a case, falls to default and yields null.
        switch (type) {
            case BLACKWHITE:
                return new MagicBlackWhiteFilter();
            case SKETCH:
                return new MagicSketchFilter();
            case ROMANCE:
                return new MagicRomanceFilter();
            default:
                return null;
        }
    }
}

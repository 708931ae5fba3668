package com.drarilor.dwpanolib.vrlib.filters.helper;

/**
 * The colour filters the screens offer.
 */
public enum MagicFilterType {
    NONE,
    BLACKWHITE,
    SKETCH,
    ROMANCE
}

package com.drarilor.dwpanolib.vrlib.filters.utils;

/**
 * How a texture is turned on the filter quad.
 */
public enum Rotation {
    NORMAL
}

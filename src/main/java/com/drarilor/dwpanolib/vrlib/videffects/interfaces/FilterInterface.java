/*
 * Video effects implement this to report their FilterType and return a shader string.
 */
package com.drarilor.dwpanolib.vrlib.videffects.interfaces;

import com.drarilor.dwpanolib.vrlib.videffects.helper.FilterType;

/**
 * 过滤接口
 * <p/>
 */
public interface FilterInterface {
    FilterType getFilterType();

    String getShader(boolean extension);
}

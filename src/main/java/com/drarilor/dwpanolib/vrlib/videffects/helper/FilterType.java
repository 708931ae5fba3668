package com.drarilor.dwpanolib.vrlib.videffects.helper;

/**
 * 视频特效列表
 * <p/>
 */
public enum FilterType {

    /**
     * Positions are used as int codes by getFilterType, so reordering changes what each code
     * selects.
     */
    NOEFFECT,//没有效果
    BEAUTY,//美容
    BLACKAANDWHITE,//灰度
    SKETCH,
    BRIGHTNESS,
    CONTRAST
}

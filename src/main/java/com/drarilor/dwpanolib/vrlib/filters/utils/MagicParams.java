/*
 * Process-wide mutable settings held in static fields, shared by every caller.
 */
package com.drarilor.dwpanolib.vrlib.filters.utils;

import android.content.Context;

/**
 * 参数设置
 */

public class MagicParams {

    public static Context context;
    public static float renderFPS = 60;
    public static int beautyLevel = 0;

}

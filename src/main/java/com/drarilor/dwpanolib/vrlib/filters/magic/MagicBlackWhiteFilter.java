/*
 * Grey-scale pass built from BlackAndWhiteEffect's fragment shader; it adds no uniforms or
 * per-draw setup of its own.
 */
package com.drarilor.dwpanolib.vrlib.filters.magic;

import com.drarilor.dwpanolib.vrlib.filters.gpuimage.GPUImageFilter;
import com.drarilor.dwpanolib.vrlib.videffects.BlackAndWhiteEffect;

/**
 * Grey picture with BlackAndWhiteEffect's shader.
 */
public class MagicBlackWhiteFilter extends GPUImageFilter {

    public MagicBlackWhiteFilter() {
        super(NO_FILTER_VERTEX_SHADER, new BlackAndWhiteEffect().getShader(false));
    }
}

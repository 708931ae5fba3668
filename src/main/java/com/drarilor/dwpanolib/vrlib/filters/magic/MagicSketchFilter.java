/*
 * Sketch pass using SketchEffect's fragment shader. onInit finds the u_SingleStepOffset uniform,
 * and each draw fills it through MagicBeautyFilter.stepOffset, so the neighbour sampling distance
 * follows the current input size.
 */
package com.drarilor.dwpanolib.vrlib.filters.magic;

import android.opengl.GLES20;

import com.drarilor.dwpanolib.vrlib.filters.gpuimage.GPUImageFilter;
import com.drarilor.dwpanolib.vrlib.videffects.SketchEffect;

/**
 * Pencil sketch with SketchEffect's shader.
 */
public class MagicSketchFilter extends GPUImageFilter {

    private int mSingleStepOffsetLocation;

    public MagicSketchFilter() {
        super(NO_FILTER_VERTEX_SHADER, new SketchEffect().getShader(false));
    }

    @Override
    protected void onInit() {
        super.onInit();
        mSingleStepOffsetLocation = GLES20.glGetUniformLocation(mGLProgId, "u_SingleStepOffset");
    }

    @Override
    protected void onDrawArraysPre() {
        // This is sent on every draw, not once, so a new input size applies from the next frame.
        GLES20.glUniform2fv(mSingleStepOffsetLocation, 1, MagicBeautyFilter.stepOffset(mInputWidth, mInputHeight), 0);
    }
}

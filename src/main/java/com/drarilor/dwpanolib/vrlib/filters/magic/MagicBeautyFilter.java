/*
 * Skin-smoothing filter. Its fragment shader comes from BeautyEffect, which also holds the current
 * level. onInit looks up two uniforms, and every draw pushes the level and a texel step taken from
 * the input size. Because of this, a level change reaches the shader on the next frame without
 * rebuilding the program.
 */
package com.drarilor.dwpanolib.vrlib.filters.magic;

import android.opengl.GLES20;

import com.drarilor.dwpanolib.vrlib.filters.gpuimage.GPUImageFilter;
import com.drarilor.dwpanolib.vrlib.filters.utils.MagicParams;
import com.drarilor.dwpanolib.vrlib.videffects.BeautyEffect;

/**
 * Skin smoothing with BeautyEffect's shader and its level table (0 off .. 5 strongest).
 */
public class MagicBeautyFilter extends GPUImageFilter {

    private final BeautyEffect mEffect;
    private int mSingleStepOffsetLocation;
    private int mBeautyParamLocation;

    public MagicBeautyFilter() {
        // The starting level is read from the static MagicParams.beautyLevel when the filter is
        // built.
        this(new BeautyEffect(MagicParams.beautyLevel));
    }

    private MagicBeautyFilter(BeautyEffect effect) {
        super(NO_FILTER_VERTEX_SHADER, effect.getShader(false));
        mEffect = effect;
    }

    @Override
    protected void onInit() {
        super.onInit();
        mSingleStepOffsetLocation = GLES20.glGetUniformLocation(mGLProgId, "u_SingleStepOffset");
        mBeautyParamLocation = GLES20.glGetUniformLocation(mGLProgId, "u_BeautyParam");
    }

    /**
     * Takes the level from MagicParams.beautyLevel.
     */
    public void onBeautyLevelChanged() {
        setBeautyLevel(MagicParams.beautyLevel);
    }

    public void setBeautyLevel(int level) {
        mEffect.setBeautyLevel(level);
    }

    @Override
    protected void onDrawArraysPre() {
        GLES20.glUniform1f(mBeautyParamLocation, mEffect.getBeautyLevel());
        GLES20.glUniform2fv(mSingleStepOffsetLocation, 1, stepOffset(mInputWidth, mInputHeight), 0);
    }

    /**
     * Returns the size of two texels per axis in texture units. For example, 1920x1080 gives
     * {2/1920, 2/1080}, about {0.00104, 0.00185}. A zero or negative size gives 0 rather than a
     * division by zero. MagicSketchFilter uses this too.
     */
    static float[] stepOffset(int width, int height) {
        return new float[]{width > 0 ? 2f / width : 0f, height > 0 ? 2f / height : 0f};
    }
}

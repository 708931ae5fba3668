/*
 * Builds a pass-through fragment shader that outputs each texel sampled at v_TexCoordinate
 * unchanged.
 */
package com.drarilor.dwpanolib.vrlib.videffects;

import com.drarilor.dwpanolib.vrlib.videffects.helper.FilterType;
import com.drarilor.dwpanolib.vrlib.videffects.interfaces.FilterInterface;

/**
 * 原图效果
 */
public class NoEffect implements FilterInterface {

    @Override
    public FilterType getFilterType() {
        return FilterType.NOEFFECT;
    }

    @Override
    public String getShader(boolean extension) {
        String fragmentShader = ""+
                "%sprecision mediump float;\n" +
                "uniform vec2 u_SingleStepOffset;\n"+
                "uniform mediump float u_Params;\n"+
                "varying vec2 v_TexCoordinate;\n" +
                "uniform %s u_Texture;\n"+
                "void main() {\n" +
                "  gl_FragColor = texture2D(u_Texture, v_TexCoordinate);\n" +
                "}\n";
        // When extension is true, the first %s takes the external-image extension directive and
        // the second takes samplerExternalOES. Otherwise there is no directive and the sampler is
        // sampler2D.
        return String.format(fragmentShader, (extension ? "#extension GL_OES_EGL_image_external : require\n" : ""),(extension ? "samplerExternalOES" : "sampler2D"));
    }
}

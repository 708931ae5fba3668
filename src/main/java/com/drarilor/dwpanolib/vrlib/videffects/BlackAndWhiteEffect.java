/*
 * Builds the grayscale fragment shader for either an OES video texture or a plain 2D texture.
 */
package com.drarilor.dwpanolib.vrlib.videffects;

import com.drarilor.dwpanolib.vrlib.videffects.helper.FilterType;
import com.drarilor.dwpanolib.vrlib.videffects.interfaces.FilterInterface;

/***
 * 灰度
 */
public class BlackAndWhiteEffect implements FilterInterface {

    @Override
    public FilterType getFilterType() {
        return FilterType.BLACKAANDWHITE;
    }

    @Override
    public String getShader(boolean extension) {
        // Each pixel becomes its luminance (same weights as SketchEffect); alpha is kept.
        String fragmentShader = "" +
                "%sprecision mediump float;\n" +
                "uniform %s u_Texture;\n" +
                "varying vec2 v_TexCoordinate;\n" +
                "const highp vec3 W = vec3(0.299,0.587,0.114);\n" +
                "void main() {\n" +
                "  vec4 color = texture2D(u_Texture, v_TexCoordinate);\n" +
                "  float gray = dot(color.rgb, W);\n" +
                "  gl_FragColor = vec4(gray, gray, gray, color.a);\n" +
                "}\n";
        // With extension true, the OES extension line is put first and the sampler is
        // samplerExternalOES. With false, there is no directive and the sampler is sampler2D. The
        // weights sum to 1, so white stays white and pure red becomes gray 0.299.
        return String.format(fragmentShader, (extension ? "#extension GL_OES_EGL_image_external : require\n" : ""), (extension ? "samplerExternalOES" : "sampler2D"));
    }
}

/*
 * Builds a fragment shader that scales each channel's distance from 0.5 by a factor. The factor is
 * clamped to [0.1, 2] in the constructor and baked into the source text.
 */
package com.drarilor.dwpanolib.vrlib.videffects;

import com.drarilor.dwpanolib.vrlib.videffects.helper.FilterType;
import com.drarilor.dwpanolib.vrlib.videffects.interfaces.FilterInterface;

/***
 * 对比度
 */
public class ContrastEffect implements FilterInterface {

    private float contrast;

    /**
     * @param value 范围：[0.1,2]
     */
    public ContrastEffect(float value) {
        // Out-of-range input is clamped, so 0.05 becomes 0.1 and 5 becomes 2.0.
        if (value <= 0.1f) {
            value = 0.1f;
        }
        if (value >= 2f) {
            value = 2f;
        }
        this.contrast = value;
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.CONTRAST;
    }

    @Override
    public String getShader(boolean extension) {
        // All four channels, alpha included, go through (c - 0.5) * contrast + 0.5. With contrast
        // 2, 0.8 becomes 1.1 and 0.3 becomes 0.1, while 0.5 stays the same.
        String fragmentShader = "" +
                "%sprecision mediump float;\n" +
                "uniform %s u_Texture;\n" +
                " float contrast;\n" +
                "varying vec2 v_TexCoordinate;\n" +
                "void main() {\n" +
                "  contrast =" + contrast + ";\n" +
                "  vec4 color = texture2D(u_Texture, v_TexCoordinate);\n" +
                "  color -= 0.5;\n" +
                "  color *= contrast;\n" +
                "  color += 0.5;\n" +
                "  gl_FragColor = color;\n" +
                "}\n";
        return String.format(fragmentShader, (extension ? "#extension GL_OES_EGL_image_external : require\n" : ""), (extension ? "samplerExternalOES" : "sampler2D"));
    }
}

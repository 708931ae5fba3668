/*
 * Builds a fragment shader that multiplies every texel, alpha included, by a fixed factor clamped
 * to [0.1, 2] in the constructor.
 */
package com.drarilor.dwpanolib.vrlib.videffects;

import com.drarilor.dwpanolib.vrlib.videffects.helper.FilterType;
import com.drarilor.dwpanolib.vrlib.videffects.interfaces.FilterInterface;

/***
 * 亮度
 */
public class BrightnessEffect implements FilterInterface {

    private float brightnessValue;

    /**
     * @param value 范围：[0.1,2]
     */
    public BrightnessEffect(float value) {
        // Out-of-range input is clamped, so 0.05 becomes 0.1 and 3 becomes 2.0.
        if (value <= 0.1f) {
            value = 0.1f;
        }
        if (value >= 2f) {
            value = 2f;
        }
        this.brightnessValue = value;
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.BRIGHTNESS;
    }

    @Override
    public String getShader(boolean extension) {
        // The factor is concatenated into the source through Float.toString, so 1.5 gives
        // "brightness =1.5". Within the clamp range this yields a literal with a decimal point,
        // such as 2.0. The value is fixed in the text once the shader is built.
        String fragmentShader = ""+
                "%sprecision mediump float;\n"+
                "uniform %s u_Texture;\n"+
                "float brightness ;\n"+
                "varying vec2 v_TexCoordinate;\n" +
                "void main() {\n" +
                "  brightness =" + brightnessValue + ";\n" +
                "  vec4 color = texture2D(u_Texture, v_TexCoordinate);\n" +
                "  gl_FragColor = brightness * color;\n" +
                "}\n";
        return String.format(fragmentShader, (extension ? "#extension GL_OES_EGL_image_external : require\n" : ""),(extension ? "samplerExternalOES" : "sampler2D"));
    }
}

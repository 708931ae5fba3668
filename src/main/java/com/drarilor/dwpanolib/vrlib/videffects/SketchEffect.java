/*
 * Builds a fragment shader that turns the image into a grey sketch. Each pixel's luminance is
 * compared with the brightest values in its 5x5 neighbourhood. The result is written as equal RGB
 * with the original alpha.
 */
package com.drarilor.dwpanolib.vrlib.videffects;

import com.drarilor.dwpanolib.vrlib.videffects.helper.FilterType;
import com.drarilor.dwpanolib.vrlib.videffects.interfaces.FilterInterface;

/***
 * 素描
 */
public class SketchEffect implements FilterInterface {

    public SketchEffect() {
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.SKETCH;
    }

    @Override
    public String getShader(boolean extension) {
        // The loop samples 25 texels at steps of u_SingleStepOffset from -2 to 2 on each axis. It
        // keeps the per-channel maximum and sums the luminances weighted by W, and threshold is
        // that sum divided by 25, the mean. Because the centre texel is one of the 25, gray2 is at
        // least gray1, so contour is at most 1 wherever gray2 is non-zero; 0.3 against 0.6 gives
        // 0.5. The result blends contour with gray1 by alpha.
        String fragmentShader = ""+
                "%sprecision mediump float; \n" +
                "uniform %s u_Texture;\n"+
                "uniform vec2 u_SingleStepOffset;\n"+
                "uniform float u_BeautyParam;\n"+
                "varying vec2 v_TexCoordinate;\n"+
                "const highp vec3 W = vec3(0.299,0.587,0.114);\n"+
                "void main()\n" +
                "{ \n" +
                "    float threshold = 0.0;\n"+
                "    //pic1\n" +
                "    vec4 oralColor = texture2D(u_Texture, v_TexCoordinate);\n"+
                "    //pic2\n" +
                "    vec3 maxValue = vec3(0.,0.,0.);\n"+
                "    for(int i = -2; i<=2; i++)\n"+
                "    {\n"+
                "        for(int j = -2; j<=2; j++)\n"+
                "        {\n"+
                "            vec4 tempColor = texture2D(u_Texture, v_TexCoordinate+u_SingleStepOffset*vec2(i,j));\n"+
                "            maxValue.r = max(maxValue.r,tempColor.r);\n"+
                "            maxValue.g = max(maxValue.g,tempColor.g);\n"+
                "            maxValue.b = max(maxValue.b,tempColor.b);\n"+
                "            threshold += dot(tempColor.rgb, W);\n"+
                "        }\n"+
                "    }\n"+
                "    //pic3\n" +
                "    float gray1 = dot(oralColor.rgb, W);\n"+
                "    //pic4\n" +
                "    float gray2 = dot(maxValue, W);\n"+
                "    //pic5\n" +
                "    float contour = gray1 / gray2;\n"+
                "    threshold = threshold / 25.;\n" +
                "    float alpha = max(1.0,gray1>threshold?1.0:(gray1/threshold));\n"+
                "    float result = contour * alpha + (1.0-alpha)*gray1;\n"+
                "    gl_FragColor = vec4(vec3(result,result,result), oralColor.w);\n"+
                "} ";
        return String.format(fragmentShader, (extension ? "#extension GL_OES_EGL_image_external : require\n" : ""),(extension ? "samplerExternalOES" : "sampler2D"));
    }
}

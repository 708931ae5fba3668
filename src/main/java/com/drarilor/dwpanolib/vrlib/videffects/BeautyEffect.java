/*
 * Supplies a smoothing fragment shader and a level setting. getShader builds GLSL that blurs the
 * green channel around each pixel and derives a high-pass detail value. It sharpens that value
 * with repeated hard-light steps and blends in a smoothed colour weighted by luminance. A
 * u_BeautyParam of 0.0 passes the pixel through unchanged. setBeautyLevel maps levels 0 to 5 to
 * the float that getBeautyLevel returns.
 */
package com.drarilor.dwpanolib.vrlib.videffects;

import com.drarilor.dwpanolib.vrlib.videffects.helper.FilterType;
import com.drarilor.dwpanolib.vrlib.videffects.interfaces.FilterInterface;

public class BeautyEffect implements FilterInterface {

    private float mBeautyLevel = 0;

    public BeautyEffect(int level){
        setBeautyLevel(level);
    }

    public float getBeautyLevel() {
        return mBeautyLevel;
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.BEAUTY;
    }

    @Override
    public String getShader(boolean extension) {
        // The twenty offsets are multiples of u_SingleStepOffset, reaching up to 10 steps from the
        // pixel, and only the green channel is sampled. The centre is weighted 20, the first
        // twelve samples 1 and the last eight 2, so 20+12+16 = 48 is the divisor that turns the
        // sum into a weighted mean. highPass = centre - mean + 0.5 centres detail on 0.5. The five
        // hardLight passes push it toward 0 or 1, so 0.6 becomes 0.68 after one pass and about
        // 0.80 after two.
        String fragmentShader = ""+
                "%sprecision mediump float; \n" +
                "uniform %s u_Texture;\n"+
                "uniform vec2 u_SingleStepOffset;\n"+
                "uniform float u_BeautyParam;\n"+
                "varying vec2 v_TexCoordinate;\n"+
                "const highp vec3 W = vec3(0.299,0.587,0.114);\n" +
                "vec2 blurCoordinates[20];\n"+
                "float hardLight(float color)\n"+
                "{\n"+
                "    if(color <= 0.5)\n" +
                "        color = color * color * 2.0;\n" +
                "    else\n" +
                "        color = 1.0 - ((1.0 - color)*(1.0 - color) * 2.0);\n" +
                "    return color;\n" +
                "}\n" +
                "void main()                            \n" +
                "{\n" +
                "    vec3 centralColor = texture2D(u_Texture, v_TexCoordinate).rgb;\n"+
                "    if(u_BeautyParam != 0.0){\n"+
                "        blurCoordinates[0] = v_TexCoordinate.xy + u_SingleStepOffset * vec2(0.0, -10.0);\n"+
                "        blurCoordinates[1] = v_TexCoordinate.xy + u_SingleStepOffset * vec2(0.0, 10.0);\n"+
                "        blurCoordinates[2] = v_TexCoordinate.xy + u_SingleStepOffset * vec2(-10.0, 0.0);\n"+
                "        blurCoordinates[3] = v_TexCoordinate.xy + u_SingleStepOffset * vec2(10.0, 0.0);\n"+
                "        blurCoordinates[4] = v_TexCoordinate.xy + u_SingleStepOffset * vec2(5.0, -8.0);\n"+
                "        blurCoordinates[5] = v_TexCoordinate.xy + u_SingleStepOffset * vec2(5.0, 8.0);\n"+
                "        blurCoordinates[6] = v_TexCoordinate.xy + u_SingleStepOffset * vec2(-5.0, 8.0);\n"+
                "        blurCoordinates[7] = v_TexCoordinate.xy + u_SingleStepOffset * vec2(-5.0, -8.0);\n"+
                "        blurCoordinates[8] = v_TexCoordinate.xy + u_SingleStepOffset * vec2(8.0, -5.0);\n"+
                "        blurCoordinates[9] = v_TexCoordinate.xy + u_SingleStepOffset * vec2(8.0, 5.0);\n"+
                "        blurCoordinates[10] = v_TexCoordinate.xy + u_SingleStepOffset * vec2(-8.0, 5.0);\n"+
                "        blurCoordinates[11] = v_TexCoordinate.xy + u_SingleStepOffset * vec2(-8.0, -5.0);\n"+
                "        blurCoordinates[12] = v_TexCoordinate.xy + u_SingleStepOffset * vec2(0.0, -6.0);\n"+
                "        blurCoordinates[13] = v_TexCoordinate.xy + u_SingleStepOffset * vec2(0.0, 6.0);\n"+
                "        blurCoordinates[14] = v_TexCoordinate.xy + u_SingleStepOffset * vec2(6.0, 0.0);\n"+
                "        blurCoordinates[15] = v_TexCoordinate.xy + u_SingleStepOffset * vec2(-6.0, 0.0);\n"+
                "        blurCoordinates[16] = v_TexCoordinate.xy + u_SingleStepOffset * vec2(-4.0, -4.0);\n"+
                "        blurCoordinates[17] = v_TexCoordinate.xy + u_SingleStepOffset * vec2(-4.0, 4.0);\n"+
                "        blurCoordinates[18] = v_TexCoordinate.xy + u_SingleStepOffset * vec2(4.0, -4.0);\n"+
                "        blurCoordinates[19] = v_TexCoordinate.xy + u_SingleStepOffset * vec2(4.0, 4.0);\n"+
                "\n"+
                "        float sampleColor = centralColor.g * 20.0;\n"+
                "        sampleColor += texture2D(u_Texture, blurCoordinates[0]).g;\n"+
                "        sampleColor += texture2D(u_Texture, blurCoordinates[1]).g;\n"+
                "        sampleColor += texture2D(u_Texture, blurCoordinates[2]).g;\n"+
                "        sampleColor += texture2D(u_Texture, blurCoordinates[3]).g;\n"+
                "        sampleColor += texture2D(u_Texture, blurCoordinates[4]).g;\n"+
                "        sampleColor += texture2D(u_Texture, blurCoordinates[5]).g;\n"+
                "        sampleColor += texture2D(u_Texture, blurCoordinates[6]).g;\n"+
                "        sampleColor += texture2D(u_Texture, blurCoordinates[7]).g;\n"+
                "        sampleColor += texture2D(u_Texture, blurCoordinates[8]).g;\n"+
                "        sampleColor += texture2D(u_Texture, blurCoordinates[9]).g;\n"+
                "        sampleColor += texture2D(u_Texture, blurCoordinates[10]).g;\n"+
                "        sampleColor += texture2D(u_Texture, blurCoordinates[11]).g;\n"+
                "        sampleColor += texture2D(u_Texture, blurCoordinates[12]).g * 2.0;\n"+
                "        sampleColor += texture2D(u_Texture, blurCoordinates[13]).g * 2.0;\n"+
                "        sampleColor += texture2D(u_Texture, blurCoordinates[14]).g * 2.0;\n"+
                "        sampleColor += texture2D(u_Texture, blurCoordinates[15]).g * 2.0;\n"+
                "        sampleColor += texture2D(u_Texture, blurCoordinates[16]).g * 2.0;\n"+
                "        sampleColor += texture2D(u_Texture, blurCoordinates[17]).g * 2.0;\n"+
                "        sampleColor += texture2D(u_Texture, blurCoordinates[18]).g * 2.0;\n"+
                "        sampleColor += texture2D(u_Texture, blurCoordinates[19]).g * 2.0;\n"+
                "\n"+
                "        sampleColor = sampleColor / 48.0;\n"+
                "\n"+
                "        float highPass = centralColor.g - sampleColor + 0.5;\n"+
                "\n"+
                "        for(int i = 0; i < 5;i++)\n"+
                "        {\n"+
                "            highPass = hardLight(highPass);\n"+
                "        }\n"+
                "        float luminance = dot(centralColor, W);\n"+
                "\n"+
                "        float alpha = pow(luminance, u_BeautyParam);\n"+
                "\n"+
                "        vec3 smoothColor = centralColor + (centralColor-vec3(highPass))*alpha*0.1;\n"+
                "\n"+
                "        gl_FragColor = vec4(mix(smoothColor.rgb, max(smoothColor, centralColor), alpha), 1.0);\n"+
                "    }else{\n"+
                "        gl_FragColor = vec4(centralColor.rgb,1.0);;\n"+
                "    }\n"+
                "}   ";
        // alpha = pow(luminance, u_BeautyParam), with W as the luma weights, so a smaller exponent
        // raises alpha in mid tones: luminance 0.25 gives 0.25 at 1.0 and about 0.63 at 0.33.
        // alpha scales the 0.1 detail correction and also mixes toward max(smoothColor,
        // centralColor). When extension is true, the two %s slots take the external-image
        // extension line and samplerExternalOES; otherwise they take no directive and sampler2D.
        // The text must contain no other % sign, because String.format would read it as a
        // specifier.
        return String.format(fragmentShader, (extension ? "#extension GL_OES_EGL_image_external : require\n" : ""),(extension ? "samplerExternalOES" : "sampler2D"));

    }

    /**
     * 美颜级别范围为0～5，其他值不改变当前级别
     */
    public void setBeautyLevel(int level) {
        // Level 1 maps to 1.0 and each higher level to a smaller float, down to 0.33 at level 5,
        // while 0 maps to 0. Any other int, such as 6 or -1, falls to the empty default and keeps
        // the previous value, which for a new instance is 0.
        switch (level){
            case 1:
                mBeautyLevel = 1f;
                break;
            case 2:
                mBeautyLevel = 0.8f;
                break;
            case 3:
                mBeautyLevel = 0.6f;
                break;
            case 4:
                mBeautyLevel = 0.4f;
                break;
            case 5:
                mBeautyLevel = 0.33f;
                break;
            case 0:
                mBeautyLevel = 0;
                break;
            default:
                break;
        }
    }
}

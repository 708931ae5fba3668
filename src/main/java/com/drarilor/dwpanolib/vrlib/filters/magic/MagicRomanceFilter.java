/*
 * Applies a fixed colour tint with its own fragment shader, so it needs no uniforms beyond the
 * texture sampler.
 */
package com.drarilor.dwpanolib.vrlib.filters.magic;

import com.drarilor.dwpanolib.vrlib.filters.gpuimage.GPUImageFilter;

/**
 * Soft, warm pink tone: red and blue lifted, green held back a little.
 */
public class MagicRomanceFilter extends GPUImageFilter {

    /**
     * Mid-grey 0.5 gives warm (0.60, 0.50, 0.54), and mixing three quarters in gives (0.575, 0.50,
     * 0.53). The clamp caps bright input, since red 1.0 would reach 1.14. Alpha passes through
     * unchanged.
     */
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "uniform sampler2D u_Texture;\n"
            + "varying vec2 v_TexCoordinate;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(u_Texture, v_TexCoordinate);\n"
            + "    vec3 warm = vec3(color.r * 1.08 + 0.06, color.g * 0.96 + 0.02, color.b * 0.92 + 0.08);\n"
            + "    gl_FragColor = vec4(clamp(mix(color.rgb, warm, 0.75), 0.0, 1.0), color.a);\n"
            + "}\n";

    public MagicRomanceFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}

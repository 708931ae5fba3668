// Stand-in for the native libdwpano NativeCodec (lens-calibrated dual-fisheye stitching shaders, PBO pixel read): pass-through shaders, no lens data decoded.
package com.drarilor.dwpanolib.nativelib;

import android.opengl.GLES30;

/**
 * nativeGetShader gives GLSL with the names the callers look up (a_Position, a_TexCoordinate,
 * u_MVPMatrix, u_MVMatrix, u_GravityMatrix, u_Texture, v_TexCoordinate) that draws the texture
 * as it is: blend mode, content type and lens info do not change it. glReadPixels reads into
 * the bound pixel-pack buffer.
 */
public class NativeCodec {

    private static final String VERTEX_SHADER = ""
            + "uniform mat4 u_MVPMatrix;\n"
            + "uniform mat4 u_MVMatrix;\n"
            + "uniform mat3 u_GravityMatrix;\n"
            + "attribute vec4 a_Position;\n"
            + "attribute vec2 a_TexCoordinate;\n"
            + "varying vec2 v_TexCoordinate;\n"
            + "void main() {\n"
            + "    v_TexCoordinate = a_TexCoordinate;\n"
            + "    gl_Position = u_MVPMatrix * a_Position;\n"
            + "}\n";

    private static final String FRAGMENT_SHADER = ""
            + "%sprecision mediump float;\n"
            + "uniform %s u_Texture;\n"
            + "varying vec2 v_TexCoordinate;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(u_Texture, v_TexCoordinate);\n"
            + "}\n";

    /**
     * kind 0 vertex, 1 fragment; the fragment shader samples an external texture when isOES.
     */
    public static String nativeGetShader(int kind, int blendMode, int contentType, boolean isOES, String lensInfo) {
        if (kind == 0) {
            return VERTEX_SHADER;
        }
        return String.format(FRAGMENT_SHADER,
                isOES ? "#extension GL_OES_EGL_image_external : require\n" : "",
                isOES ? "samplerExternalOES" : "sampler2D");
    }

    public static void glReadPixels(int x, int y, int width, int height, int format, int type) {
        GLES30.glReadPixels(x, y, width, height, format, type, 0);
    }
}

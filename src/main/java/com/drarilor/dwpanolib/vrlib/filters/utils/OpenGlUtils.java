/*
 * Compiles a vertex and a fragment shader with GLUtil and links them into a program, returning its
 * id, or 0 on failure.
 */
package com.drarilor.dwpanolib.vrlib.filters.utils;

import android.opengl.GLES20;

import com.drarilor.dwpanolib.vrlib.common.GLUtil;

public class OpenGlUtils {

    private OpenGlUtils() {
    }

    /**
     * Compiles and links the two sources; 0 when either fails.
     */
    public static int loadProgram(String vertexSource, String fragmentSource) {
        int vertexShader = GLUtil.compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = GLUtil.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (vertexShader == 0 || fragmentShader == 0) return 0;
        int program = GLUtil.createAndLinkProgram(vertexShader, fragmentShader, null);
        // Deleting the shaders after linking only flags them in GL. They live on while attached,
        // so the caller keeps just the program id.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        return program;
    }
}

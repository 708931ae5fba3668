/*
 * Static helpers for GL ES 2.0 setup: compiling shaders, linking a program, reading shader text
 * from raw resources, setting texture parameters and draining the GL error queue. Failures are
 * logged under one tag, and compile or link failures come back as a 0 handle for callers to test.
 */
package com.drarilor.dwpanolib.vrlib.common;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Shader and program helpers; they return 0 for a shader or program that fails.
 */
public class GLUtil {

    private static final String TAG = "GLUtil";

    public static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        // glCreateShader gives 0 on failure, e.g. with no current context, and that 0 is passed
        // straight on.
        if (shader == 0) return 0;
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "compile shader failed: " + GLES20.glGetShaderInfoLog(shader));
            // The failed shader is deleted, so a 0 return leaves nothing for the caller to free.
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * Binds attribute i of attributes to location i before linking.
     */
    public static int createAndLinkProgram(int vertexShader, int fragmentShader, String[] attributes) {
        int program = GLES20.glCreateProgram();
        if (program == 0) return 0;
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        if (attributes != null) {
            for (int i = 0; i < attributes.length; i++) {
                // Bindings take effect only at link time, so they must come before glLinkProgram;
                // e.g. {"a_Position", "a_TexCoordinate"} puts them at locations 0 and 1.
                GLES20.glBindAttribLocation(program, i, attributes[i]);
            }
        }
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "link program failed: " + GLES20.glGetProgramInfoLog(program));
            // The shaders are not deleted here; they remain the caller's.
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    public static String readTextFileFromRaw(Context context, int resourceId) {
        StringBuilder body = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(resourceId), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line ends, so a newline is added back to keep each shader line
                // separate.
                body.append(line).append('\n');
            }
        } catch (IOException e) {
            // On a read error the text read so far is returned, possibly empty; try-with-resources
            // still closes the stream.
            Log.e(TAG, "read raw resource " + resourceId + " failed", e);
        }
        return body.toString();
    }

    /** Linear filtering and edge clamping for the texture bound to target. */
    public static void setLinearClampParameters(int target) {
        // No mipmaps and edge clamping are what GL ES 2.0 needs to sample non-power-of-two
        // textures.
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    public static void glCheck(String label) {
        int error;
        // GL may hold several error flags at once, so the loop reads until GL_NO_ERROR and logs
        // each one.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(TAG, label + ": glError " + error);
        }
    }
}

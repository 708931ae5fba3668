/*
 * Feeds an external OES video texture into the 2D filters. It is a GPUImageFilter whose texture
 * target is GL_TEXTURE_EXTERNAL_OES and whose vertex shader passes each texture coordinate through
 * a 4x4 transform. The caller sets the transform before drawing, and onDrawArraysPre uploads it on
 * every draw.
 */
package com.drarilor.dwpanolib.vrlib.filters;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.drarilor.dwpanolib.vrlib.filters.gpuimage.GPUImageFilter;

import java.nio.FloatBuffer;

/**
 * Copies the external (OES) video texture into an ordinary 2D one, applying the SurfaceTexture's
 * transform, so the 2D filters can read the video.
 */
public class VideoNormalInputFilter extends GPUImageFilter {

    /**
     * Each vertex supplies two floats for a_TexCoordinate, so z becomes 0 and w 1 and the
     * transform's translation column applies.
     */
    private static final String VERTEX_SHADER = ""
            + "attribute vec4 a_Position;\n"
            + "attribute vec4 a_TexCoordinate;\n"
            + "uniform mat4 u_TextureTransform;\n"
            + "varying vec2 v_TexCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = a_Position;\n"
            + "    v_TexCoordinate = (u_TextureTransform * a_TexCoordinate).xy;\n"
            + "}\n";

    /**
     * samplerExternalOES needs the extension line first; texture2D then reads it like a 2D
     * sampler.
     */
    private static final String FRAGMENT_SHADER = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "uniform samplerExternalOES u_Texture;\n"
            + "varying vec2 v_TexCoordinate;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(u_Texture, v_TexCoordinate);\n"
            + "}\n";

    private final float[] mTextureTransformMatrix = new float[16];
    private int mTextureTransformLocation;

    public VideoNormalInputFilter() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
        // Makes the base onDrawFrame bind the input id to the external target.
        mTextureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        // Identity until a transform is set, so coordinates pass through unchanged.
        Matrix.setIdentityM(mTextureTransformMatrix, 0);
    }

    @Override
    protected void onInit() {
        super.onInit();
        // Looked up after super.onInit, which creates mGLProgId.
        mTextureTransformLocation = GLES20.glGetUniformLocation(mGLProgId, "u_TextureTransform");
    }

    public void setTextureTransformMatrix(float[] matrix) {
        // Copies the first 16 values; a shorter array throws.
        System.arraycopy(matrix, 0, mTextureTransformMatrix, 0, 16);
    }

    @Override
    protected void onDrawArraysPre() {
        // The base calls this after glUseProgram, which the uniform upload needs.
        GLES20.glUniformMatrix4fv(mTextureTransformLocation, 1, false, mTextureTransformMatrix, 0);
    }

    /**
     * Draws with the given texture coordinates.
     */
    public int onDrawFrame(int textureId, FloatBuffer textureBuffer) {
        if (textureBuffer != null) {
            // A null buffer keeps the previous coordinates; a non-null one stays in use for later
            // draws too.
            mGLTextureBuffer = textureBuffer;
        }
        return onDrawFrame(textureId);
    }
}

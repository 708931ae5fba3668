/*
 * Builds and holds one GLES20 shader program and caches the uniform and attribute locations a
 * renderer needs to draw with it. The vertex and fragment sources come from the native codec or
 * from raw resources. The choice depends on the stitching flag, lens info, projection mode,
 * content type, and the OES and YUV flags, so those flags must be set before build. The expected
 * order is construct, then build with a current GL context, then use before each draw with the
 * getters' handles. reCreate and changeFragmentShader delete the program and relink it.
 * mIsYUVProgram decides which texture uniforms are looked up and whether use uploads sampler units
 * and the colour matrix.
 */
package com.drarilor.dwpanolib.vrlib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.GLES20;

import com.drarilor.dwpanolib.R;
import com.drarilor.dwpanolib.nativelib.NativeCodec;
import com.drarilor.dwpanolib.vrlib.common.GLUtil;

import java.nio.FloatBuffer;

@SuppressWarnings("SameParameterValue")
public class MD360Program {

    private int mProgramHandle;

    private int mMVPMatrixHandle;
    private int mMVMatrixHandle;
    private int mPositionHandle;
    private int mTextureCoordinateHandle;
    private int mGravityMatrixHandle;

    /**
     * Only slot 0 is filled for a non-YUV program; a YUV program fills all three, one per sampler.
     */
    private int[] mTextureUniformHandle = new int[3];

    private int mContentType;
    private int mCameraType;
    private int mProjMode;
    private String mLensInfo;
    private boolean mStitchEnabled;
    private boolean mIsOES;

    private boolean mIsYUVProgram = false;

    private String mVertexShader;
    private String mFragmentShader;

    private int mColorConversionHandle;
    /**
     * Uploaded to u_ColorConversion in use() with transpose false, so the shader reads it
     * column-major: each row of three here becomes one column of the shader's matrix.
     */
    private float[] mColorMatrixBt709 = new float[]{
            1.164f,  1.164f,  1.164f,
            0.0f,    -0.213f, 2.112f,
            1.793f, -0.533f,  0.0f,
    };

    public MD360Program(int contentType) {
        mContentType = contentType;
        // The OES flag is true only for content type 202; it can still be changed with setIsOES
        // before build.
        setIsOES(mContentType == 202);
    }

    /**
     * Projection mode and lens info keep their defaults (0 and null), and stitching stays off, so
     * the shaders always come from raw resources.
     */
    public MD360Program(int contentType, int cameraType) {
        mContentType = contentType;
        mCameraType = cameraType;
        setIsOES(mContentType == 202);
    }

    /**
     * stitchEnabled turns on the stitching path in the shader getters.
     */
    public MD360Program(int contentType, int cameraType, int projMode, String lensInfo, boolean stitchEnabled, boolean isYUV) {
        mContentType = contentType;
        mCameraType = cameraType;
        mProjMode = projMode;
        mLensInfo = lensInfo;
        mStitchEnabled = stitchEnabled;
        mIsYUVProgram = isYUV;
        setIsOES(mContentType == 202);
    }

    /**
     * Takes effect only at the next build, since it is read while the shader sources are chosen.
     */
    public void setIsOES(boolean isOES){
        mIsOES = isOES;
    }

    public boolean isOES(){
        return mIsOES;
    }

    public void setLensInfo(String lensInfo) {
        mLensInfo = lensInfo;
    }

    public String getLensInfo() {
        return mLensInfo;
    }

    public boolean isYUVProgram() {
        return mIsYUVProgram;
    }

    public void setIsYUVProgram(boolean isYUVProgram) {
        mIsYUVProgram = isYUVProgram;
    }

    @SuppressLint("NewApi")
    public void build(Context context) {
        // Sources are chosen first, because their selection reads the stitching, OES and YUV flags
        // that must already be final.
        mVertexShader = getVertexShader(context);
        mFragmentShader = getFragmentShader(context);

        mProgramHandle = GLUtil.createAndLinkProgram(GLUtil.compileShader(GLES20.GL_VERTEX_SHADER, mVertexShader)
                , GLUtil.compileShader(GLES20.GL_FRAGMENT_SHADER, mFragmentShader)
                , new String[]{"a_Position"
                        , "a_TexCoordinate"
                });

        // glGetUniformLocation returns -1 for a uniform the linked program lacks, and GL ignores
        // uploads to -1, so shaders without a gravity or MV matrix still work.
        mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_MVPMatrix");
        mMVMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_MVMatrix");
        mGravityMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_GravityMatrix");

        // The YUV flag must be set before build; otherwise the three sampler and colour-matrix
        // locations are never fetched.
        if(!mIsYUVProgram) {
            mTextureUniformHandle[0] = GLES20.glGetUniformLocation(mProgramHandle, "u_Texture");
        } else {
            mTextureUniformHandle[0] = GLES20.glGetUniformLocation(mProgramHandle, "u_TextureX");
            mTextureUniformHandle[1] = GLES20.glGetUniformLocation(mProgramHandle, "u_TextureY");
            mTextureUniformHandle[2] = GLES20.glGetUniformLocation(mProgramHandle, "u_TextureZ");
            mColorConversionHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_ColorConversion");
        }

        mPositionHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_Position");
        mTextureCoordinateHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_TexCoordinate");
    }

    /**
     * Same linking and lookups as build(Context), but with caller-supplied sources. Both sources
     * are stored so that changeFragmentShader can reuse the vertex shader.
     */
    public void build(String vertexShader, String fragmentShader) {
        mVertexShader = vertexShader;
        mFragmentShader = fragmentShader;

        mProgramHandle = GLUtil.createAndLinkProgram(GLUtil.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader)
                , GLUtil.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader)
                , new String[]{"a_Position"
                        , "a_TexCoordinate"
                });

        mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_MVPMatrix");
        mMVMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_MVMatrix");
        mGravityMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_GravityMatrix");

        if(!mIsYUVProgram) {
            mTextureUniformHandle[0] = GLES20.glGetUniformLocation(mProgramHandle, "u_Texture");
        } else {
            mTextureUniformHandle[0] = GLES20.glGetUniformLocation(mProgramHandle, "u_TextureX");
            mTextureUniformHandle[1] = GLES20.glGetUniformLocation(mProgramHandle, "u_TextureY");
            mTextureUniformHandle[2] = GLES20.glGetUniformLocation(mProgramHandle, "u_TextureZ");
            mColorConversionHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_ColorConversion");
        }

        mPositionHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_Position");
        mTextureCoordinateHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_TexCoordinate");
    }

    @SuppressLint("NewApi")
    public void use() {
        GLES20.glUseProgram(mProgramHandle);

        // Binds samplers X, Y and Z to texture units 0, 1 and 2, so the caller must bind the
        // planes to those units. A non-YUV program's sampler is not set here and keeps its default
        // of unit 0.
        if(mIsYUVProgram) {
            GLES20.glUniform1i(mTextureUniformHandle[0], 0);
            GLES20.glUniform1i(mTextureUniformHandle[1], 1);
            GLES20.glUniform1i(mTextureUniformHandle[2], 2);
            GLES20.glUniformMatrix3fv(mColorConversionHandle, 1, false, FloatBuffer.wrap(mColorMatrixBt709));
        }
    }

    /**
     * Needs an earlier build so that the stored vertex source exists; all handles are fetched
     * again from the new program.
     */
    public void changeFragmentShader(String fragmentShader){
        mFragmentShader = fragmentShader;
        GLES20.glDeleteProgram(mProgramHandle);
        build(mVertexShader, fragmentShader);
    }

    public int getMVPMatrixHandle() {
        return mMVPMatrixHandle;
    }

    public int getMVMatrixHandle() {
        return mMVMatrixHandle;
    }

    public int getPositionHandle() {
        return mPositionHandle;
    }

    public int getTextureCoordinateHandle() {
        return mTextureCoordinateHandle;
    }

    public int getTextureUniformHandle() {
        return mTextureUniformHandle[0];
    }

    /**
     * This is the count of filled slots and so the valid index range for the indexed getter below;
     * index 3 or higher throws ArrayIndexOutOfBoundsException.
     */
    protected int getTextureUniformSize(){
        return mIsYUVProgram ? 3 : 1;
    }

    public int getTextureUniformHandle(int index){
        return mTextureUniformHandle[index];
    }

    public int getGravityMatrixHandle() {
        return mGravityMatrixHandle;
    }

    public void destroy() {
        GLES20.glDeleteProgram(mProgramHandle);
    }

    /**
     * Rereads the sources, so lens info or flag changes made since the last build take effect.
     */
    public void reCreate(Context context) {
        GLES20.glDeleteProgram(mProgramHandle);
        build(context);
    }

    protected String getVertexShader(Context context) {
        if (mStitchEnabled) {
            // The first native argument is 0 here and 1 in the fragment getter, while blendMode is
            // shared. For example, mProjMode 208 sends blend mode 102, and mProjMode 0 sends 101.
            int blendMode = 101;
            // projection modes 207, 208 and 209 use blend mode 102
            if (mProjMode == 208 || mProjMode == 207 || mProjMode == 209) {
                blendMode = 102;
            }
            // The native shader is used only when lens info is non-empty; otherwise the stitched
            // path falls back to the same raw vertex shader as the non-stitched one.
            if(mLensInfo != null && mLensInfo.length() != 0)
                return  NativeCodec.nativeGetShader(0, blendMode,mContentType, mIsOES, mLensInfo);
            else
                return GLUtil.readTextFileFromRaw(context, R.raw.per_pixel_vertex_shader);
        } else {
            return GLUtil.readTextFileFromRaw(context, R.raw.per_pixel_vertex_shader);
        }
    }

    protected String getFragmentShader(Context context) {
        if (mStitchEnabled) {
            int blendMode = 101;
            // projection modes 207, 208 and 209 use blend mode 102
            if (mProjMode == 208 || mProjMode == 207 || mProjMode == 209) {
                blendMode = 102;
            }
            // Without lens info, content type 201 gets the bitmap shader and 202 the OES shader;
            // the OES and YUV flags are not consulted on this path, and other types get an empty
            // string.
            if( mLensInfo != null && mLensInfo.length() > 0 )
                return NativeCodec.nativeGetShader(1, blendMode, mContentType, mIsOES, mLensInfo);
            else if(mContentType == 201)
                return GLUtil.readTextFileFromRaw(context, R.raw.per_pixel_fragment_shader_bitmap);
            else if(mContentType == 202)
                return GLUtil.readTextFileFromRaw(context, R.raw.per_pixel_fragment_shader);
            else return "";
        } else {
            if (mContentType == 201) {
                return GLUtil.readTextFileFromRaw(context, R.raw.per_pixel_fragment_shader_bitmap);
            }else if(mContentType == 202){
                // For content type 202, YUV takes precedence, then OES; with neither flag set, the
                // bitmap shader is used.
                return GLUtil.readTextFileFromRaw(context, mIsYUVProgram ? R.raw.per_pixel_fragment_shader_yuv420p : mIsOES ? R.raw.per_pixel_fragment_shader : R.raw.per_pixel_fragment_shader_bitmap);
            }
        }
        // Reached only without stitching and with a content type other than 201 or 202.
        return "";
    }

}

/*
 * Draws one texture onto a full-screen quad with a configurable shader program. The constructor
 * only stores the shader sources and fills the quad and texture-coordinate buffers. init compiles
 * the program and looks up a_Position, a_TexCoordinate and u_Texture, and onDrawFrame binds the
 * texture to unit 0 and draws a 4-vertex triangle strip. Subclasses hook in through onInit,
 * onDrawArraysPre/After, onDestroy and mTextureTarget, and the caller binds the frame buffer and
 * sets the viewport.
 */
package com.drarilor.dwpanolib.vrlib.filters.gpuimage;

import android.opengl.GLES20;

import com.drarilor.dwpanolib.vrlib.filters.utils.OpenGlUtils;
import com.drarilor.dwpanolib.vrlib.filters.utils.TextureRotationUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Map;

/**
 * One full-screen pass: draws the input texture on a quad into whatever frame buffer is bound.
 * The base pass copies; subclasses give a fragment shader over u_Texture / v_TexCoordinate.
 * setup() (if any) comes first, then init() on the GL thread, then onDrawFrame per frame.
 */
public class GPUImageFilter {

    /**
     * Positions pass through and texture coordinates are used as given, so the output keeps the
     * input's orientation.
     */
    public static final String NO_FILTER_VERTEX_SHADER = ""
            + "attribute vec4 a_Position;\n"
            + "attribute vec4 a_TexCoordinate;\n"
            + "varying vec2 v_TexCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = a_Position;\n"
            + "    v_TexCoordinate = a_TexCoordinate.xy;\n"
            + "}\n";

    public static final String NO_FILTER_FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "uniform sampler2D u_Texture;\n"
            + "varying vec2 v_TexCoordinate;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(u_Texture, v_TexCoordinate);\n"
            + "}\n";

    protected String mVertexShader;
    protected String mFragmentShader;
    /**
     * 0 until init; set from loadProgram.
     */
    protected int mGLProgId;
    protected int mGLAttribPosition;
    protected int mGLUniformTexture;
    protected int mGLAttribTextureCoordinate;
    /**
     * Sizes are only stored here for subclasses and the group to read.
     */
    protected int mInputWidth;
    protected int mInputHeight;
    protected int mOutputWidth;
    protected int mOutputHeight;
    protected boolean mIsInitialized;
    protected FloatBuffer mGLCubeBuffer;
    protected FloatBuffer mGLTextureBuffer;
    /**
     * Not used by this class's own code; GPUImageFilterGroup keeps its frame buffer ids here.
     */
    protected int[] mFrameBuffers;
    /**
     * The target the input texture is bound to.
     */
    protected int mTextureTarget = GLES20.GL_TEXTURE_2D;

    public GPUImageFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        mVertexShader = vertexShader;
        mFragmentShader = fragmentShader;
        // GL reads attribute arrays from client memory, so the buffers are direct and in native
        // byte order, 4 bytes per float.
        mGLCubeBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.CUBE.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewound after put, since put leaves the position at the end.
        mGLCubeBuffer.put(TextureRotationUtil.CUBE).position(0);
        mGLTextureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        mGLTextureBuffer.put(TextureRotationUtil.TEXTURE_NO_ROTATION).position(0);
    }

    /**
     * Settings a filter needs before init; the base takes none.
     */
    public void setup(Map<String, Object> args) {
    }

    public void init() {
        // onInit runs first so onInitialized sees the program and locations.
        onInit();
        onInitialized();
    }

    protected void onInit() {
        mGLProgId = OpenGlUtils.loadProgram(mVertexShader, mFragmentShader);
        // glGetAttribLocation gives -1 for a name the shader does not declare.
        mGLAttribPosition = GLES20.glGetAttribLocation(mGLProgId, "a_Position");
        mGLUniformTexture = GLES20.glGetUniformLocation(mGLProgId, "u_Texture");
        mGLAttribTextureCoordinate = GLES20.glGetAttribLocation(mGLProgId, "a_TexCoordinate");
        mIsInitialized = true;
    }

    protected void onInitialized() {
    }

    public void destroy() {
        // Cleared before the program is deleted, so later draws return -1 instead of using it.
        mIsInitialized = false;
        GLES20.glDeleteProgram(mGLProgId);
        onDestroy();
    }

    protected void onDestroy() {
    }

    public void onInputSizeChanged(int width, int height) {
        mInputWidth = width;
        mInputHeight = height;
    }

    /**
     * The flag is ignored; only the width and height are stored.
     */
    public void onInputSizeChanged(int width, int height, boolean sizeChanged) {
        onInputSizeChanged(width, height);
    }

    public void onDisplaySizeChanged(int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
    }

    /**
     * Draws the texture through the filter; 1 when drawn, -1 before init.
     */
    public int onDrawFrame(int textureId) {
        // The program is made current and pending tasks run even before init; an uninitialized
        // filter then returns -1 without drawing.
        GLES20.glUseProgram(mGLProgId);
        runPendingOnDrawTasks();
        if (!mIsInitialized) {
            return -1;
        }
        // glVertexAttribPointer reads from the buffer's current position, so both buffers are
        // rewound each frame.
        mGLCubeBuffer.position(0);
        GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0, mGLCubeBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribPosition);
        mGLTextureBuffer.position(0);
        GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, mGLTextureBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);
        // With -1 nothing is bound, and the draw samples whatever texture is already bound to the
        // target.
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(mTextureTarget, textureId);
            GLES20.glUniform1i(mGLUniformTexture, 0);
        }
        onDrawArraysPre();
        // The four strip vertices make the two triangles of the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
        onDrawArraysAfter();
        // Unbinding afterwards leaves the target empty for the next pass.
        GLES20.glBindTexture(mTextureTarget, 0);
        return 1;
    }

    protected void onDrawArraysPre() {
    }

    protected void onDrawArraysAfter() {
    }

    /**
     * Hook run with the program in use, before the draw; nothing in this build queues GL work here.
     */
    protected void runPendingOnDrawTasks() {
    }
}

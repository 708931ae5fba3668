/*
 * Renders an input texture onto a flat 128-by-96-cell grid through a fixed orthographic camera,
 * with shaders fetched from native code for the texture kind and lens info, and can hand the drawn
 * pixels back as RGBA bytes. setup must run before initialization so onInit can compile its
 * shaders, and onInputSizeChanged must run before drawing because it computes the MVP matrix both
 * draw paths upload. With capture-frame on, onDrawFrame reads the current framebuffer straight
 * into mGLFboBuffer after drawing. With recording on and pixel buffers made by initPixelBuffer,
 * onDrawToFbo draws into the first framebuffer and reads it through two alternating pixel pack
 * buffers, one frame late. Both paths fill the same mGLFboBuffer, which getGLFboData copies out
 * into pooled arrays.
 */
package com.drarilor.dwpanolib.vrlib.filters.stitch;

import android.graphics.RectF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.Matrix;

import com.drarilor.dwpanolib.nativelib.NativeCodec;
import com.drarilor.dwpanolib.vrlib.MD360Director;
import com.drarilor.dwpanolib.vrlib.MD360DirectorFactory;
import com.drarilor.dwpanolib.vrlib.common.GLUtil;
import com.drarilor.dwpanolib.vrlib.filters.gpuimage.GPUImageFilter;
import com.drarilor.dwpanolib.vrlib.filters.utils.OpenGlUtils;
import com.drarilor.dwpanolib.vrlib.filters.utils.TextureRotationUtil;
import com.drarilor.dwpanolib.vrlib.model.MDPosition;
import com.drarilor.dwpanolib.vrlib.strategy.projection.PlaneProjection;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MagicStitchFilter extends GPUImageFilter {
    /**
     * Passed to the native shader lookup in setup to tell bitmap input from video input.
     */
    private static final int TEXTURE_TYPE_BITMAP = 0xc9;
    private static final int TEXTURE_TYPE_VIDEO = 0xca;

    private boolean isCaptureFrame;
    private boolean mRecordEnabled;

    /**
     * Names of the two pixel pack buffers; null until initPixelBuffer and again after
     * destroyPixelBuffers, and onDrawToFbo returns -1 while it is null.
     */
    private IntBuffer mPboIds;
    /**
     * mPboIndex is the buffer that receives the next read and mPboNewIndex the one mapped for the
     * previous frame; they start at 0 and 1 and are always flipped together, so they never name
     * the same buffer.
     */
    private int mPboIndex;
    private int mPboNewIndex;
    /**
     * Bytes per pixel buffer: mRowStride times the height given to initPixelBuffer.
     */
    private int mPboSize;
    /**
     * True from enableRecord until the first bindPixelBuffer, which then only starts a read
     * because no earlier frame exists to map.
     */
    private boolean mInitRecord;
    private long mLastTimestamp;

    /**
     * Bytes per row in the pixel buffers: the row width in bytes rounded up to a multiple of 128.
     */
    private int mRowStride;

    /**
     * Shared output of both read paths: width*height*4 tightly packed bytes for capture frames, or
     * mPboSize bytes with padded rows for recording; it is replaced whenever the size needed
     * differs.
     */
    private ByteBuffer mGLFboBuffer;
    private ShortBuffer mGLIndexBuffer;
    private short[] mIndices;

    private final int mPixelStride = 4;

    private final FloatBuffer mRecordCubeBuffer;
    private final FloatBuffer mRecordTextureBuffer;
    /**
     * Pool of arrays reused by getGLFboData; it holds arrays of one size only, since getBuffer
     * clears it on any mismatch.
     */
    private List<byte[]> mReusableBuffers;

    private int mMVPMatrixLocation;
    private int mGravityMatrixLocation;
    /**
     * Set only in onInputSizeChanged; while still null, the uniform upload in either draw path
     * throws.
     */
    private float mMVPMatrix[];
    /**
     * Identity 3x3 matrix, uploaded unchanged as u_GravityMatrix on every onDrawFrame.
     */
    private float mGravityMatrix[] = new float[]{
            1, 0, 0,
            0, 1, 0,
            0, 0, 1
    };

    /**
     * Model position fed to shotMVPMatrix: z of -4 and an angle of 180 about z.
     */
    private MDPosition mPosition = MDPosition.newInstance().setZ(-4f).setAngleZ(180);
    /**
     * Fixed orthographic director; its sensor and drag inputs are ignored, so the MVP matrix
     * depends only on the viewport and mPosition.
     */
    private MD360Director m360Director = new OrthogonalDirectorFactory().createDirector(0);
    private String mLensInfo;

    public MagicStitchFilter() {
        // The director's updateProjection reads this calculator, so it has to exist before any
        // projection is computed.
        mPlaneCalculator = new PlaneProjection.PlaneScaleCalculator(207, new RectF(0,0,2,1));
        generateVertexAndTexcoords();

        mRecordCubeBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.CUBE.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();

        mRecordTextureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.CUBE.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();

        mReusableBuffers = Collections.synchronizedList(new ArrayList<byte[]>());
    }

    private void bindPixelBuffer() {
        // Reads mRowStride / 4 pixels per row so each row exactly fills the padded stride; with
        // width 1000 the stride is 4096 bytes, read as 1024 pixels.
        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, mPboIds.get(mPboIndex));
        // get the data from the frame buffer to your pixel buffer
        NativeCodec.glReadPixels(0, 0, mRowStride / mPixelStride, mInputHeight, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE);

        // The first frame only starts the read; there is no previous PBO to map yet.
        if (mInitRecord) {
            // Unbinding also swaps the indices, so the next call reads into the other buffer and
            // maps this one.
            unbindPixelBuffer();
            mInitRecord = false;
            return;
        }

        // map data from new PBO
        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, mPboIds.get(mPboNewIndex));
        // The other PBO holds the read started on the previous call, so the mapped data is always
        // one frame behind the frame just drawn. The mapping is valid only until glUnmapBuffer, so
        // its bytes are copied into a buffer of the PBO's size first.
        ByteBuffer mapped = (ByteBuffer) GLES30.glMapBufferRange(GLES30.GL_PIXEL_PACK_BUFFER, 0, mPboSize, GLES30.GL_MAP_READ_BIT);
        // A null map leaves mGLFboBuffer holding the earlier frame, while the buffer is still
        // unmapped and the indices still swap.
        if (mapped != null) {
            if (mGLFboBuffer == null || mGLFboBuffer.capacity() != mPboSize) {
                mGLFboBuffer = ByteBuffer.allocateDirect(mPboSize);
            }
            // put copies the mapped bytes and moves the position to the end; rewind returns it to
            // 0, which getGLFboData needs to read the whole buffer.
            mGLFboBuffer.put(mapped).rewind();
        }
        GLES30.glUnmapBuffer(GLES30.GL_PIXEL_PACK_BUFFER);

        unbindPixelBuffer();
    }

    private void destroyPixelBuffers() {
        if (mPboIds != null) {
            // Both buffers are deleted together; onDrawToFbo then returns -1 until initPixelBuffer
            // creates new ones.
            GLES30.glDeleteBuffers(2, mPboIds);
            mPboIds = null;
        }
    }

    public void disableRecord() {
        // Only clears the flag; the pixel buffers stay allocated until onDestroy or a size change
        // seen by initPixelBuffer.
        if (!mRecordEnabled) return;
        mRecordEnabled = false;
    }

    public void enableRecord() {
        if (mRecordEnabled) return;
        mRecordEnabled = true;

        // Each start of recording resets the pair so the first frame only starts a read and
        // mapping begins one call later.
        mInitRecord = true;
        mPboIndex = 0;
        mPboNewIndex = 1;
    }

    private void generateVertexAndTexcoords() {
        // 128 by 96 cells give 129 by 97 = 12513 vertices, so every index fits in a short, whose
        // limit is 32767.
        final int vertexRows = 96;
        final int vertexCols = 128;
        final int coordsPerVertex = 3;
        final int texCoordsPerVertex = 2;
        final int zOrder = 0;

        float vertexDataArray[] = new float[((vertexRows + 1) * (vertexCols + 1)) * coordsPerVertex];
        float textureDataArray[] = new float[((vertexRows + 1) * (vertexCols + 1)) * texCoordsPerVertex];
        mIndices = new short[vertexDataArray.length * 2];

        // The plane spans x from -0.5 to 0.5 and y from -0.25 to 0.25, a 2:1 quad centred on the
        // origin.
        float width = 1f;
        float height = 0.5f;
        float cellWidth = 1.0f / vertexCols;
        float cellHeight = 1.0f / vertexRows;

        int vIndex = 0;
        int tIndex = 0;
        int iIndex = 0;

        for (int j = 0; j < vertexRows + 1; j++) {
            for (int i = 0; i < vertexCols + 1; i++) {

                // vertex coords
                float coordX = (cellWidth * i - 0.5f) * width;
                // At j = 96, cellHeight * j is 1, so coordY is (1 - 0.5) * 0.5 = 0.25.
                float coordY = (cellHeight * j - 0.5f) * height;

                vertexDataArray[vIndex] = coordX; //x
                vIndex++;
                vertexDataArray[vIndex] = coordY; //y
                vIndex++;
                vertexDataArray[vIndex] = zOrder; //z
                vIndex++;

                float coordTx = cellWidth * i;
                float coordTy = cellHeight * j;

                // texture coordinates are flipped on both axes
                textureDataArray[tIndex] = 1 - coordTx; //tx
                tIndex++;
                textureDataArray[tIndex] = 1 - coordTy;  //ty
                tIndex++;

                // Only vertices that have a further column and a further row after them start a
                // cell; the last row and column only close cells.
                if (i < vertexCols && j < vertexRows) {
                    // Two triangles per cell from corner c = j*129+i, its neighbour c+1, c+129 and
                    // c+130; for i = 0, j = 0 they are 1,129,0 and 1,130,129, as a equals d and b
                    // equals e.
                    short a = (short) (j * (vertexCols + 1) + i + 1);
                    short b = (short) ((j + 1) * (vertexCols + 1) + i);
                    short c = (short) (j * (vertexCols + 1) + i);
                    short d = (short) (j * (vertexCols + 1) + i + 1);
                    short e = (short) ((j + 1) * (vertexCols + 1) + i);
                    short f = (short) ((j + 1) * (vertexCols + 1) + i + 1);
                    mIndices[iIndex++] = a;
                    mIndices[iIndex++] = b;
                    mIndices[iIndex++] = c;
                    mIndices[iIndex++] = d;
                    mIndices[iIndex++] = f;
                    mIndices[iIndex++] = e;
                }
            }
        }

        // These replace the superclass buffers, so the inherited position and texcoord attributes
        // draw this grid.
        mGLCubeBuffer = ByteBuffer.allocateDirect(vertexDataArray.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mGLCubeBuffer.put(vertexDataArray).position(0);
        mGLTextureBuffer = ByteBuffer.allocateDirect(textureDataArray.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mGLTextureBuffer.put(textureDataArray).position(0);

        mGLIndexBuffer = ByteBuffer.allocateDirect(mIndices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        mGLIndexBuffer.put(mIndices).position(0);
    }

    /**
     * A pooled array is handed out only when it has the asked size; otherwise the pool is dropped
     * and a new array is made.
     */
    private byte[] getBuffer(int size) {
        if (mReusableBuffers.isEmpty() || mReusableBuffers.get(0).length != size) {
            mReusableBuffers.clear();
            return new byte[size];
        } else {
            return mReusableBuffers.remove(0);
        }
    }

    /**
     * Returns the shared buffer itself, whose contents change on the next read.
     */
    public ByteBuffer getGLFboBuffer() {
        return mGLFboBuffer;
    }

    public byte[] getGLFboData() {
        if (mGLFboBuffer != null) {
            // The whole buffer: padded rows of the PBO, or the tightly packed capture-frame read.
            byte[] rgbaData = getBuffer(mGLFboBuffer.capacity());
            // get needs the position at 0, which both read paths leave by rewinding; with fewer
            // bytes remaining it would underflow.
            mGLFboBuffer.get(rgbaData);

            // Resets the position so the next get reads from the start of the copied data.
            mGLFboBuffer.clear();
            // The array is returned and pooled at once, so the next call may refill and return
            // this same array; callers must finish with it before then.
            mReusableBuffers.add(rgbaData);

            return rgbaData;
        }
        return null;
    }

    public void initPixelBuffer(int w, int h) {
        // Compares against the current input size, not the size the buffers were made for; on a
        // match the existing buffers are kept.
        if (mPboIds != null && (mInputWidth != w || mInputHeight != h)) {
            destroyPixelBuffers();
        }
        if (mPboIds != null) {
            return;
        }

        // Rounds the row up to 128 bytes: w = 1000 gives 4000 + 127 = 4127, masked to 4096, so
        // mPboSize is 4096 * h.
        mRowStride = (w * mPixelStride + 127) & (~127);
        mPboSize = mRowStride * h;

        mPboIds = IntBuffer.allocate(2);
        GLES30.glGenBuffers(2, mPboIds);
        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, mPboIds.get(0));
        // Storage is only reserved here, with no data; reads fill it later.
        GLES30.glBufferData(GLES30.GL_PIXEL_PACK_BUFFER, mPboSize, null, GLES30.GL_STATIC_READ);
        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, mPboIds.get(1));
        GLES30.glBufferData(GLES30.GL_PIXEL_PACK_BUFFER, mPboSize, null, GLES30.GL_STATIC_READ);
        // Unbinding keeps later plain glReadPixels calls, such as the capture path, from targeting
        // a pixel buffer.
        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);
    }

    public boolean isRecording() {
        return mRecordEnabled;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyPixelBuffers();
    }

    @Override
    public int onDrawFrame(int textureId) {
        // The program is bound before pending tasks run so uniforms they set land in this program.
        GLES20.glUseProgram(mGLProgId);
        runPendingOnDrawTasks();
        if (!mIsInitialized) {
            // -1 means nothing was drawn; 1 is returned after a draw.
            return -1;
        }

        mGLCubeBuffer.position(0);
        GLES20.glVertexAttribPointer(mGLAttribPosition, 3, GLES20.GL_FLOAT, false, 0,
                mGLCubeBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribPosition);
        mGLTextureBuffer.position(0);
        GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0,
                mGLTextureBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            // mTextureTarget comes from setup; a textureId of -1 draws with whatever unit 0
            // already holds.
            GLES20.glBindTexture(mTextureTarget, textureId);
            GLES20.glUniform1i(mGLUniformTexture, 0);
        }
        onDrawArraysPre();

        mGLIndexBuffer.position(0);
        GLES20.glUniformMatrix4fv(mMVPMatrixLocation, 1, false, mMVPMatrix, 0);
        GLES20.glUniformMatrix3fv(mGravityMatrixLocation, 1, false, mGravityMatrix, 0);

        GLES20.glDrawElements(GLES20.GL_TRIANGLES, mIndices.length, GLES20.GL_UNSIGNED_SHORT, mGLIndexBuffer);
        GLES20.glDisableVertexAttribArray(mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
        onDrawArraysAfter();

        if(isCaptureFrame) {
            // Reads the currently bound framebuffer at input size into mGLFboBuffer, sized to
            // width*height*4 by onInputSizeChanged when capture is on; RGBA rows of 4*w bytes need
            // no padding under the default pack alignment of 4.
            GLES30.glReadPixels(0, 0, mInputWidth, mInputHeight, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, mGLFboBuffer);
            GLUtil.glCheck("glReadPixels");
            // Back to position 0 so getGLFboData copies from the first pixel.
            mGLFboBuffer.rewind();
        }
        GLES20.glBindTexture(mTextureTarget, 0);
        return 1;
    }

    public int onDrawToFbo(int textureId, long timestamp) {
        // Needs the superclass framebuffers, pixel buffers from initPixelBuffer, recording turned
        // on and a compiled program; any one missing returns -1 without drawing.
        if (mFrameBuffers == null || mPboIds == null) return -1;
        if (!mRecordEnabled) return -1;
        if (!mIsInitialized) return -1;

        // Renders at input size into the framebuffer; the output viewport is restored at the end.
        GLES20.glViewport(0, 0, mInputWidth, mInputHeight);

        // Viewport is Drawing in FBO
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);
        GLES20.glUseProgram(mGLProgId);
        runPendingOnDrawTasks();

        mGLCubeBuffer.position(0);
        GLES20.glVertexAttribPointer(mGLAttribPosition, 3, GLES20.GL_FLOAT, false, 0,
                mGLCubeBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribPosition);
        mGLTextureBuffer.position(0);
        GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0,
                mGLTextureBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);

        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(mTextureTarget, textureId);
            GLES20.glUniform1i(mGLUniformTexture, 0);
        }

        onDrawArraysPre();

        mGLIndexBuffer.position(0);
        GLES20.glUniformMatrix4fv(mMVPMatrixLocation, 1, false, mMVPMatrix, 0);
        // The gravity matrix is not uploaded here, so the program keeps the value from the last
        // onDrawFrame, or zeros before any.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, mIndices.length, GLES20.GL_UNSIGNED_SHORT, mGLIndexBuffer);

        GLES20.glDisableVertexAttribArray(mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
        onDrawArraysAfter();

        // Starts reading this frame into one pixel buffer and copies the previous frame's buffer
        // into mGLFboBuffer.
        bindPixelBuffer();

        mLastTimestamp = timestamp;
        GLES20.glBindTexture(mTextureTarget, 0);

        // Switch back to the default framebuffer
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);

        return 1;
    }

    @Override
    protected void onInit() {
        // mVertexShader and mFragmentShader come from setup, so setup must run first.
        mGLProgId = OpenGlUtils.loadProgram(mVertexShader, mFragmentShader);

        mMVPMatrixLocation = GLES20.glGetUniformLocation(mGLProgId, "u_MVPMatrix");
        mGravityMatrixLocation = GLES20.glGetUniformLocation(mGLProgId, "u_GravityMatrix");

        mGLAttribPosition = GLES20.glGetAttribLocation(mGLProgId, "a_Position");
        mGLUniformTexture = GLES20.glGetUniformLocation(mGLProgId, "u_Texture");
        mGLAttribTextureCoordinate = GLES20.glGetAttribLocation(mGLProgId, "a_TexCoordinate");

        mIsInitialized = true;
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
    }

    private PlaneProjection.PlaneScaleCalculator mPlaneCalculator;

    private void unbindPixelBuffer() {
        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);
        // Adding one modulo 2 to both indices swaps the roles of the two buffers every frame.
        mPboIndex = (mPboIndex + 1) % 2;
        mPboNewIndex = (mPboNewIndex + 1) % 2;
    }

    @Override
    public void onInputSizeChanged(int width, int height) {
        super.onInputSizeChanged(width, height);

        // Uses mInputWidth and mInputHeight as left by the superclass call.
        m360Director.setViewport(mInputWidth, mInputHeight);
        m360Director.beforeShot();
        // The MVP matrix is recomputed only here; both draw paths upload the stored array.
        mMVPMatrix =  m360Director.shotMVPMatrix(mPosition);

        // Only the capture path needs this buffer; 1920 by 960 gives 7,372,800 bytes, and a
        // recording read may later replace it with one of mPboSize.
        if (isCaptureFrame && (mGLFboBuffer == null || mGLFboBuffer.capacity() != width * height * 4)) {
            mGLFboBuffer = ByteBuffer.allocateDirect(width * height * 4);
        }
    }

    @Override
    public void onInputSizeChanged(int width, int height, boolean sizeChanged) {
        onInputSizeChanged(width, height);
        if (sizeChanged) {
            // Draw viewport
            GLES20.glViewport(0, 0, width, height);
            GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
            GLES20.glScissor(0, 0, width, height);
            GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
        }
    }

    @Override
    public void setup(Map<String, Object> args) {
        // A missing key counts as false.
        boolean isVideo = (args.get("isVideo") != null && (Boolean)args.get("isVideo"));
        isCaptureFrame = (args.get("isCaptureFrame") != null) && (Boolean)args.get("isCaptureFrame");

        // Video frames come as external OES textures, bitmaps as plain 2D textures.
        mTextureTarget = isVideo ?GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES30.GL_TEXTURE_2D;
        // A missing lensInfo passes null to the native shader lookup.
        mLensInfo = (String)args.get("lensInfo");

        int textureType = isVideo ? TEXTURE_TYPE_VIDEO : TEXTURE_TYPE_BITMAP;

        // Both shaders come from the same inputs, differing only in the first argument.
        mVertexShader = NativeCodec.nativeGetShader(0, 102, textureType, isVideo, mLensInfo);
        mFragmentShader = NativeCodec.nativeGetShader(1, 102, textureType, isVideo, mLensInfo);
    }

    /**
     * Director with a fixed orthographic projection; it is an inner class so it can read
     * mPlaneCalculator.
     */
    private class OrthogonalDirector extends MD360Director {
        private OrthogonalDirector(Builder builder) {
            super(builder);
        }

        @Override
        protected void updateProjection() {
            // The calculator fits the plane to the current viewport ratio and yields the visible
            // width and height.
            mPlaneCalculator.setViewportRatio(getRatio());
            mPlaneCalculator.calculate();

            float left = -mPlaneCalculator.getViewportWidth() / 2;
            float right = mPlaneCalculator.getViewportWidth() / 2;
            float bottom = -mPlaneCalculator.getViewportHeight() / 2;
            float top = mPlaneCalculator.getViewportHeight() / 2;
            // Ortho box centred on the origin, spanning depth from getNear() to 500.
            Matrix.orthoM(getProjectionMatrix(), 0, left, right,
                    bottom, top, getNear(), 500);
        }

        /**
         * Empty overrides keep sensor rotation and drag deltas from moving the view.
         */
        @Override
        public void updateSensorMatrix(float[] deviceMatrix) {
        }

        @Override
        public void setDeltaY(float y) {
        }

        @Override
        public void setDeltaX(float x) {
        }
    }

    /**
     * Lets the field initializer build the director through the factory call; the index is
     * ignored.
     */
    private class OrthogonalDirectorFactory extends MD360DirectorFactory {
        @Override
        public MD360Director createDirector(int index) {
            return new OrthogonalDirector(new MD360Director.Builder());
        }
    }
}

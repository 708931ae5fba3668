/*
 * Adding, removing, counting, resizing and lens changes each run as a task posted to the
 * HandlerThread started in the constructor, and runOnRenderThread blocks the caller until the task
 * finishes, so the task classes touch the package fields without locks. The render thread itself
 * calls drawFrame whenever InputFrameListener sees a camera frame. Setup must run first, because
 * it creates the EGL context, input texture and grid that createDrawer reads.
 */
package com.serenegiant.glutils;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.view.Surface;

import com.drarilor.dwpanolib.vrlib.filters.helper.MagicFilterType;
import com.serenegiant.usbcameracommon.SurfaceWrapper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.concurrent.CountDownLatch;

/**
 * Receives the camera picture through its input Surface and draws every frame onto each target
 * surface: stitched targets through a GLStitchDrawer2D with the lens info, the others as the raw
 * dual-fisheye frame. All GL work runs on one render thread with one EGL context. After each
 * frame the callback learns whether anything was drawn and whether a recordable target got it;
 * once streaming is enabled, the RGBA pixels of the stitched, filtered target (the stream) are
 * handed to the callback as well. Beauty level and filter are kept for the filtered targets.
 */
public class StitchRendererHolder {
    private static final String TAG = "StitchRendererHolder";
    /**
     * These count cells, not vertices: 96 x 128 cells give 12288 quads and 73728 indices over 97 x
     * 129 = 12513 vertices, so each index fits in a short.
     */
    private static final int GRID_ROWS = 96, GRID_COLS = 128;

    private final RenderAndStreamingHolderCallback mCallback;
    final Handler mHandler;
    /**
     * mTargets is keyed by the caller's id. AddTargetTask and release change this array and
     * mDrawers together, and SparseArray keeps keys sorted, so valueAt(i) in both arrays belongs
     * to the same id, which drawFrame relies on.
     */
    final SparseArray<RendererStitchSurfaceRec> mTargets = new SparseArray<RendererStitchSurfaceRec>();
    final SparseArray<IDrawer2dES2> mDrawers = new SparseArray<IDrawer2dES2>();
    private final float[] mTexMatrix = new float[16];
    /**
     * mEgl, mTexId, mInputTexture, mWidth and mHeight are assigned on the render thread by
     * RendererSetupTask and ResizeInputTask; other threads read them only after runOnRenderThread
     * has waited.
     */
    EGLBase mEgl;
    int mTexId;
    SurfaceTexture mInputTexture;
    Surface mInputSurface;
    int mWidth, mHeight;
    /**
     * These are volatile because the setters run on the caller's thread while the render thread
     * reads mLensInfo and mStreaming.
     */
    private volatile String mLensInfo;
    private volatile int mBeautyLevel;
    private volatile MagicFilterType mFilterType = MagicFilterType.NONE;
    private volatile boolean mStreaming;
    private int[] mRgbaBuf;
    private FloatBuffer mGridVertex, mGridTexCoord;
    private ShortBuffer mGridIndices;

    public StitchRendererHolder(int width, int height, String lensInfo, RenderAndStreamingHolderCallback callback) {
        mWidth = width;
        mHeight = height;
        mLensInfo = lensInfo;
        mCallback = callback;
        // Setup runs synchronously through the latch, so mInputSurface exists when onCreate
        // receives it.
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        mHandler = new Handler(thread.getLooper());
        runOnRenderThread(new RendererSetupTask(this));
        mCallback.onCreate(mInputSurface);
    }

    /** The surface the camera picture is rendered into; a new one when the last was released. */
    public synchronized Surface getSurface() {
        // A caller that released the surface gets a new one over the same input texture. The
        // method is synchronized so that two callers don't each create one.
        if (!mInputSurface.isValid()) {
            mInputSurface = new Surface(mInputTexture);
        }
        return mInputSurface;
    }

    public void addSurface(final int id, final SurfaceWrapper wrapper) {
        runOnRenderThread(new AddTargetTask(this, id, wrapper));
    }

    public void removeSurface(final int id) {
        runOnRenderThread(new RemoveTargetTask(this, id));
    }

    public int getCount() {
        // The latch wait makes the render thread's write to count visible here. If the wait is
        // interrupted before the task ran, this returns 0.
        CountTargetsTask task = new CountTargetsTask(this);
        runOnRenderThread(task);
        return task.count;
    }

    /** The camera picture changes size (e.g. 1920x960 to 2560x1280). */
    public void resize(final int width, final int height) {
        runOnRenderThread(new ResizeInputTask(this, width, height));
    }

    public void setBeautyAndFilter(int beautyLevel, MagicFilterType filterType) {
        mBeautyLevel = beautyLevel;
        mFilterType = filterType;
    }

    /** New lens calibration: the stitched targets get drawers built with it. */
    public void changeLensInfo(final String lensInfo) {
        // A null or unchanged value rebuilds nothing. mLensInfo is set before the task runs, so
        // createDrawer inside it sees the new calibration.
        if (lensInfo == null || lensInfo.equals(mLensInfo)) return;
        mLensInfo = lensInfo;
        runOnRenderThread(new RebuildStitchDrawersTask(this));
    }

    /** From now on each frame's stream pixels go to the callback's onGetRgbaFrame. */
    public void enableStreaming() {
        mStreaming = true;
    }

    /**
     * The default context must be current for updateTexImage. hasEncoder counts every recordable
     * target, even one skipped as invalid, while recorded counts only drawn ones. For example, a
     * dead recordable surface plus a valid screen target gives rendered true, recorded false and
     * hasEncoder true.
     */
    void drawFrame() {
        mEgl.makeDefault();
        mInputTexture.updateTexImage();
        mInputTexture.getTransformMatrix(mTexMatrix);
        boolean rendered = false, recorded = false, hasEncoder = false;
        for (int i = 0; i < mTargets.size(); i++) {
            RendererStitchSurfaceRec rec = mTargets.valueAt(i);
            SurfaceWrapper wrapper = rec.getSurfaceWrapper();
            hasEncoder |= wrapper.isRecordable;
            if (!rec.isValid() || !rec.canDraw()) continue;
            IDrawer2dES2 drawer = mDrawers.valueAt(i);
            // The stream target is drawn by hand so its pixels are read before swap; after a swap,
            // the back buffer's contents are undefined.
            if (mStreaming && wrapper.isFilterEnable && wrapper.isStitchable && !wrapper.isRecordable) {
                rec.makeCurrent();
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                drawer.draw(mTexId, mTexMatrix, 0);
                readStreamPixels(rec.getViewWidth(), rec.getViewHeight());
                rec.swap();
            } else {
                rec.draw(drawer, mTexId, mTexMatrix);
            }
            rendered = true;
            recorded |= wrapper.isRecordable;
        }
        mEgl.makeDefault();
        mCallback.onFrameAvailable(rendered, recorded, hasEncoder);
    }

    private void readStreamPixels(int width, int height) {
        // Each int holds one RGBA pixel, so 1920 x 960 needs 1843200 ints. glReadPixels writes
        // rows bottom-up. The callback gets this same array every frame, so its contents change on
        // the next frame.
        if (mRgbaBuf == null || mRgbaBuf.length != width * height) {
            mRgbaBuf = new int[width * height];
        }
        IntBuffer buf = IntBuffer.wrap(mRgbaBuf);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
        mCallback.onGetRgbaFrame(mRgbaBuf, width, height);
    }

    /**
     * This needs a current context and the grid from buildGrid. A stitched drawer keeps the lens
     * info it was built with.
     */
    IDrawer2dES2 createDrawer(SurfaceWrapper wrapper) {
        if (wrapper.isStitchable) {
            return new GLStitchDrawer2D(true, mLensInfo, wrapper.surfaceWidth, wrapper.surfaceHeight,
                    mGridVertex, mGridTexCoord, mGridIndices);
        }
        return new CopyDrawer();
    }

    /**
     * The drawer is released and removed even when no target has this id.
     */
    void release(int id) {
        RendererStitchSurfaceRec rec = mTargets.get(id);
        if (rec != null) {
            rec.release();
            mTargets.remove(id);
        }
        releaseDrawer(mDrawers.get(id));
        mDrawers.remove(id);
    }

    /**
     * A null drawer fails both instanceof checks and is left alone.
     */
    static void releaseDrawer(IDrawer2dES2 drawer) {
        if (drawer instanceof GLStitchDrawer2D) {
            ((GLStitchDrawer2D) drawer).release();
        } else if (drawer instanceof CopyDrawer) {
            ((CopyDrawer) drawer).release();
        }
    }

    /** Runs the task on the render thread and waits for it (directly when already there). */
    private void runOnRenderThread(final Runnable task) {
        // On the render thread, waiting on the latch would block the only thread able to run the
        // task, so the task runs inline.
        if (Looper.myLooper() == mHandler.getLooper()) {
            task.run();
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        mHandler.post(new LatchedTask(task, done));
        try {
            done.await();
        } catch (InterruptedException e) {
            // The caller returns without waiting and its interrupt flag is restored; the task may
            // still run later.
            Log.w(TAG, "interrupted while waiting for the render thread");
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The plane mesh the stitch drawers share: 97 x 129 vertices over a 1 x 0.5 plane, with the
     * index buffer sized as GLStitchDrawer2D.draw reads it (two slots per vertex float).
     */
    void buildGrid() {
        int cols = GRID_COLS + 1;
        float[] vertex = new float[(GRID_ROWS + 1) * cols * 3];
        float[] tex = new float[(GRID_ROWS + 1) * cols * 2];
        short[] indices = new short[vertex.length * 2];
        int v = 0, t = 0, n = 0;
        for (int r = 0; r <= GRID_ROWS; r++) {
            for (int c = 0; c <= GRID_COLS; c++) {
                // x runs from -0.5 to 0.5 and y from -0.25 to 0.25, giving a 2:1 plane at z 0.
                // Texture v is flipped so that row 0 maps to v = 1.
                vertex[v++] = (float) c / GRID_COLS - 0.5f;
                vertex[v++] = ((float) r / GRID_ROWS - 0.5f) * 0.5f;
                vertex[v++] = 0f;
                tex[t++] = (float) c / GRID_COLS;
                tex[t++] = 1f - (float) r / GRID_ROWS;
                if (r < GRID_ROWS && c < GRID_COLS) {
                    // Each cell gives two triangles. For r = 0 and c = 0 with cols = 129, they are
                    // (1, 129, 0) and (1, 130, 129). Of the 75078 entries, 73728 are written and
                    // the last 1350 stay 0.
                    indices[n++] = (short) (r * cols + c + 1);
                    indices[n++] = (short) ((r + 1) * cols + c);
                    indices[n++] = (short) (r * cols + c);
                    indices[n++] = (short) (r * cols + c + 1);
                    indices[n++] = (short) ((r + 1) * cols + c + 1);
                    indices[n++] = (short) ((r + 1) * cols + c);
                }
            }
        }
        // Direct, native-order buffers are what GL reads. position(0) undoes the advance from put,
        // because GL starts at the current position.
        mGridVertex = ByteBuffer.allocateDirect(vertex.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mGridVertex.put(vertex).position(0);
        mGridTexCoord = ByteBuffer.allocateDirect(tex.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mGridTexCoord.put(tex).position(0);
        mGridIndices = ByteBuffer.allocateDirect(indices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        mGridIndices.put(indices).position(0);
    }

    /** Draws the camera texture unchanged over the whole target. */
    private static final class CopyDrawer implements IDrawer2dES2 {
        private static final String VS = "uniform mat4 uTexMatrix;\nattribute vec4 aPosition;\nattribute vec4 aTextureCoord;\n"
                + "varying vec2 vTextureCoord;\nvoid main() {\n  gl_Position = aPosition;\n"
                + "  vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n}\n";
        private static final String FS = "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\n"
                + "uniform samplerExternalOES sTexture;\nvarying vec2 vTextureCoord;\n"
                + "void main() {\n  gl_FragColor = texture2D(sTexture, vTextureCoord);\n}\n";
        /**
         * The four clip-space corners, drawn as a triangle strip, cover the whole target.
         */
        private static final FloatBuffer QUAD = floats(-1, -1, 1, -1, -1, 1, 1, 1);
        private static final FloatBuffer UV = floats(0, 0, 1, 0, 0, 1, 1, 1);
        /**
         * These fields are set at construction, so a CopyDrawer must be built with a context
         * current, as createDrawer's callers ensure.
         */
        private int program = GLHelper.loadShader(VS, FS);
        private final int aPosition = GLES20.glGetAttribLocation(program, "aPosition");
        private final int aTextureCoord = GLES20.glGetAttribLocation(program, "aTextureCoord");
        private final int uTexMatrix = GLES20.glGetUniformLocation(program, "uTexMatrix");

        private static FloatBuffer floats(float... values) {
            FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            b.put(values).position(0);
            return b;
        }

        @Override
        public void draw(int texId, float[] texMatrix, int offset) {
            // A program of 0 or less, as after release, turns draw into a no-op.
            if (program <= 0) return;
            GLES20.glUseProgram(program);
            GLES20.glUniformMatrix4fv(uTexMatrix, 1, false, texMatrix, offset);
            GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 0, QUAD);
            GLES20.glVertexAttribPointer(aTextureCoord, 2, GLES20.GL_FLOAT, false, 0, UV);
            GLES20.glEnableVertexAttribArray(aPosition);
            GLES20.glEnableVertexAttribArray(aTextureCoord);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texId);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
            GLES20.glUseProgram(0);
        }

        void release() {
            // Resetting program to 0 makes a repeated release, and any later draw, do nothing.
            if (program > 0) GLES20.glDeleteProgram(program);
            program = 0;
        }
    }
}

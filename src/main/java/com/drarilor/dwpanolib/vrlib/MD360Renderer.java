/*
 * Each frame drains the queued GL tasks, clears the screen and lets the plugin prepare for the
 * current size. It then renders once per director in equal-width slices and serves any pending
 * still captures from the finished image. captureStillPicture links callers on other threads to
 * the GL thread through a queue and a latch.
 */
package com.drarilor.dwpanolib.vrlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.drarilor.dwpanolib.vrlib.plugins.MDAbsPlugin;
import com.drarilor.dwpanolib.vrlib.strategy.projection.ProjectionModeManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the plugin once per eye, side by side, with the projection's directors. GL work posted
 * from other threads runs at the start of the next frame.
 */
public class MD360Renderer implements GLSurfaceView.Renderer {

    /**
     * How long an off-thread capture waits for a frame before giving up.
     */
    private static final long CAPTURE_TIMEOUT_MS = 1000;

    private final Context mContext;
    private final MDAbsPlugin mPlugin;
    private final ProjectionModeManager mProjectionModeManager;
    private final GLSurfaceView mGLSurfaceView;
    /**
     * Concurrent queues let any thread add items while the GL thread polls them without locks.
     */
    private final Queue<Runnable> mGLTasks = new ConcurrentLinkedQueue<>();
    private final Queue<Capture> mCaptures = new ConcurrentLinkedQueue<>();
    /**
     * Set in onSurfaceCreated; captureStillPicture compares against it to read the pixels directly
     * when it is already on the GL thread.
     */
    private volatile Thread mGLThread;
    /**
     * Volatile because captureStillPicture reads the size from other threads.
     */
    private volatile int mWidth;
    private volatile int mHeight;

    MD360Renderer(Context context, MDAbsPlugin plugin, ProjectionModeManager projectionModeManager, GLSurfaceView glSurfaceView) {
        mContext = context;
        mPlugin = plugin;
        mProjectionModeManager = projectionModeManager;
        mGLSurfaceView = glSurfaceView;
    }

    /**
     * Tasks run in posting order at the next onDrawFrame; nothing runs until a frame is drawn.
     */
    void post(Runnable task) {
        mGLTasks.add(task);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        mGLThread = Thread.currentThread();
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        // The plugin sets up its resources here, on the GL thread, once the context exists.
        mPlugin.setup(mContext);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mWidth = width;
        mHeight = height;
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        Runnable task;
        while ((task = mGLTasks.poll()) != null) {
            task.run();
        }
        // glClear respects the scissor test, so turning it off first clears the whole surface
        // rather than one eye's region.
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        int width = mWidth;
        int height = mHeight;
        mPlugin.beforeRenderer(width, height);
        List<MD360Director> directors = mProjectionModeManager.getDirectors();
        // With one director the eye spans the full width; with two on a 1920-pixel surface, each
        // gets 960.
        int eyeWidth = width / directors.size();
        for (int i = 0; i < directors.size(); i++) {
            mPlugin.renderer(i, eyeWidth, height, directors.get(i));
        }

        Capture capture;
        // Captures are read after every eye is drawn, so they hold the finished frame.
        while ((capture = mCaptures.poll()) != null) {
            capture.read();
        }
    }

    /**
     * The picture on the surface, at its size (at least 1x1). From another thread this waits for
     * the next frame (up to a second); if none comes, the picture stays blank.
     */
    public Bitmap captureStillPicture() {
        // The size is fixed now, so a later resize does not change the rectangle this capture
        // reads.
        Capture capture = new Capture(Math.max(mWidth, 1), Math.max(mHeight, 1));
        // On the GL thread the pixels are read at once, because waiting there would block the very
        // frame that serves the queue.
        if (Thread.currentThread() == mGLThread) {
            capture.read();
        } else {
            mCaptures.add(capture);
            // Requests a frame so the capture is served even when the view renders only on demand.
            mGLSurfaceView.requestRender();
            try {
                if (!capture.done.await(CAPTURE_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                    // On timeout the capture is withdrawn so a later frame does not read into it.
                    // The direct buffer starts zeroed, so the picture comes out fully transparent.
                    mCaptures.remove(capture);
                }
            } catch (InterruptedException e) {
                mCaptures.remove(capture);
                // Restores the interrupt flag so the caller can still see the interrupt.
                Thread.currentThread().interrupt();
            }
        }
        return capture.toBitmap();
    }

    /**
     * One pending read: a direct RGBA buffer and a latch that is released once glReadPixels has
     * filled it.
     */
    private static class Capture {
        final int width;
        final int height;
        final ByteBuffer pixels;
        final CountDownLatch done = new CountDownLatch(1);

        Capture(int width, int height) {
            this.width = width;
            this.height = height;
            // Four bytes per pixel in native order, as GL expects; a 1920x1080 capture takes
            // 8294400 bytes.
            pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        }

        /**
         * Shares its lock with toBitmap, so a read that arrives while the caller is converting
         * cannot change the buffer midway.
         */
        synchronized void read() {
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
            done.countDown();
        }

        /**
         * GL rows run bottom-up, so the rows are turned over.
         */
        synchronized Bitmap toBitmap() {
            Bitmap raw = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // copyPixelsFromBuffer reads from the buffer's current position, so the buffer is
            // rewound to its first byte.
            pixels.rewind();
            // GL's RGBA byte order matches ARGB_8888's in-memory layout, so the bytes copy over
            // without reordering.
            raw.copyPixelsFromBuffer(pixels);
            android.graphics.Matrix flip = new android.graphics.Matrix();
            flip.preScale(1f, -1f);
            Bitmap picture = Bitmap.createBitmap(raw, 0, 0, width, height, flip, false);
            // createBitmap may hand back the source itself, so the raw bitmap is recycled only
            // when a new one was made.
            if (picture != raw) {
                raw.recycle();
            }
            return picture;
        }
    }
}

/*
 * Runs a USB camera on its own looper thread and passes its frames through a decoder into a
 * stitching renderer that draws to any number of registered surfaces, with optional file recording
 * and live publishing. Callers get the handler from create, which starts the camera thread and
 * blocks until that thread has built the handler on its looper. Most public methods post a
 * message, and handleMessage hands it to the matching CameraThread method on the camera thread; a
 * few methods touch the camera or renderer directly from the caller's thread. Both sides share the
 * thread's lock object, which guards the camera reference and the previewing flag and carries the
 * wait/notify handshakes used by getHandler, getCamera and stopPreview. Preview does nothing
 * before open, and streaming does nothing before preview, so calls must go open, startPreview,
 * then record or stream.
 */
package com.dorritix.xftool.util;

import android.content.Context;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceView;

import com.drarilor.dwpanolib.live.SrsEncodeHandler;
import com.drarilor.dwpanolib.live.SrsPublisher;
import com.drarilor.dwpanolib.live.SrsRecordHandler;
import com.drarilor.dwpanolib.vrlib.filters.helper.MagicFilterType;
import com.drarilor.dwpanolib.vrlib.filters.utils.MagicParams;
import com.serenegiant.decoder.RtspDecoder;
import com.serenegiant.encoder.MediaAudioEncoder;
import com.serenegiant.encoder.MediaEncoder;
import com.serenegiant.encoder.MediaMuxerWrapper;
import com.serenegiant.encoder.MediaSurfaceEncoder;
import com.serenegiant.glutils.RenderAndStreamingHolderCallback;
import com.serenegiant.glutils.StitchRendererHolder;
import com.serenegiant.usb.IFrameCallback;
import com.serenegiant.usb.Size;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.UVCCamera;
import com.serenegiant.usbcameracommon.SurfaceWrapper;

import app.media.util.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class CameraServerHandler extends Handler {
    /**
     * Static and mutable: a new handler's renderer starts at this size, so changing these values
     * affects only handlers created afterwards.
     */
    public static int defaultWidth = 1920, defaultHeight = 960;
    public static int smallWidth = 400, smallHeight = 200;
    /**
     * Lens data given to every new renderer. readLensInfo overwrites it with a non-empty value
     * read from the camera, so later handlers start with that camera's lens data.
     */
    public static String defaultLensInfo="VDIwMTZfMzAwOF8xNTA0XzUwMi4zXzc1MC42Xzc1NS41XzBfMF8wXzUwMS45XzIyNTcuM183NTYuN18tMTc5LjdfMC4zXzE3OS43Xy0yLjg4OTAwMGUtMDlfKzEuMTIxMzAwZS0wN18tMi4xNDc0MDBlLTA1XysxLjg0MjgwMGUtMDJfKzAuMDAwMDAwZSswMF8w";
    /**
     * Weak so the handler does not keep the thread alive. Each method that needs the thread reads
     * it again and treats a cleared reference as no camera: it does nothing or answers false or
     * -1.
     */
    final WeakReference<CameraServerHandler.CameraThread> owner;

    /**
     * Runs on the camera thread from CameraThread.run after Looper.prepare, so the implicit
     * Handler() super call binds this handler to that thread's looper. Field initializers have
     * already run when this body executes, so mFrameWidth, mFrameHeight and callback are set
     * before the renderer is built.
     */
    protected CameraServerHandler(CameraThread thread) {
        owner = new WeakReference<>(thread);
        Logger.log("UVCCameraServerHandler", "before new StitchRendererHolder mFrameWidth:" + mFrameWidth + " mFrameHeight:" + mFrameHeight + " DEFAULT_LENSINFO:" + defaultLensInfo);
        mRendererHolder = new StitchRendererHolder(mFrameWidth, mFrameHeight, defaultLensInfo, callback);
    }

    private static final String TAG = "UVCCameraServerHandler";

    /**
     * Values for Message.what; handleMessage maps each one to a single CameraThread method.
     */
    private static final int MSG_OPEN = 0;
    private static final int MSG_CLOSE = 1;
    private static final int MSG_PREVIEW_START = 2;
    private static final int MSG_PREVIEW_STOP = 3;
    private static final int MSG_CAPTURE_START = 5;
    private static final int MSG_CAPTURE_STOP = 6;
    private static final int MSG_MEDIA_UPDATE = 8;
    private static final int MSG_RELEASE = 9;
    private static final int MSG_PREVIEW_RESIZE = 10;
    private static final int MSG_STREAM_START = 11;
    private static final int MSG_STREAM_STOP = 12;
    private static final int MSG_SET_GLVIEW = 13;

    private final Object mSync = new Object();
    /**
     * Set to true only on the camera thread, by handleRelease or when the looper exits. It is
     * volatile so caller threads see it without locking.
     */
    private volatile boolean mReleased;

    private String devInfo;

    /**
     * Frame size the renderer was created or last resized with. startPreview sends it as the
     * requested camera preview size.
     */
    private int mFrameWidth = defaultWidth, mFrameHeight = defaultHeight;
    StitchRendererHolder mRendererHolder;
    String snapshotPath = null;

    /**
     * Sets MagicParams.context, starts a new camera thread with fps 1 and scale 0.5, and blocks in
     * getHandler until that thread has prepared its looper and built the handler. width and height
     * become the thread's initial preview size, while the renderer starts from the static
     * defaults.
     */
    public static CameraServerHandler create(final Context context, final int width, final int height, final String lensInfo) {
        MagicParams.context = context;
        final CameraThread thread = new CameraThread(width, height, lensInfo, 1, 0.5f);
        thread.start();
        return thread.getHandler();
    }

    /**
     * Receives camera state changes from the camera thread.
     */
    public static interface CameraListener {
        /**
         * Every callback runs on the camera thread. A callback that throws is removed from the
         * listener set.
         */
        void onOpen();

        /**
         * Raised only after a camera that was open has been destroyed.
         */
        void onClose();

        /**
         * Raised once the decoder is set up and the camera preview has started.
         */
        void onStartPreview();

        void onFirstFrame();

        void onStopPreview();

        /**
         * Raised when opening the camera throws.
         */
        void onError(Exception e);
    }


    /**
     * message handler for camera thread
     */
    @Override
    public void handleMessage(final Message msg) {
        // Runs on the camera thread. A message is dropped if the thread has been collected, and
        // unknown codes are ignored. Preview start and resize carry width and height in arg1 and
        // arg2 and the target Surface in obj.
        final CameraThread thread = owner.get();
        if (thread == null) return;
        switch (msg.what) {
            case MSG_OPEN:
                thread.open((USBMonitor.UsbControlBlock) msg.obj);
                break;
            case MSG_CLOSE:
                thread.handleClose();
                break;
            case MSG_PREVIEW_START:
                thread.startPreview(msg.arg1, msg.arg2, (Surface) msg.obj);
                break;
            case MSG_PREVIEW_STOP:
                thread.handleStopPreview();
                break;
            case MSG_CAPTURE_START:
                thread.startRecording((String) msg.obj);
                break;
            case MSG_CAPTURE_STOP:
                thread.handleStopRecording();
                break;
            case MSG_MEDIA_UPDATE:
                thread.handleUpdateMedia((String) msg.obj);
                break;
            case MSG_RELEASE:
                thread.handleRelease();
                break;
            case MSG_PREVIEW_RESIZE:
                thread.resizePreview(msg.arg1, msg.arg2, (Surface) msg.obj);
                break;
            case MSG_STREAM_START:
                Logger.log("publishUrl :" + msg.obj);
                thread.startStreaming((String) msg.obj);
                break;
            case MSG_STREAM_STOP:
                thread.handleStopStreaming();
                break;
            case MSG_SET_GLVIEW:
                thread.setGlView((SurfaceView) msg.obj);
                break;
            default:
                break;
        }
    }

    private final RenderAndStreamingHolderCallback callback = new FrameCallback(this);

    /**
     * Removes a surface from the renderer by the id it was added under. handleStopStreaming uses
     * this with the publisher surface's hash code.
     */
    public void removeSurface(final int id) {
        Log.d(TAG, "removeSurface:id=" + id);
        if (mRendererHolder != null) {
            mRendererHolder.removeSurface(id);
        }
    }


    /**
     * Stores the new size first, so a later startPreview asks the camera for it, then resizes the
     * renderer. This runs on the caller's thread, not through a message.
     */
    public void resize(int width, int height) {
        this.mFrameWidth = width;
        this.mFrameHeight = height;
        mRendererHolder.resize(width, height);
    }


    /**
     * Registers an output surface with the renderer directly from the caller's thread. The three
     * flags decide, for this surface alone, whether filtering, stitching and recording apply. A
     * non-positive id is replaced by a generated one, which is not returned to the caller.
     */
    public void addSurface(final int id, final Surface surface, final int surfaceWidth, final int surfaceHeight, final boolean isFilterEnable,
                           final boolean isStitchable, boolean isRecordable) {
        Logger.log("UVCCameraServerHandler", "addSurface:id=" + id + ",surface=" + surface);
        StringBuilder sb = new StringBuilder();
        int _id = id;
        if (_id <= 0) {
            // pick a random six-digit id
            double value = (Math.random() * 9 + 1) * 100000;
            _id = (int) value;
        }
        // Without a renderer the surface is dropped and only an error line is logged.
        if (mRendererHolder != null) {
            SurfaceWrapper srSurface = new SurfaceWrapper();
            srSurface.surface = surface;
            srSurface.surfaceWidth = surfaceWidth;
            srSurface.surfaceHeight = surfaceHeight;
            srSurface.isFilterEnable = isFilterEnable;
            srSurface.isRecordable = isRecordable;
            srSurface.isStitchable = isStitchable;
            mRendererHolder.addSurface(_id, srSurface);
            sb.append("addSurface:id=").append("count=").append(mRendererHolder.getCount());
        } else {
            sb.append("addSurface:id=").append(_id).append(",surface=").append(surface).append(" error this.mRendererHolder == null");
        }
        Logger.log("UVCCameraServerHandler", sb.toString());
    }

    public void setBeautyAndFilter(int beautyLevel, MagicFilterType filterType) {
        // checkReleased only logs, so this call goes ahead even after release.
        checkReleased();
        // Applied straight to the renderer from the caller's thread.
        mRendererHolder.setBeautyAndFilter(beautyLevel, filterType);
    }

    /**
     * Only queues the open. The camera is opened later on the camera thread, so isOpened can still
     * be false right after this returns.
     */
    public void open(final USBMonitor.UsbControlBlock ctrlBlock) {
        checkReleased();
        sendMessage(obtainMessage(MSG_OPEN, ctrlBlock));
    }

    /**
     * register a listener for camera state changes
     *
     * @param listener
     */
    public void addListener(final CameraListener listener) {
        checkReleased();
        // This check, not checkReleased, is what actually rejects a listener after release, and
        // it also ignores null.
        if (mReleased || (listener == null)) return;
        final CameraThread thread = owner.get();
        if (thread != null) {
            // The copy-on-write set ignores a listener that is already registered.
            thread.listeners.add(listener);
        }
    }


    /**
     * Sets the still-image path and triggers a still capture on the camera from the caller's
     * thread. Nothing happens when no camera is open.
     */
    public void captureStill(String path) {
        checkReleased();
        final CameraThread thread = owner.get();
        UVCCamera camera = thread != null ? thread.camera : null;
        if (camera != null) {
            camera.setStillImgPath(path);
            camera.stillImageCtrl();
        }
    }

    /**
     * Asks the open camera for the given support flag. Returns false when no camera is open or the
     * thread is gone.
     */
    public boolean isSupported(long mask) {
        checkReleased();
        final CameraThread thread = owner.get();
        return thread != null && thread.camera != null && thread.camera.checkSupportFlag(mask);
    }

    /**
     * Sets one camera control from the caller's thread and returns the value the camera reports
     * afterwards, which can differ from param. Only four type codes are recognised, by exact
     * match. For the white-balance code, param 1 means on and any other value means off, and the
     * result is 1 or 0. Any other type, or no open camera, returns -1.
     */
    public int setCameraParam(int type, int param) {
        checkReleased();
        final CameraThread thread = owner.get();
        UVCCamera camera = thread != null ? thread.camera : null;
        if (camera != null) {
            if (type == -2147483647) {
                camera.setBrightness(param);
                return camera.getBrightness();
            } else if (type == -2147483646) {
                camera.setContrast(param);
                return camera.getContrast();
            } else if (type == -2147483632) {
                camera.setSharpness(param);
                return camera.getSharpness();
            } else if (type == -2147475456) {
                camera.setAutoWhiteBlance(param == 1);
                return camera.getAutoWhiteBlance() ? 1 : 0;
            }
        }
        return -1;
    }

    /**
     * Does nothing when no camera is open. Otherwise stopPreview, which can block, runs before the
     * close message is queued, so the camera thread handles recording stop, preview stop and close
     * in that order.
     */
    public void close() {
        Log.v(TAG, "close:");
        if (isOpened()) {
            stopPreview();
            sendEmptyMessage(MSG_CLOSE);
        }
        Log.v(TAG, "close:finished");
    }

    /**
     * Passes new lens data straight to the renderer. It does not change defaultLensInfo.
     */
    public void changeLens(String lensInfo) {
        checkReleased();
        mRendererHolder.changeLensInfo(lensInfo);
    }

    public String getDevInfo() {
        return devInfo;
    }

    /**
     * start preview
     */
    public void startPreview() {
        // Sends the renderer's input surface with the stored frame size, so decoded camera frames
        // are drawn into the renderer. The camera thread ignores the request if no camera is open
        // or a preview is already running.
        checkReleased();
        final Surface s = mRendererHolder.getSurface();
        sendMessage(obtainMessage(MSG_PREVIEW_START, mFrameWidth, mFrameHeight, s));

    }

    /**
     * Drops any queued preview start and queues a recording stop. If a preview is running, it also
     * queues the preview stop and blocks until the camera thread clears previewing. Called on the
     * camera thread it cannot wait for itself, so it returns with the stop only queued.
     */
    public void stopPreview() {
        Log.v(TAG, "stopPreview:");
        removeMessages(MSG_PREVIEW_START);
        stopRecording();
        if (isPreviewing()) {
            final CameraThread thread = owner.get();
            if (thread == null) return;
            // The lock is held from before the message is sent until wait releases it, and
            // handleStopPreview must take the same lock to call notifyAll. So the wake-up cannot
            // come before this thread is waiting. An interrupt ends the wait early and is
            // swallowed.
            synchronized (thread.lock) {
                sendEmptyMessage(MSG_PREVIEW_STOP);
                if (!isOnCameraThread()) {
                    // wait until the camera thread has stopped the preview
                    try {
                        thread.lock.wait();
                    } catch (final InterruptedException e) {
                    }
                }
            }
        }
        Log.v(TAG, "stopPreview:finished");
    }

    /**
     * Queues recording to path; the camera thread skips it if no camera is open.
     */
    public void startRecording(final String path) {
        checkReleased();
        sendMessage(obtainMessage(MSG_CAPTURE_START, path));
    }

    public void stopRecording() {
        // Queued without a released check. The camera thread does nothing with it until a
        // recording has been started.
        sendEmptyMessage(MSG_CAPTURE_STOP);
    }

    public void startStreaming(String url) {
        // A null url or a missing renderer drops the request without queuing anything. On the
        // camera thread the request also needs a running preview.
        if (url != null && mRendererHolder != null) {
            checkReleased();
            sendMessage(obtainMessage(MSG_STREAM_START, url));
        }
    }

    public void stopStreaming() {
        checkReleased();
        sendEmptyMessage(MSG_STREAM_STOP);
    }

    /**
     * Calls streamHalt on the camera from the caller's thread; no message is queued.
     */
    public void haltStream() {
        checkReleased();
        final CameraThread thread = owner.get();
        UVCCamera camera = thread != null ? thread.camera : null;
        if (camera != null) {
            camera.streamHalt();
        }
    }

    public void readDevInfo() {
        final CameraThread thread = owner.get();
        if (thread != null && thread.camera != null) {
            // Cached for getDevInfo. It stays unchanged while no camera is open.
            devInfo = thread.getCamera().getDevInfo();
        }
    }

    /**
     * Replaces the static defaultLensInfo only with a non-empty value, so handlers created
     * afterwards use it. The current renderer is not changed; changeLens does that.
     */
    public void readLensInfo() {
        final CameraThread thread = owner.get();
        if (thread != null && thread.camera != null) {
            String lensInfo = thread.getCamera().getLensInfo();
            if (lensInfo != null && !lensInfo.equals("") && lensInfo.length() > 0) {
                defaultLensInfo = lensInfo;
            }
        }
    }

    /**
     * logs when this handler has already been released
     */
    protected void checkReleased() {
        if (isReleased()) {
            Logger.log(TAG, "checkReleased() isReleased");
        }
    }

    /**
     * Compares thread ids. Returns false when the thread is gone.
     */
    protected boolean isOnCameraThread() {
        final CameraThread thread = owner.get();
        return thread != null && (thread.getId() == Thread.currentThread().getId());
    }

    public boolean isOpened() {
        final CameraThread thread = owner.get();
        return thread != null && thread.isOpened();
    }

    public boolean isPreviewing() {
        final CameraThread thread = owner.get();
        return thread != null && thread.isPreviewing();
    }

    /**
     * Counts as released once the flag is set or the thread reference has been cleared.
     */
    protected boolean isReleased() {
        final CameraThread thread = owner.get();
        return mReleased || (thread == null);
    }

    /**
     * message loop
     * prepare Looper and create Handler for call on camera thread
     * and stop Looper
     */
    static final class CameraThread extends Thread {
        private static final String TAG_THREAD = "CameraThread";
        /**
         * Guards camera and previewing, and is the monitor for every wait/notify handshake:
         * getHandler, getCamera and the handler's stopPreview wait on it, while run, open and
         * handleStopPreview notify it.
         */
        final Object lock = new Object();
        /**
         * Reset to false each time a preview starts.
         */
        boolean firstFrameSeen;
        /**
         * Size last requested for the preview. The recording video encoder is created at this
         * size.
         */
        int previewWidth, previewHeight;
        private int surfaceId;
        private float scale;
        private int fps;

        int sessionId;
        /**
         * Holds 1 after HwDecodeListener has switched the camera to software decoding. It is
         * passed to the decoder at each preview start.
         */
        int decodeMode;
        private SoundPool soundPool;
        CameraServerHandler handler;
        UVCCamera camera;

        /**
         * Set only on the camera thread. Other threads read it through isPreviewing, under lock.
         */
        private boolean previewing;
        private MediaMuxerWrapper muxer;
        /**
         * Copy-on-write, so the notify loops can remove a failing listener while iterating, and
         * other threads can add listeners.
         */
        private final Set<CameraServerHandler.CameraListener> listeners = new CopyOnWriteArraySet<CameraServerHandler.CameraListener>();
        boolean recording,   publishing;
        /**
         * Created for each preview in startPreview and released in handleStopPreview.
         * FrameCallbackAdapter reads it under lock.
         */
        RtspDecoder decoder;
        MediaSurfaceEncoder surfaceEncoder;
        /**
         * Built on the first streaming request and cleared by handleStopStreaming. handleError
         * stops it but keeps it.
         */
        SrsPublisher publisher;

        private long lastFrameTime = 0;
        private double lastBitrate = 0;

        private final IFrameCallback frameCallback = new FrameCallbackAdapter(this);


        private final RtspDecoder.OnHWDecodeFailedListener decodeFailedListener = new HwDecodeListener(this);

        private final MediaEncoder.MediaEncoderListener encoderListener = new MediaEncoderCallback(this);

        /**
         * Only stores settings; the looper and the handler are created later in run.
         */
        CameraThread(final int width, final int height, String lensInfo, final int _fps, final float _scale) {
            super("CameraThread");
            previewWidth = width;
            previewHeight = height;
            fps = _fps;
            scale = _scale;
        }

        /**
         * A listener that throws is removed and the failure is logged, so the remaining listeners
         * are still told. The other notify methods follow the same rule.
         */
        private void notifyError(final Exception e) {
            for (final CameraServerHandler.CameraListener listener : listeners) {
                try {
                    listener.onError(e);
                } catch (final Exception e1) {
                    listeners.remove(listener);
                    Log.w(TAG, e);
                }
            }
        }

        /**
         * Acts only when a camera is open and the requested size differs from the current one. If
         * the new size is rejected it falls back to the old size. If that is rejected too, the
         * camera is destroyed and left null, which later calls see as closed. Otherwise the
         * preview restarts on the given surface.
         */
        private void resizePreview(int width, int height, Surface surface) {
            synchronized (lock) {
                if (camera != null) {
                    final Size sz = camera.getPreviewSize();
                    if (sz != null) {
                        if ((width != sz.width) || (height != sz.height)) {
                            camera.stopPreview();
                            try {
                                camera.setPreviewSize(width, height);
                            } catch (final IllegalArgumentException e) {
                                try {
                                    camera.setPreviewSize(sz.width, sz.height);
                                } catch (final IllegalArgumentException e1) {
                                    camera.destroy();
                                    camera = null;
                                }
                            }
                            if (camera == null) {
                                return;
                            }
                            previewWidth = width;
                            previewHeight = height;
                            camera.setPreviewDisplay(surface);
                            camera.startPreview();
                        }
                    }
                }
            }
        }

        /**
         * Called by the encode, record and RTMP listener adapters on errors. Stops the publisher's
         * stream and recording and clears publishing, but keeps the publisher and leaves its
         * surface in the renderer.
         */
        void handleError(Exception e) {
            Log.e(TAG, "handleError:", e);
            publisher.stopPublish();
            publisher.stopRecord();
            publishing = false;

        }

        private void notifyClose() {
            for (final CameraServerHandler.CameraListener listener : listeners) {
                try {
                    listener.onClose();
                } catch (final Exception e) {
                    listeners.remove(listener);
                    Log.w(TAG, e);
                }
            }
        }

        private void notifyOpen() {
            for (final CameraServerHandler.CameraListener listener : listeners) {
                try {
                    listener.onOpen();
                } catch (final Exception e) {
                    listeners.remove(listener);
                    Log.w(TAG, e);
                }
            }
        }

        private void notifyStartPreview() {
            for (final CameraServerHandler.CameraListener listener : listeners) {
                try {
                    listener.onStartPreview();
                } catch (final Exception e) {
                    listeners.remove(listener);
                    Log.w(TAG, e);
                }
            }
        }

        final void notifyFirstFrame() {
            for (final CameraServerHandler.CameraListener listener : listeners) {
                try {
                    listener.onFirstFrame();
                } catch (final Exception e) {
                    listeners.remove(listener);
                    Log.w(TAG, e);
                }
            }
        }

        private void notifyStopPreview() {
            for (final CameraServerHandler.CameraListener listener : listeners) {
                try {
                    listener.onStopPreview();
                } catch (final Exception e) {
                    listeners.remove(listener);
                    Log.w(TAG, e);
                }
            }
        }

        /**
         * Blocks the caller until run has built the handler on this thread. An interrupt ends the
         * wait early, and the result can then be null.
         */
        public CameraServerHandler getHandler() {
            Log.v(TAG_THREAD, "getHandler:");
            synchronized (lock) {
                if (handler == null) {
                    try {
                        lock.wait();
                    } catch (final InterruptedException e) {
                    }
                }
            }
            return handler;
        }

        /**
         * Does nothing without a camera or while a preview already runs. An
         * IllegalArgumentException from the size or frame-callback setup is swallowed, and the
         * preview still starts.
         */
        public void startPreview(final int width, final int height, final Surface surface) {
            Log.d(TAG_THREAD, "handleStartPreview:");
            synchronized (lock) {
                if ((camera == null) || previewing) return;
                try {
                    camera.setPreviewSize(width, height, 0);
                    camera.setFrameCallback(frameCallback, 0);
                } catch (final IllegalArgumentException e) {
                }
                if (camera == null) return;
                previewWidth = width;
                previewHeight = height;
                // The decoder draws onto the given surface, which the handler takes from the
                // renderer. A failure in initial is only printed, and the camera preview is
                // started anyway.
                decoder = new RtspDecoder(surface, previewWidth, previewHeight);
                decoder.setOnHWDecodeFailedListener(decodeFailedListener);
                decoder.setFPS(30);
                try {
                    decoder.initial(decodeMode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                camera.setPreviewDisplay(surface);
                camera.startPreview();
                synchronized (lock) {
                    previewing = true;
                    firstFrameSeen = false;
                }
                notifyStartPreview();
            }
        }

        /**
         * Accepted only while a camera is open and before preview starts.
         */
        public void setGlView(SurfaceView surfaceView) {
            synchronized (lock) {
                if ((camera == null) || previewing) return;
                camera.setGLSurfaceView(surfaceView);
            }
        }

        /**
         * Closes any camera already open first, so a second open replaces the old camera. The new
         * camera is published under lock, and notifyAll wakes callers blocked in getCamera. An
         * open failure is reported through onError and leaves camera null.
         */
        public void open(final USBMonitor.UsbControlBlock ctrlBlock) {
            Log.v(TAG_THREAD, "handleOpen:");
            handleClose();
            try {
                final UVCCamera newCamera = new UVCCamera();
                newCamera.open(ctrlBlock);

                synchronized (lock) {
                    camera = newCamera;
                    lock.notifyAll();
                }
                notifyOpen();
            } catch (final Exception e) {
                notifyError(e);
            }
            Log.i("UVCCameraServerHandler", "supportedSize:" + (camera != null ? camera.getSupportedSize() : null));
        }

        /**
         * Builds a muxer at path with a video encoder at the preview size and an audio encoder,
         * then starts it. An IOException is only logged. The encoders are not kept here;
         * handleStopRecording later stops the muxer.
         */
        public void startRecording(final String path) {
            Log.d(TAG_THREAD, "handleStartRecording:");
            try {
                if (camera == null)
                    return;
                muxer = new MediaMuxerWrapper(path, false);
                new MediaSurfaceEncoder(muxer, previewWidth, previewHeight, false, encoderListener);
                new MediaAudioEncoder(muxer, encoderListener);
                muxer.prepare();
                muxer.startRecording();
            } catch (final IOException e) {
                Log.e("UVCCameraServerHandler", "startCapture:", e);
            }
        }

        /**
         * Waits for open when no camera is set, but only once. Any notifyAll on lock, such as the
         * one from handleStopPreview, or an interrupt can end the wait and return null.
         */
        public UVCCamera getCamera() {
            synchronized (lock) {
                if (camera == null) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return camera;
            }
        }

        /**
         * Needs a running preview. The publisher's input surface is added to the renderer at
         * 1440x720, stitched and filtered but not recordable. Its id is its hash code, kept in
         * surfaceId so handleStopStreaming can remove it.
         */
        public void startStreaming(final String url) {
            Log.d(TAG_THREAD, "handleStartStreaming:");
            if (!previewing) {
                return;
            }
            // The publisher is built once and reused until handleStopStreaming clears it. One whose
            // encoder failed to prepare is dropped, so the next request builds it again.
            if (publisher == null) {
                publisher = new SrsPublisher();
                publisher.setEncodeHandler(new SrsEncodeHandler(new EncodeListenerAdapter(this)));
                publisher.setRtmpHandler(new b.f.a.a.c_2(new RtmpListenerAdapter(this)));
                publisher.setRecordHandler(new SrsRecordHandler(new RecordListenerAdapter(this)));
                publisher.setOutputResolution(1440, 720);
                publisher.setVideoHDMode();
                boolean ret = publisher.prepareEncoder();
                if (!ret) {
                    publisher = null;
                    return;
                }
            }
            final Surface surface = publisher.getInputSurface();
            surfaceId = surface.hashCode();
            final StitchRendererHolder holder = handler.mRendererHolder;
            SurfaceWrapper sw = new SurfaceWrapper();
            sw.surface = surface;
            sw.surfaceWidth = 1440;
            sw.surfaceHeight = 720;
            sw.isRecordable = false;
            sw.isStitchable = true;
            sw.isFilterEnable = true;
            holder.addSurface(surfaceId, sw);
            if (holder instanceof StitchRendererHolder) {
                ((StitchRendererHolder) holder).enableStreaming();
            }
            publisher.startPublish(url);
            publishing = true;
        }

        /**
         * Stops recording and preview before touching the camera. The camera reference is cleared
         * under lock so other threads see it closed at once, while stopPreview and destroy run
         * outside the lock. onClose fires only if a camera was actually open.
         */
        public void handleClose() {
            Log.v(TAG_THREAD, "handleClose:");
            handleStopRecording();
            handleStopPreview();
            final UVCCamera cameraToClose;
            synchronized (lock) {
                cameraToClose = camera;
                camera = null;
            }
            if (cameraToClose != null) {
                cameraToClose.stopPreview();
                cameraToClose.destroy();
                notifyClose();
            }
        }

        public void handleUpdateMedia(final String path) {

        }

        /**
         * Closes the camera and drops all listeners. The looper is quit, which ends run, only when
         * recording is false; otherwise the thread keeps looping and mReleased stays false.
         */
        public void handleRelease() {
            Log.v(TAG_THREAD, "handleRelease:mIsRecording=" + recording);
            handleClose();
            listeners.clear();
            if (!recording) {
                handler.mReleased = true;
                Looper.myLooper().quit();
            }
            Log.v(TAG_THREAD, "handleRelease:finished");
        }

        /**
         * Does nothing unless previewing. The decoder is released only if it is running.
         * previewing is cleared under lock with notifyAll, which wakes a caller blocked in the
         * handler's stopPreview.
         */
        public void handleStopPreview() {
            Log.v(TAG_THREAD, "handleStopPreview:");
            if (previewing) {
                Logger.log("UVCCameraServerHandler", "handleStopPreview() mVideoDecoder start!");
                if (decoder != null && decoder.isRunning()) {
                    decoder.stopRunning();
                    decoder.release();
                    decoder = null;
                }
                Logger.log("UVCCameraServerHandler", "handleStopPreview() mVideoDecoder end!");
                if (camera != null) {
                    camera.stopPreview();
                }
                Logger.log("UVCCameraServerHandler", "handleStopPreview() mUVCCamera stoppreview end!");
                synchronized (lock) {
                    previewing = false;
                    lock.notifyAll();
                }
                notifyStopPreview();
            }
            Log.v(TAG_THREAD, "handleStopPreview:finished");
        }

        /**
         * Stops capture on the camera under lock, then stops the muxer. Nothing happens before a
         * recording has been started.
         */
        public void handleStopRecording() {
            Log.d(TAG_THREAD, "handleStopRecording:mMuxer=" + muxer);
            if (muxer != null) {
                synchronized (lock) {
                    if (camera != null) {
                        camera.stopCapture();
                    }
                }
                muxer.stopRecording();
            }
        }

        @Override
        protected void finalize() throws Throwable {
            Log.i("UVCCameraServerHandler", "CameraThread#finalize");
            super.finalize();
        }

        public void handleStopStreaming() {
            Log.d(TAG_THREAD, "handleStopStreaming:");
            // Nothing to stop when no stream was started.
            if (publisher == null) return;
            publisher.stopPublish();
            publisher.stopRecord();
            publishing = false;
            // Removes the publisher surface by the id saved in startStreaming.
            handler.removeSurface(surfaceId);
            publisher = null;
        }

        /**
         * Locked because callers on other threads query it through the handler.
         */
        public boolean isOpened() {
            synchronized (lock) {
                return camera != null;
            }
        }

        public boolean isPreviewing() {
            synchronized (lock) {
                return (camera != null) && previewing;
            }
        }

        @Override
        public void run() {
            // Prepares the looper, builds the handler on this thread and wakes getHandler, then
            // processes messages until the looper is quit.
            Looper.prepare();
            CameraServerHandler cameraServerHandler = new CameraServerHandler(this);
            synchronized (lock) {
                handler = cameraServerHandler;
                lock.notifyAll();
            }
            Looper.loop();

            // After the loop ends, this code frees the sound pool, marks the handler released so
            // its checks see it, and drops the listeners. It then clears handler with notifyAll,
            // which wakes any caller still waiting in getHandler.
            if (soundPool != null) {
                soundPool.release();
                soundPool = null;
            }
            if (handler != null) {
                handler.mReleased = true;
            }
            listeners.clear();

            synchronized (lock) {
                handler = null;
                lock.notifyAll();
            }
        }
    }

}

// Stand-in for com.serenegiant.usb.UVCCamera (libuvccamera + the 360 camera): a dual-fisheye camera that sends H.264 frames.
package com.serenegiant.usb;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.usb.UsbDevice;
import android.util.Base64;
import android.view.Surface;
import android.view.SurfaceView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * While previewing, a camera thread sends one frame every 33 ms to the frame callback (its start
 * code and NAL type: an SPS-led key frame once a second, P slices between) and, like the preview
 * window of libuvc, draws the two fisheye circles onto the preview display. stillImageCtrl
 * writes the same dual-fisheye picture as a JPEG to the still image path.
 */
public class UVCCamera {
    private static final long CTRL_BRIGHTNESS = 0x80000001L, CTRL_CONTRAST = 0x80000002L,
            CTRL_SHARPNESS = 0x80000010L, CTRL_AUTO_WB = 0x80002000L;
    private static final long SUPPORTED = CTRL_BRIGHTNESS | CTRL_CONTRAST | CTRL_SHARPNESS | CTRL_AUTO_WB;
    private static final String FIRMWARE = "V1.0.3.0";

    private USBMonitor.UsbControlBlock ctrlBlock;
    private int width = 1920, height = 960;
    private IFrameCallback frameCallback;
    private Surface previewDisplay;
    private SurfaceView glView;
    private String stillPath;
    private int brightness = 50, contrast = 50, sharpness = 50;
    private boolean autoWhiteBalance = true;
    private boolean swDecode;
    private volatile boolean halted;
    private volatile Thread previewThread;

    public synchronized void open(USBMonitor.UsbControlBlock ctrlBlock) {
        this.ctrlBlock = ctrlBlock;
    }

    public String getSupportedSize() {
        return "1920x960,2560x1280";
    }

    public void setPreviewSize(int width, int height) {
        setPreviewSize(width, height, 0);
    }

    public synchronized void setPreviewSize(int width, int height, int mode) {
        this.width = width;
        this.height = height;
    }

    public synchronized Size getPreviewSize() {
        return new Size(width, height);
    }

    public synchronized void setFrameCallback(IFrameCallback callback, int pixelFormat) {
        this.frameCallback = callback;
    }

    public synchronized void setPreviewDisplay(Surface surface) {
        this.previewDisplay = surface;
    }

    public synchronized void setGLSurfaceView(SurfaceView view) {
        this.glView = view;
    }

    public synchronized void startPreview() {
        if (ctrlBlock == null || previewThread != null) return;
        halted = false;
        previewThread = new Thread(new Runnable() {
            @Override
            public void run() {
                sendFrames();
            }
        }, "UVCPreview");
        previewThread.start();
    }

    /** Stops sending; stopPreview ends the preview afterwards. */
    public void streamHalt() {
        halted = true;
    }

    public void stopPreview() {
        Thread t;
        synchronized (this) {
            t = previewThread;
            previewThread = null;
        }
        if (t != null && t != Thread.currentThread()) {
            t.interrupt();
            try {
                t.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public void destroy() {
        stopPreview();
        synchronized (this) {
            if (ctrlBlock != null) ctrlBlock.close();
            ctrlBlock = null;
        }
    }

    public synchronized void setStillImgPath(String path) {
        this.stillPath = path;
    }

    /** Takes a still: the dual-fisheye picture at the preview size, as a JPEG at the still path. */
    public void stillImageCtrl() {
        String path;
        Bitmap bmp;
        synchronized (this) {
            if (ctrlBlock == null || stillPath == null) return;
            path = stillPath;
            bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            drawFisheye(new Canvas(bmp), width, height);
        }
        try {
            FileOutputStream out = new FileOutputStream(path);
            bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        bmp.recycle();
    }

    public boolean checkSupportFlag(long flag) {
        return (SUPPORTED & flag) == flag;
    }

    public synchronized void setBrightness(int value) {
        brightness = clamp(value);
    }

    public synchronized int getBrightness() {
        return brightness;
    }

    public synchronized void setContrast(int value) {
        contrast = clamp(value);
    }

    public synchronized int getContrast() {
        return contrast;
    }

    public synchronized void setSharpness(int value) {
        sharpness = clamp(value);
    }

    public synchronized int getSharpness() {
        return sharpness;
    }

    public synchronized void setAutoWhiteBlance(boolean auto) {
        autoWhiteBalance = auto;
    }

    public synchronized boolean getAutoWhiteBlance() {
        return autoWhiteBalance;
    }

    /** Serial (12 chars), firmware (8 chars), a space, then "PID" and the USB product id. */
    public synchronized String getDevInfo() {
        if (ctrlBlock == null) return null;
        UsbDevice d = ctrlBlock.getDevice();
        String serial = String.format("%04X%04X%04d", d.getVendorId(), d.getProductId(), d.getDeviceId() % 10000);
        return serial + FIRMWARE + " PID" + d.getProductId();
    }

    /** The lens calibration: where the two fisheye circles lie in the frame, Base64 encoded. */
    public synchronized String getLensInfo() {
        if (ctrlBlock == null) return null;
        float r = radius(width, height);
        String lens = "UVC_" + width + "_" + height + "_" + (width / 4f) + "_" + (height / 2f) + "_" + r
                + "_" + (width * 3 / 4f) + "_" + (height / 2f) + "_" + r;
        return Base64.encodeToString(lens.getBytes(), Base64.NO_WRAP);
    }

    /** The device records nothing itself, so there is no capture to stop. */
    public void stopCapture() {
    }

    /** From now on the camera decodes its stream itself and only draws to the preview display. */
    public synchronized int switchSWDecode() {
        swDecode = true;
        return 1;
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(100, v));
    }

    private static float radius(int w, int h) {
        return Math.min(w / 4f, h / 2f) * 0.95f;
    }

    private void drawFisheye(Canvas canvas, int w, int h) {
        canvas.drawColor(Color.BLACK);
        int level = Math.min(255, 30 + brightness * 2);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float r = radius(w, h);
        paint.setColor(Color.rgb(level, level * 9 / 10, level * 8 / 10));
        canvas.drawCircle(w / 4f, h / 2f, r, paint);
        paint.setColor(Color.rgb(level * 8 / 10, level * 9 / 10, level));
        canvas.drawCircle(w * 3 / 4f, h / 2f, r, paint);
    }

    private void sendFrames() {
        int frame = 0;
        while (previewThread == Thread.currentThread()) {
            IFrameCallback cb;
            Surface display;
            int w, h;
            boolean sw;
            synchronized (this) {
                cb = frameCallback;
                display = previewDisplay;
                w = width;
                h = height;
                sw = swDecode;
            }
            if (!halted) {
                if (cb != null && !sw) {
                    cb.onFrame(ByteBuffer.wrap(accessUnit(frame)));
                }
                if (display != null && display.isValid()) {
                    try {
                        Canvas canvas = display.lockCanvas(null);
                        drawFisheye(canvas, w, h);
                        display.unlockCanvasAndPost(canvas);
                    } catch (RuntimeException e) {
                        // the display went away between the check and the draw
                    }
                }
                frame++;
            }
            try {
                Thread.sleep(33);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** What RtspDecoder reads of a frame: a start code and the NAL type, an SPS-led key frame once a second. */
    private static byte[] accessUnit(int frame) {
        byte[] unit = new byte[32];
        unit[3] = 1;
        unit[4] = (byte) (frame % 30 == 0 ? 0x67 : 0x41);
        return unit;
    }
}

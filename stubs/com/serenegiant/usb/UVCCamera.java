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

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * While previewing, a camera thread sends one H.264 access unit every 33 ms to the frame callback
 * (an SPS, PPS and IDR slice once a second, all-skip P slices between) and, like the preview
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
        if (!((width == 1920 && height == 960) || (width == 2560 && height == 1280))) {
            throw new IllegalArgumentException("unsupported preview size " + width + "x" + height);
        }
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
                    cb.onFrame(ByteBuffer.wrap(accessUnit(frame, w, h)));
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

    /** One H.264 access unit (Annex B, baseline, level 4.0, one reference frame, POC type 0). */
    static byte[] accessUnit(int frame, int w, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int mbs = (w / 16) * (h / 16);
        int gopIndex = frame % 30;
        if (gopIndex == 0) {
            Bits sps = new Bits(0x67);
            sps.u(8, 66).u(8, 0).u(8, 40).ue(0).ue(0).ue(0).ue(0).ue(1).u(1, 0)
                    .ue(w / 16 - 1).ue(h / 16 - 1).u(1, 1).u(1, 0).u(1, 0).u(1, 0);
            sps.writeTo(out);
            Bits pps = new Bits(0x68);
            pps.ue(0).ue(0).u(1, 0).u(1, 0).ue(0).ue(0).ue(0).u(1, 0).u(2, 0).se(0).se(0).se(0).u(1, 0).u(1, 0).u(1, 0);
            pps.writeTo(out);
            // IDR slice header: first_mb 0, type I (7), pps 0, frame_num 0, idr_pic_id 0, poc 0, markings, qp delta 0
            Bits idr = new Bits(0x65);
            idr.ue(0).ue(7).ue(0).u(4, 0).ue(0).u(4, 0).u(1, 0).u(1, 0).se(0);
            idr.writeTo(out);
        } else {
            // P slice with every macroblock skipped: repeats the previous picture
            Bits p = new Bits(0x41);
            p.ue(0).ue(5).ue(0).u(4, gopIndex % 16).u(4, (gopIndex * 2) % 16).u(1, 0).u(1, 0).u(1, 0).se(0).ue(mbs);
            p.writeTo(out);
        }
        return out.toByteArray();
    }

    /** A NAL unit written bit by bit, with its start code, RBSP trailing bits and emulation prevention. */
    static final class Bits {
        private final ByteArrayOutputStream rbsp = new ByteArrayOutputStream();
        private int cur, n;

        Bits(int nalHeader) {
            rbsp.write(nalHeader);
        }

        Bits u(int bits, int value) {
            for (int i = bits - 1; i >= 0; i--) {
                cur = (cur << 1) | ((value >> i) & 1);
                if (++n == 8) {
                    rbsp.write(cur);
                    cur = 0;
                    n = 0;
                }
            }
            return this;
        }

        Bits ue(int value) {
            int v = value + 1;
            int len = 32 - Integer.numberOfLeadingZeros(v);
            u(len - 1, 0);
            return u(len, v);
        }

        Bits se(int value) {
            return ue(value <= 0 ? -2 * value : 2 * value - 1);
        }

        void writeTo(ByteArrayOutputStream out) {
            u(1, 1);
            while (n != 0) u(1, 0);
            byte[] b = rbsp.toByteArray();
            out.write(0);
            out.write(0);
            out.write(0);
            out.write(1);
            int zeros = 0;
            for (byte x : b) {
                if (zeros >= 2 && (x & 0xff) <= 3) {
                    out.write(3);
                    zeros = 0;
                }
                out.write(x);
                zeros = x == 0 ? zeros + 1 : 0;
            }
        }
    }
}

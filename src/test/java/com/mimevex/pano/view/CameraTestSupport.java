package com.mimevex.pano.view;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.opengl.GLSurfaceView;
import android.os.Environment;

import com.dorritix.xftool.util.AppConfig;
import com.dorritix.xftool.util.CameraController;
import com.dorritix.xftool.util.CameraServerHandler;
import com.drarilor.dwpanolib.vrlib.filters.utils.MagicParams;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** The camera as a person plugs it in, the host's GL thread, and pumping while the camera threads run in real time. */
public final class CameraTestSupport {
    static final long MB = 1024 * 1024;

    /** The app started through its splash, plus free space and the sounds' media info. */
    static void prepareApp(long freeBytes) throws Exception {
        OptionsTestSupport.prepareApp();
        setFreeSpace(freeBytes);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    public static UsbManager usb() {
        return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
    }

    /** The 360 camera: the USB product name the app looks for. */
    public static UsbDevice camera() {
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1d6b, 0x0102, 239, 2, 1, "Maker", "Lolly360", "1.00",
                new UsbConfiguration[0], "SER1", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "SER1";
                    }
                });
    }

    public static void plugIn(UsbDevice device) {
        shadowOf(usb()).addOrUpdateUsbDevice(device, true);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
    }

    public static void unplug(UsbDevice device) {
        shadowOf(usb()).removeUsbDevice(device);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
    }

    /** Robolectric's GLSurfaceView never runs its GL thread: run one pass of the view's renderer as that thread would. */
    public static void drawGl(GLSurfaceView view) {
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1));
        renderer.onDrawFrame(null);
    }

    static void setFreeSpace(long bytes) {
        int blocks = (int) (bytes / 4096);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, blocks, blocks);
    }

    /** The camera and render threads run in real time, the main looper on a fake clock: advance both. */
    static void pumpUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            OptionsTestSupport.idle(300);
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(100);
        }
        fail("condition not reached in " + timeoutMs + " ms");
    }

    static void pump(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            OptionsTestSupport.idle(100);
            Thread.sleep(100);
        }
    }

    /** What outlives a test in the sandbox: the controller singleton (bound to the last test's application) and the statics the camera sets. */
    static void reset() {
        ReflectionHelpers.setStaticField(CameraController.class, "instance", null);
        MainActivity.cameraConnected = false;
        CameraServerHandler.defaultWidth = 1920;
        CameraServerHandler.defaultHeight = 960;
        MagicParams.beautyLevel = 0;
        AppConfig.getInstance().setRecord15Min(true);
    }

    private CameraTestSupport() {
    }
}

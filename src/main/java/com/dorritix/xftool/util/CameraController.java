/*
 * Keeps one shared controller that joins a USB camera, driven through CameraServerHandler, to an
 * MDVRLibrary renderer. initTool creates the camera handler and the USB monitor. An attach or
 * requestDevice leads to connectDevice and a permission request, after which UsbConnectListener
 * opens the camera. initVideoView builds the renderer, whose surface callback hands its surface to
 * the camera handler. startPreview starts only once the handler, the connection and the surfaces
 * are ready, retrying through messageHandler, and the helper classes update this controller's
 * package-private fields directly.
 */
package com.dorritix.xftool.util;

import android.app.Activity;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceView;

import app.media.util.Logger;
import com.drarilor.dwpanolib.vrlib.MDVRLibrary;
import com.drarilor.dwpanolib.vrlib.filters.helper.MagicFilterType;
import com.drarilor.dwpanolib.vrlib.model.MDPosition;
import com.serenegiant.usb.USBMonitor;

import java.util.HashMap;
import java.util.List;

public class CameraController {
   private static CameraController instance;
   /**
    * Message codes for CameraMessageHandler; stopPreview and a USB detach drop pending
    * MSG_START_PREVIEW, and a detach also drops pending MSG_CONNECT.
    */
   static final int MSG_PERMISSION = 40961;
   static final int MSG_START_PREVIEW = 40962;
   static final int MSG_UPDATE_LENS_INFO = 40963;
   static final int MSG_CLOSE = 40964;
   static final int MSG_RESET = 40965;
   static final int MSG_CONNECT = 40966;
   static final int MSG_UPDATE_VR = 40967;
   static final int MSG_REQUEST_DEVICE = 40968;
   Context appContext;
   PreviewListener previewListener;
   SurfaceView surfaceView;
   /**
    * Both the renderer build argument and the key under which the main surface is added to and
    * removed from the camera handler; release sets it to -1.
    */
   int videoMode;
   private Activity activity;
   CameraServerHandler cameraHandler;
   private UsbManager usbManager;
   private USBMonitor usbMonitor;
   /**
    * Once true, a further initTool call only posts MSG_UPDATE_LENS_INFO.
    */
   private boolean initialized;
   private MDVRLibrary vrLibrary;
   private int projectionMode;
   Surface surface;
   boolean deviceConnected;
   int lensUpdateCount;
   /**
    * True once both surfaces have been handed to the camera handler; setSurfaceAdded(false) clears
    * it when release removes them.
    */
   boolean surfaceAdded;
   boolean surfaceReady;
   boolean stopping;
   /**
    * Last brightness sent to the camera; starts at 50 and is set back to 50 on a detach.
    */
   int brightness;
   boolean detaching;
   Handler messageHandler;
   private final USBMonitor.OnDeviceConnectListener usbListener;
   private CameraServerHandler.CameraListener cameraListener;

   public CameraController() {
      this.surfaceView = null;
      this.initialized = false;
      this.vrLibrary = null;
      this.projectionMode = 215;
      this.surface = null;
      this.deviceConnected = false;
      this.lensUpdateCount = 0;
      this.surfaceAdded = false;
      this.surfaceReady = false;
      this.stopping = false;
      this.brightness = 50;
      this.detaching = false;
      this.usbListener = new UsbConnectListener(this);
      this.cameraListener = new CameraEventForwarder(this);
      this.messageHandler = new CameraMessageHandler(this);
   }

   /**
    * The build reads videoMode, so initVideoView must set it first; SurfaceReadyListener becomes
    * the video surface callback, with the static default lens info and a 180 degree turn about Z.
    */
   private MDVRLibrary createVRLibrary(Activity activity) {
      return MDVRLibrary.with(activity).displayMode(101).lensInfo(CameraServerHandler.defaultLensInfo).interactiveMode(2).projectionMode(this.projectionMode).asVideo(new SurfaceReadyListener(this)).mdPosition(MDPosition.newInstance().setAngleZ(180.0F)).pinchEnabled(true).stitchEnabled(true).floatPlaneEnabled(true).build(this.videoMode);
   }

   public static CameraController getInstance() {
      if (instance == null) {
         instance = new CameraController();
      }

      return instance;
   }

   /**
    * Returns true only when the handler exists, a device is connected, the surfaces are added and
    * no stop is running. A missing surface or a running stop reposts MSG_START_PREVIEW after 1500
    * ms. A missing handler or connection gives up without a retry.
    */
   private boolean canStartPreview() {
      Logger.debug("XFToolUtil", "checkCanStartPreview()");
      if (this.cameraHandler == null) {
         Logger.info("XFToolUtil", "checkCanStartPreview()  --- mCameraHandler=null");
         return false;
      } else if (!this.deviceConnected) {
         Logger.info("XFToolUtil", "checkCanStartPreview()  --- isConnectSucc=false");
         return false;
      } else if (!this.surfaceAdded) {
         Logger.info("XFToolUtil", "checkCanStartPreview()  --- isAddSurfaceView false wait 1500");
         // For example, a surface delivered while the camera handler was still null is added here,
         // yet this call still returns false and waits one more 1500 ms retry before starting.
         if (this.surface != null) {
            Logger.info("XFToolUtil", "checkCanStartPreview()  --- isAddSurfaceView mSurface != null");
            this.cameraHandler.addSurface(this.videoMode, this.surface, CameraServerHandler.defaultWidth, CameraServerHandler.defaultHeight, false, false, false);
            if (this.surfaceView != null) {
               // The small preview surface is keyed by its Surface hashCode, the same key
               // setSurfaceAdded uses to remove it.
               this.cameraHandler.addSurface(this.surfaceView.getHolder().getSurface().hashCode(), this.surfaceView.getHolder().getSurface(), CameraServerHandler.smallWidth, CameraServerHandler.smallHeight, true, true, false);
            }

            this.surfaceAdded = true;
         }

         this.messageHandler.sendEmptyMessageDelayed(MSG_START_PREVIEW, 1500L);
         return false;
      } else if (this.stopping) {
         Logger.info("XFToolUtil", "startpreview()  --- isStill Stoping wait 1500");
         this.messageHandler.sendEmptyMessageDelayed(MSG_START_PREVIEW, 1500L);
         return false;
      } else {
         return true;
      }
   }

   final MDVRLibrary getVRLibrary() {
      return this.vrLibrary;
   }

   /**
    * Run by MSG_UPDATE_VR; sends the same static lens info to the renderer and the camera handler,
    * and does nothing unless both exist.
    */
   final void applyLensInfo() {
      if (this.vrLibrary != null && this.cameraHandler != null) {
         Logger.debug("XFToolUtil", "handleUpdateVRLibraryParam -- info : " + CameraServerHandler.defaultLensInfo);
         this.vrLibrary.changeLensInfo(CameraServerHandler.defaultLensInfo);
         this.cameraHandler.changeLens(CameraServerHandler.defaultLensInfo);
      }

   }

   public int getPlayerType() {
      return 1;
   }

   public void setBeautyLevel(int level) {
      if (this.vrLibrary != null) {
         this.vrLibrary.changeBeautyLevel(level);
      }

   }

   /**
    * The sizes are static, so they also apply to surfaces added later and to the renderer's
    * texture resize, even when no camera handler exists yet.
    */
   public void setTextureSize(int width, int height) {
      CameraServerHandler.defaultWidth = width;
      CameraServerHandler.defaultHeight = height;
      if (this.cameraHandler != null) {
         this.cameraHandler.resize(width, height);
      }

   }

   /**
    * Switches the renderer filter and passes level and filter to the camera handler; nothing
    * happens before initVideoView builds the renderer.
    */
   public void switchFilter(int level, MagicFilterType type) {
      if (this.vrLibrary != null) {
         this.vrLibrary.switchFilter(type);
         this.cameraHandler.setBeautyAndFilter(level, type);
      }

   }

   /**
    * videoMode is stored before createVRLibrary because the build reads it; afterwards the filter
    * is reset to NONE at level 0 and hotspot hits are routed to the PreviewListener.
    */
   public void initVideoView(Activity activity, int videoMode) {
      Logger.debug("XFToolUtil", "initVideoView()");
      this.activity = activity;
      this.videoMode = videoMode;
      this.vrLibrary = this.createVRLibrary(this.activity);
      this.vrLibrary.switchProjectionMode(this.activity, this.projectionMode);
      this.switchFilter(0, MagicFilterType.NONE);
      this.vrLibrary.setTouchPickListener(new HotspotHitListener(this));
   }

   /**
    * The first call creates any missing camera handler and USB monitor; later calls only post
    * MSG_UPDATE_LENS_INFO. It must run before connectDevice or requestDevice, which use the
    * monitor.
    */
   public void initTool(Context context) {
      Logger.info("XFToolUtil", "initTool() isinitSuccess:" + this.initialized);
      this.appContext = context.getApplicationContext();
      if (this.initialized) {
         this.messageHandler.sendEmptyMessage(MSG_UPDATE_LENS_INFO);
      } else {
         if (this.cameraHandler == null) {
            this.cameraHandler = CameraServerHandler.create(context, CameraServerHandler.defaultWidth, CameraServerHandler.defaultHeight, CameraServerHandler.defaultLensInfo);
            this.cameraHandler.addListener(this.cameraListener);
         } else {
            Logger.info("XFToolUtil", "mCameraHandler not null!");
         }

         if (this.usbMonitor == null) {
            this.usbMonitor = new USBMonitor(context.getApplicationContext(), this.usbListener);
            this.usbMonitor.register();
         } else {
            Logger.info("XFToolUtil", "mUSBMonitor not null!");
         }

         this.initialized = true;
      }
   }

   /**
    * Requests USB permission, then posts MSG_PERMISSION after 500 ms. While detaching, it reposts
    * itself with the device after 1500 ms instead.
    */
   public void connectDevice(UsbDevice device) {
      Logger.debug("XFToolUtil", "connectDevice()  isConnecting ? " + this.deviceConnected);
      if (!this.detaching) {
         this.usbMonitor.requestPermission(device);
         this.messageHandler.sendEmptyMessageDelayed(MSG_PERMISSION, 500L);
      } else {
         Logger.debug("XFToolUtil", "isDettaching wait 1500 re cnt!");
         // The device rides in msg.obj; MSG_CONNECT calls connectDevice again, so this repeats
         // every 1500 ms until detaching is cleared.
         Message msg = this.messageHandler.obtainMessage();
         msg.what = MSG_CONNECT;
         msg.obj = device;
         this.messageHandler.sendMessageDelayed(msg, 1500L);
      }

   }

   public void setPreviewListener(PreviewListener listener) {
      this.previewListener = listener;
   }

   public void captureStill(String path) {
      this.cameraHandler.captureStill(path);
   }

   /**
    * Stores the flag, then removes both surfaces from the camera handler whatever its value, using
    * the same keys as addSurface.
    */
   public void setSurfaceAdded(boolean isAdd) {
      this.surfaceAdded = isAdd;
      if (this.cameraHandler != null) {
         if (this.surface != null) {
            this.cameraHandler.removeSurface(this.videoMode);
         }

         if (this.surfaceView != null) {
            this.cameraHandler.removeSurface(this.surfaceView.getHolder().getSurface().hashCode());
         }
      }

   }

   /**
    * True when any USB device is attached, not only the camera.
    */
   public boolean hasUsbDevice(Activity context) {
      this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
      HashMap deviceList = this.usbManager.getDeviceList();
      return deviceList != null && deviceList.size() > 0;
   }

   public int getBrightness() {
      return this.brightness;
   }

   /**
    * The value is only stored when a camera handler exists, so getBrightness keeps the old value
    * otherwise.
    */
   public void setBrightness(int brightness) {
      if (this.cameraHandler != null) {
         this.brightness = brightness;
         this.cameraHandler.setCameraParam(-2147483647, brightness);
         this.cameraHandler.setCameraParam(-2147483647, brightness);
      }

   }

   /**
    * Acts only if a renderer exists. The camera handler, USB monitor and initialized flag are
    * kept, so a later initVideoView and initTool reuse them.
    */
   public void release(Activity activity) {
      Logger.info("XFToolUtil", "onDestroy()");
      if (this.vrLibrary != null) {
         this.vrLibrary.onDestroy();
         this.vrLibrary = null;
         this.setSurfaceAdded(false);
         this.surface = null;
         this.surfaceView = null;
         this.videoMode = -1;
      }

   }

   public void startStreaming(String url) {
      this.cameraHandler.startStreaming(url);
   }

   public void startRecording(String path) {
      this.cameraHandler.startRecording(path);
   }

   public boolean isStopping() {
      return this.stopping;
   }

   /**
    * On API 21 and later it connects the first listed device with the fixed product name and
    * notifies onDeviceAttached; below 21 it connects the first device, unchecked and unannounced.
    */
   public void requestDevice() {
      Logger.debug("XFToolUtil", "requestDevice()");
      List deviceList = this.usbMonitor.getDeviceList();
      if (deviceList != null && deviceList.size() > 0) {
         int size = deviceList.size();
         Logger.debug("XFToolUtil", "requestDevice() size = " + size);

         for (int i = 0; i < deviceList.size(); ++i) {
            UsbDevice dev = (UsbDevice) deviceList.get(i);
            Logger.debug("XFToolUtil", "requestDevice() size = " + size + " device:" + dev);
            if (Build.VERSION.SDK_INT < 21 || "Lolly360".equals(dev.getProductName())) {
               if (Build.VERSION.SDK_INT >= 21 && this.previewListener != null) {
                  this.previewListener.onDeviceAttached();
               }

               this.connectDevice(dev);
               break;
            }
         }
      }

   }

   public void startPreview() {
      Logger.info("XFToolUtil", "startPreview()");
      if (this.canStartPreview()) {
         this.cameraHandler.startPreview();
      }

   }

   public void stopStreaming() {
      this.cameraHandler.stopStreaming();
   }

   public void stopPreview() {
      Logger.info("XFToolUtil", "stopPreview()");
      if (this.messageHandler.hasMessages(MSG_START_PREVIEW)) {
         Logger.debug("XFToolUtil", "stopPreview() find msg START_PREVIEW and remove!");
         this.messageHandler.removeMessages(MSG_START_PREVIEW);
      }

      // The stop runs on a new thread; a second call while one is running starts nothing.
      if (!this.stopping && this.cameraHandler != null) {
         (new Thread(new StopPreviewTask(this))).start();
      }

   }

   public void stopRecording() {
      this.cameraHandler.stopRecording();
   }

   public void scheduleVRUpdate() {
      Logger.debug("XFToolUtil", "updateVRLibraryParam()");
      // Lens info is applied after 1000 ms through MSG_UPDATE_VR.
      this.messageHandler.sendEmptyMessageDelayed(MSG_UPDATE_VR, 1000L);
   }

   /**
    * Fired by UsbConnectListener, CameraEventForwarder, HotspotHitListener and requestDevice, each
    * skipping it when no listener is set.
    */
   public interface PreviewListener {
      void onDeviceAttached();

      void onDeviceConnected();

      void onDeviceDetached();

      void onStartPreview();

      void onStopPreview();

      void onFrameUpdated();

      void onHotspotTouched();
   }
}

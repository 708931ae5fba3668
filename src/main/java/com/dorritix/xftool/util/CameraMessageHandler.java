package com.dorritix.xftool.util;

import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Message;

import app.media.GlobalHelper;
import app.media.util.Logger;
import app.media.util.PrefsHelper;
import com.dorritix.xftool.util.c.CharlesClient;

/**
 * Runs the controller's delayed steps (CameraController's MSG_ codes). The no-argument Handler
 * binds to the Looper of the thread that constructs the controller.
 */
class CameraMessageHandler extends Handler {
   final CameraController owner;

   CameraMessageHandler(CameraController controller) {
      owner = controller;
   }

   @Override
   public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
         case CameraController.MSG_PERMISSION:
            owner.cameraHandler.isSupported(0L);
            break;
         case CameraController.MSG_START_PREVIEW:
            owner.startPreview();
            break;
         case CameraController.MSG_UPDATE_LENS_INFO:
            owner.cameraHandler.readLensInfo();
            owner.cameraHandler.readDevInfo();
            Logger.info("XFToolUtil", "MSG_UPDATE_LENSINFO  ----  lensinfo = " + CameraServerHandler.defaultLensInfo);
            String devinfo = owner.cameraHandler.getDevInfo();
            // Layout after trim: chars 0–11 are the serial number, 12–19 the firmware version, and
            // everything from index 21 with "PID" removed is the product id. For example, a tail
            // of "PID1234" gives pid 1234. That remainder must be a plain decimal integer, or
            // parseInt throws.
            if (devinfo != null && !"".equals(devinfo) && devinfo.trim().length() > 20) {
               devinfo = devinfo.trim();
               Logger.debug("XFToolUtil", "MSG_UPDATE_LENSINFO ---- devinfo:" + devinfo);
               AppConfig.getInstance().setSerialNumber(devinfo.substring(0, 12));
               AppConfig.getInstance().setFirmwareVersion(devinfo.substring(12, 20));
               String pidString = devinfo.substring(21, devinfo.length()).replace("PID", "");
               int pid = Integer.parseInt(pidString);
               CharlesClient.productId = pid;
               // The pid is kept in both the static field and preferences, so it survives a
               // restart.
               PrefsHelper.putInt(owner.appContext, "pid", pid);
               String serial = AppConfig.getInstance().getSerialNumber();
               String version = AppConfig.getInstance().getFirmwareVersion();
               Logger.debug("XFToolUtil", "serious:" + serial + " version:" + version + " pid:" + pid);
               CharlesClient.getInstance().saveProductStatus(GlobalHelper.appName, pid, serial);
            }

            // Brightness goes back to 50 after every info load.
            owner.setBrightness(50);
            break;
         case CameraController.MSG_CLOSE:
            if (owner.cameraHandler != null) {
               owner.cameraHandler.close();
            }
            break;
         case CameraController.MSG_RESET:
            owner.lensUpdateCount = 0;
            break;
         case CameraController.MSG_CONNECT:
            owner.connectDevice((UsbDevice) msg.obj);
            break;
         case CameraController.MSG_UPDATE_VR:
            owner.applyLensInfo();
            break;
         case CameraController.MSG_REQUEST_DEVICE:
            owner.requestDevice();
      }

   }
}

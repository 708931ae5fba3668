package com.dorritix.xftool.util;

import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Message;

import app.media.GlobalHelper;
import app.media.util.Logger;
import app.media.util.PrefsHelper;
import com.dorritix.xftool.util.c.CharlesClient;

/**
 * Runs the controller's delayed steps. The codes match the private constants in CameraController,
 * permissionMsg through requestDeviceMsg. The no-argument Handler binds to the Looper of the
 * thread that constructs the controller.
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
         case 40961:
            owner.cameraHandler.isSupported(0L);
            break;
         case 40962:
            owner.startPreview();
            break;
         case 40963:
            owner.cameraHandler.readLensInfo();
            owner.cameraHandler.readDevInfo();
            Logger.info("XFToolUtil", "MSG_UPDATE_LENSINFO  ----  lensinfo = " + CameraServerHandler.defaultLensInfo);
            String devinfo = owner.cameraHandler.getDevInfo2();
            // Layout after trim: chars 0–11 become the source path, 12–19 the export path, and
            // everything from index 21 with "PID" removed is the product id. For example, a tail
            // of "PID1234" gives pid 1234. That remainder must be a plain decimal integer, or
            // parseInt throws.
            if (devinfo != null && !"".equals(devinfo) && devinfo.trim().length() > 20) {
               devinfo = devinfo.trim();
               Logger.debug("XFToolUtil", "MSG_UPDATE_LENSINFO ---- devinfo:" + devinfo);
               AppConfig.getInstance().setSourcePath(devinfo.substring(0, 12));
               AppConfig.getInstance().setExportPath(devinfo.substring(12, 20));
               String pidString = devinfo.substring(21, devinfo.length()).replace("PID", "");
               int pid = Integer.parseInt(pidString);
               CharlesClient.productId = pid;
               // The pid is kept in both the static field and preferences, so it survives a
               // restart.
               PrefsHelper.putInt(owner.appContext, "pid", pid);
               String serious = AppConfig.getInstance().getSourcePath();
               String version = AppConfig.getInstance().getExportPath();
               Logger.debug("XFToolUtil", "serious:" + serious + " version:" + version + " pid:" + pid);
               CharlesClient.getInstance().saveProductStatus(GlobalHelper.currentVideoPath, pid, serious);
            }

            // Brightness goes back to 50 after every info load.
            owner.setBrightness(50);
            break;
         case 40964:
            if (owner.cameraHandler != null) {
               owner.cameraHandler.close();
            }
            break;
         case 40965:
            owner.lensUpdateCount = 0;
            break;
         case 40966:
            owner.connectDevice((UsbDevice) msg.obj);
            break;
         case 40967:
            owner.applyLensInfo();
            break;
         case 40968:
            owner.requestDevice();
      }

   }
}

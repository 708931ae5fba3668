/*
 * Drives the controller from USB monitor events: an attach notifies the listener and starts
 * connectDevice, a connect opens the camera and marks the controller connected, and a detach of
 * the camera clears device info, stops preview and closes the camera. Cancel and disconnect are
 * only logged.
 */
package com.dorritix.xftool.util;

import android.hardware.usb.UsbDevice;
import android.os.Build;

import app.media.util.Logger;
import com.serenegiant.usb.USBMonitor;

class UsbConnectListener implements USBMonitor.OnDeviceConnectListener {
   final CameraController owner;

   UsbConnectListener(CameraController controller) {
      owner = controller;
   }

   @Override
   public void onAttach(UsbDevice device) {
      Logger.debug("XFToolUtil", "onAttach() device --- " + device);
      Logger.debug("XFToolUtil", "onAttach() device name:" + device.getProductName());
      if (owner.previewListener != null) {
         owner.previewListener.onDeviceAttached();
      }

      // Unlike onDettach, no product-name check is made here, so any attached device goes to
      // connectDevice.
      owner.connectDevice(device);
   }

   @Override
   public void onCancel(UsbDevice device) {
      Logger.debug("XFToolUtil", "onCancel()");
   }

   @Override
   public void onConnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock, boolean createNew) {
      Logger.debug("XFToolUtil", "onConnect()");
      // Opens the camera first, then posts MSG_UPDATE_LENS_INFO after 500 ms to read lens and device
      // info from it.
      owner.cameraHandler.open(ctrlBlock);
      owner.messageHandler.sendEmptyMessageDelayed(CameraController.MSG_UPDATE_LENS_INFO, 500L);
      owner.deviceConnected = true;
      if (owner.previewListener != null) {
         owner.previewListener.onDeviceConnected();
      }

      Logger.debug("XFToolUtil", "onConnect() end");
   }

   @Override
   public void onDettach(UsbDevice device) {
      Logger.debug("XFToolUtil", "onDettach() device:" + device);
      Logger.debug("XFToolUtil", "getProductName:" + device.getProductName());
      // On API 21 and later, only a device with the fixed product name is treated as the camera;
      // other detaches return here.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !"Lolly360".equals(device.getProductName())) {
         return;
      }

      AppConfig.getInstance().setSerialNumber("");
      AppConfig.getInstance().setFirmwareVersion("");
      if (owner.previewListener != null) {
         owner.previewListener.onDeviceDetached();
      }

      owner.deviceConnected = false;
      // While this is set, connectDevice reposts the connect after 1500 ms instead of requesting
      // permission during the close.
      owner.detaching = true;
      // Clears queued reconnects and preview retries so none run against the closing camera.
      if (owner.messageHandler.hasMessages(CameraController.MSG_CONNECT)) {
         owner.messageHandler.removeMessages(CameraController.MSG_CONNECT);
      }

      if (owner.messageHandler.hasMessages(CameraController.MSG_START_PREVIEW)) {
         owner.messageHandler.removeMessages(CameraController.MSG_START_PREVIEW);
      }

      Logger.debug("XFToolUtil", "onDettach() -- close start");
      owner.stopPreview();
      owner.cameraHandler.close();
      owner.detaching = false;
      // Brightness goes back to the default 50, matching the constructor.
      owner.brightness = 50;
      Logger.debug("XFToolUtil", "onDettach() -- close stop");
   }

   @Override
   public void onDisconnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
      Logger.debug("XFToolUtil", "onDisconnect()");
   }
}

/*
 * Adapts camera handler events to the controller's PreviewListener: first-frame, start and stop
 * events are forwarded when a listener is set, while open, close and error are only logged or
 * ignored.
 */
package com.dorritix.xftool.util;

import app.media.util.Logger;

class CameraEventForwarder implements CameraServerHandler.CameraListener {
   final CameraController owner;

   CameraEventForwarder(CameraController controller) {
      owner = controller;
   }

   @Override
   public void onFirstFrame() {
      // The first preview frame is reported to the listener as a frame update.
      Logger.debug("XFToolUtil", "onStartPreviewFrame()");
      if (owner.previewListener != null) {
         owner.previewListener.onFrameUpdated();
      }
   }

   @Override
   public void onClose() {
      Logger.debug("XFToolUtil", "onClose()");
   }

   @Override
   public void onError(Exception e) {
   }

   @Override
   public void onOpen() {
      Logger.debug("XFToolUtil", "onOpen()");
   }

   @Override
   public void onStartPreview() {
      Logger.debug("XFToolUtil", "onStartPreview");
      if (owner.previewListener != null) {
         owner.previewListener.onStartPreview();
      }
   }

   /**
    * Reads owner.previewListener on each call, so a listener set or cleared later takes effect at
    * once.
    */
   @Override
   public void onStopPreview() {
      Logger.debug("XFToolUtil", "onStopPreview");
      if (owner.previewListener != null) {
         owner.previewListener.onStopPreview();
      }
   }
}

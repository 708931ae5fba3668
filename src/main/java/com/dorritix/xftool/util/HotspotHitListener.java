/*
 * Forwards any touch-pick hit on the panorama to the controller's PreviewListener as
 * onHotspotTouched, ignoring the event details, and does nothing when no listener is set.
 */
package com.dorritix.xftool.util;

import com.drarilor.dwpanolib.vrlib.MDVRLibrary;
import com.drarilor.dwpanolib.vrlib.model.MDHitEvent;

class HotspotHitListener implements MDVRLibrary.IHotspotHitListener {
   final CameraController owner;

   HotspotHitListener(CameraController controller) {
      owner = controller;
   }

   @Override
   public void onHotspotHit(MDHitEvent event) {
      if (owner.previewListener != null) {
         owner.previewListener.onHotspotTouched();
      }
   }
}

package com.dorritix.xftool.util;

import com.serenegiant.encoder.MediaEncoder;
import com.serenegiant.encoder.MediaSurfaceEncoder;
import com.serenegiant.usbcameracommon.SurfaceWrapper;

/**
 * Joins the recording encoders to the camera thread. A prepared video encoder becomes the
 * thread's surfaceEncoder and its input surface a stitched, unfiltered target of the renderer
 * (filter and beauty are kept in data.xml and applied on view and export); recording runs until
 * it stops.
 */
class MediaEncoderCallback implements MediaEncoder.MediaEncoderListener {
    final CameraServerHandler.CameraThread owner;

    MediaEncoderCallback(CameraServerHandler.CameraThread owner) {
        this.owner = owner;
    }

    @Override
    public void onPrepared(MediaEncoder encoder) {
        if (encoder instanceof MediaSurfaceEncoder) {
            MediaSurfaceEncoder surfaceEncoder = (MediaSurfaceEncoder) encoder;
            owner.surfaceEncoder = surfaceEncoder;
            SurfaceWrapper sw = new SurfaceWrapper();
            sw.surface = surfaceEncoder.getInputSurface();
            sw.surfaceWidth = owner.previewWidth;
            sw.surfaceHeight = owner.previewHeight;
            sw.isRecordable = true;
            sw.isStitchable = true;
            sw.isFilterEnable = false;
            owner.handler.mRendererHolder.addSurface(encoder.hashCode(), sw);
            owner.recording = true;
        }
    }

    @Override
    public void onStopped(MediaEncoder encoder) {
        if (encoder instanceof MediaSurfaceEncoder) {
            owner.handler.mRendererHolder.removeSurface(encoder.hashCode());
            owner.surfaceEncoder = null;
            owner.recording = false;
        }
    }
}

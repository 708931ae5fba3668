// Stand-in for the maker's RTMP publisher library (com.drarilor.dwpanolib.live): SrsPublisher, which encodes the frames drawn on its input surface and pushes them to an RTMP URL. This plain stand-in encodes and sends nothing: it gives an input surface, records the URL it publishes to and nothing else.
package com.drarilor.dwpanolib.live;

import android.graphics.SurfaceTexture;
import android.view.Surface;

public class SrsPublisher {
    private static volatile String publishUrl;

    private SrsEncodeHandler encodeHandler;
    private b.f.a.a.c_2 rtmpHandler;
    private SrsRecordHandler recordHandler;
    private int width, height;
    private boolean hdMode;
    private Surface inputSurface;

    /** The URL being published to; null when nothing is published. */
    public static String getPublishUrl() {
        return publishUrl;
    }

    public void setEncodeHandler(SrsEncodeHandler handler) {
        encodeHandler = handler;
    }

    public void setRtmpHandler(b.f.a.a.c_2 handler) {
        rtmpHandler = handler;
    }

    public void setRecordHandler(SrsRecordHandler handler) {
        recordHandler = handler;
    }

    public void setOutputResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setVideoHDMode() {
        hdMode = true;
    }

    public boolean prepareEncoder() {
        inputSurface = new Surface(new SurfaceTexture(0));
        return true;
    }

    public Surface getInputSurface() {
        return inputSurface;
    }

    public void startPublish(String url) {
        publishUrl = url;
    }

    public void stopPublish() {
        publishUrl = null;
    }

    public void stopRecord() {
    }

    public void frameAvailable() {
    }
}

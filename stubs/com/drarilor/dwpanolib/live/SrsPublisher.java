// Stand-in for the maker's RTMP publisher library (com.drarilor.dwpanolib.live): SrsPublisher, which encodes the frames drawn on its input surface and pushes them to an RTMP URL. This plain stand-in encodes and sends nothing: it gives an input surface and nothing else.
package com.drarilor.dwpanolib.live;

import android.graphics.SurfaceTexture;
import android.view.Surface;

public class SrsPublisher {
    private Surface inputSurface;

    public void setEncodeHandler(SrsEncodeHandler handler) {
    }

    public void setRtmpHandler(b.f.a.a.c_2 handler) {
    }

    public void setRecordHandler(SrsRecordHandler handler) {
    }

    public void setOutputResolution(int width, int height) {
    }

    public void setVideoHDMode() {
    }

    public boolean prepareEncoder() {
        inputSurface = new Surface(new SurfaceTexture(0));
        return true;
    }

    public Surface getInputSurface() {
        return inputSurface;
    }

    public void startPublish(String url) {
    }

    public void stopPublish() {
    }

    public void stopRecord() {
    }

    public void frameAvailable() {
    }
}

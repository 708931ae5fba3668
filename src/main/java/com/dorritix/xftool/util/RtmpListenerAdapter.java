/*
 * Logs the video and audio bitrates reported by the RTMP handler. It sends that handler's
 * IOException, IllegalArgumentException, SocketException and IllegalStateException to
 * CameraThread.handleError, and the remaining callbacks do nothing.
 */
package com.dorritix.xftool.util;

import android.util.Log;

import java.io.IOException;
import java.net.SocketException;

class RtmpListenerAdapter implements b.f.a.a.c_2.a_2 {
    final CameraServerHandler.CameraThread owner;
    RtmpListenerAdapter(CameraServerHandler.CameraThread owner) {
        this.owner = owner;
    }

    @Override
    public void a(final double bitrate) {
        // The cast truncates, so any rate of at least 1000 passes the test and is logged in kbps
        // with six decimals: 2500.4 gives 2.500400 kbps, while 800.9 is logged as 800 bps.
        int rate = (int) bitrate;
        if (rate / 1000 > 0) {
            Log.i("UVCCameraServerHandler",
                    String.format("Video bitrate: %f kbps", bitrate / 1000));
        } else {
            Log.i("UVCCameraServerHandler",
                    String.format("Video bitrate: %d bps", rate));
        }
    }

    @Override
    public void c(double rate) {
        // Same rule as the video rate: 999.9 truncates to 999 and is logged as 999 bps.
        int rateInt = (int) rate;
        if (rateInt / 1000 > 0) {
            Log.i("UVCCameraServerHandler",
                    String.format("Audio bitrate: %f kbps", rate / 1000));
        } else {
            Log.i("UVCCameraServerHandler",
                    String.format("Audio bitrate: %d bps", rateInt));
        }
    }

    @Override
    public void b(double rate) {

    }

    @Override
    public void a() {

    }

    @Override
    public void b() {

    }

    @Override
    public void c() {

    }

    @Override
    public void d() {
    }

    @Override
    public void a(String msg) {

    }

    @Override
    public void a(final IOException e) {
        owner.handleError(e);
    }

    @Override
    public void a(final IllegalArgumentException e) {
        owner.handleError(e);
    }

    @Override
    public void a(final SocketException e) {
        owner.handleError(e);
    }

    @Override
    public void a(IllegalStateException e) {
        owner.handleError(e);

    }

    @Override
    public void b(String msg) {
    }
}

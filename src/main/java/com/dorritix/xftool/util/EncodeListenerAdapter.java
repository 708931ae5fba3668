/*
 * Sends the stream publisher's encoder IllegalArgumentException to CameraThread.handleError, which
 * stops publishing. The prepared and network-state callbacks are ignored.
 */
package com.dorritix.xftool.util;

import com.drarilor.dwpanolib.live.SrsEncodeHandler;

class EncodeListenerAdapter implements SrsEncodeHandler.SrsEncodeListener {

    final CameraServerHandler.CameraThread owner;

    EncodeListenerAdapter(CameraServerHandler.CameraThread owner) {
        this.owner = owner;
    }


    @Override
    public void onPrepared() {
    }

    @Override
    public void onNetworkWeak() {
    }

    @Override
    public void onNetworkResume() {
    }

    @Override
    public void onEncodeIllegalArgumentException(IllegalArgumentException e) {
        owner.handleError(e);
    }
}

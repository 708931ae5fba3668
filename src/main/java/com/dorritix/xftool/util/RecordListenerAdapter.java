/*
 * Maps the stream publisher's local-recording callbacks onto the camera thread.
 * IllegalArgumentException and IOException go to handleError, which stops publishing and recording
 * and clears publishing. Pause, resume, start, finish and frame-available events are ignored.
 */
package com.dorritix.xftool.util;

import com.drarilor.dwpanolib.live.SrsRecordHandler;

import java.io.IOException;

class RecordListenerAdapter implements SrsRecordHandler.SrsRecordListener {
    final CameraServerHandler.CameraThread owner;
    RecordListenerAdapter(CameraServerHandler.CameraThread owner) {
        this.owner = owner;
    }
    @Override
    public void onRecordPause() {
    }

    @Override
    public void onRecordResume() {
    }

    @Override
    public void onRecordStarted(String msg) {
    }

    @Override
    public void onRecordFinished(String msg) {

    }

    @Override
    public void onRecordIllegalArgumentException(IllegalArgumentException e) {
        owner.handleError(e);
    }

    @Override
    public void onRecordIOException(IOException e) {
        owner.handleError(e);
    }

    @Override
    public void onRecordFrameAvailable() {
    }

}

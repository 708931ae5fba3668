// Stand-in for the maker's RTMP publisher library (com.drarilor.dwpanolib.live): SrsRecordHandler, which carries local-record events to its listener.
package com.drarilor.dwpanolib.live;

import java.io.IOException;

public class SrsRecordHandler {
    public interface SrsRecordListener {
        void onRecordPause();

        void onRecordResume();

        void onRecordStarted(String msg);

        void onRecordFinished(String msg);

        void onRecordIllegalArgumentException(IllegalArgumentException e);

        void onRecordIOException(IOException e);

        void onRecordFrameAvailable();
    }

    final SrsRecordListener listener;

    public SrsRecordHandler(SrsRecordListener listener) {
        this.listener = listener;
    }
}

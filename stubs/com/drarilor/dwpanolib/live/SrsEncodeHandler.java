// Stand-in for the maker's RTMP publisher library (com.drarilor.dwpanolib.live): SrsEncodeHandler, which carries encoder events to its listener.
package com.drarilor.dwpanolib.live;

public class SrsEncodeHandler {
    public interface SrsEncodeListener {
        void onPrepared();

        void onNetworkWeak();

        void onNetworkResume();

        void onEncodeIllegalArgumentException(IllegalArgumentException e);
    }

    final SrsEncodeListener listener;

    public SrsEncodeHandler(SrsEncodeListener listener) {
        this.listener = listener;
    }
}

// Stand-in for com.serenegiant.encoder.MediaSurfaceEncoder (libuvccamera): an H.264 MediaCodec encoder fed through its input Surface.
package com.serenegiant.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;

public class MediaSurfaceEncoder extends MediaEncoder {
    private final int width, height;
    private Surface inputSurface;

    /** The flag is kept for the callers' signature. */
    public MediaSurfaceEncoder(MediaMuxerWrapper muxer, int width, int height, boolean flag, MediaEncoderListener listener) {
        super(muxer, listener);
        this.width = width;
        this.height = height;
    }

    @Override
    void prepare() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, (int) (width * height * 30 * 0.25f));
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        inputSurface = codec.createInputSurface();
        codec.start();
        listener.onPrepared(this);
    }

    public Surface getInputSurface() {
        return inputSurface;
    }

    @Override
    void signalEndOfInput() {
        codec.signalEndOfInputStream();
    }
}

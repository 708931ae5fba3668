// Stand-in for com.serenegiant.encoder.MediaEncoder (libuvccamera): an android.media.MediaCodec encoder that drains into the muxer on its own thread.
package com.serenegiant.encoder;

import android.media.MediaCodec;

import java.io.IOException;
import java.nio.ByteBuffer;

public abstract class MediaEncoder implements Runnable {
    public interface MediaEncoderListener {
        void onPrepared(MediaEncoder encoder);

        void onStopped(MediaEncoder encoder);
    }

    private static final int END_WAIT_TRIES = 100;

    protected final MediaMuxerWrapper muxer;
    protected final MediaEncoderListener listener;
    protected MediaCodec codec;
    protected final Object sync = new Object();
    protected volatile boolean capturing;
    protected volatile boolean endRequested;
    private int requests;
    private int track = -1;
    private long lastPtsUs;

    MediaEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener) {
        this.muxer = muxer;
        this.listener = listener;
        muxer.addEncoder(this);
    }

    /** Creates and starts the codec, then reports onPrepared. */
    abstract void prepare() throws IOException;

    /** Tells the codec that no more input comes. */
    abstract void signalEndOfInput();

    void startRecording() {
        capturing = true;
        new Thread(this, getClass().getSimpleName()).start();
    }

    void stopRecording() {
        synchronized (sync) {
            if (!capturing || endRequested) return;
            endRequested = true;
            sync.notifyAll();
        }
    }

    /** Asks the drain thread to collect output; false once recording has ended. */
    public boolean frameAvailableSoon() {
        synchronized (sync) {
            if (!capturing || endRequested) return false;
            requests++;
            sync.notifyAll();
            return true;
        }
    }

    @Override
    public void run() {
        while (true) {
            synchronized (sync) {
                if (requests == 0 && !endRequested) {
                    try {
                        sync.wait(100);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                if (endRequested) break;
                requests = 0;
            }
            drain(false);
        }
        signalEndOfInput();
        drain(true);
        capturing = false;
        listener.onStopped(this);
        codec.stop();
        codec.release();
        muxer.stop();
    }

    long nextPtsUs() {
        long pts = System.nanoTime() / 1000L;
        if (pts <= lastPtsUs) pts = lastPtsUs + 1;
        lastPtsUs = pts;
        return pts;
    }

    /** Moves encoded output into the muxer; at the end, until end of stream (or a bounded wait). */
    private void drain(boolean toEnd) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int idle = 0;
        while (true) {
            int index = codec.dequeueOutputBuffer(info, 10000);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!toEnd || ++idle >= END_WAIT_TRIES) return;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                track = muxer.addTrack(codec.getOutputFormat());
                muxer.start();
            } else if (index >= 0) {
                ByteBuffer data = codec.getOutputBuffer(index);
                boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                if (!config && info.size > 0 && track >= 0 && data != null) {
                    data.position(info.offset);
                    data.limit(info.offset + info.size);
                    muxer.writeSampleData(track, data, info);
                }
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return;
            }
        }
    }
}

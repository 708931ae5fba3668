// Stand-in for com.serenegiant.encoder.MediaMuxerWrapper (libuvccamera): an MP4 file fed by its encoders through android.media.MediaMuxer.
package com.serenegiant.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The file is created at once. The muxer starts when every encoder has added its track and stops
 * when the last one has finished.
 */
public class MediaMuxerWrapper {
    private final MediaMuxer muxer;
    private final List<MediaEncoder> encoders = new ArrayList<MediaEncoder>();
    private int startedCount, stoppedCount;
    private boolean started;

    /** The flag is kept for the callers' signature; the output is always MPEG-4. */
    public MediaMuxerWrapper(String path, boolean flag) throws IOException {
        muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    synchronized void addEncoder(MediaEncoder encoder) {
        encoders.add(encoder);
    }

    public void prepare() throws IOException {
        for (MediaEncoder e : encoders) e.prepare();
    }

    public void startRecording() {
        for (MediaEncoder e : encoders) e.startRecording();
    }

    public void stopRecording() {
        for (MediaEncoder e : encoders) e.stopRecording();
    }

    synchronized int addTrack(MediaFormat format) {
        return muxer.addTrack(format);
    }

    /** Called by each encoder once its track is added; true when the muxer is running. */
    synchronized boolean start() {
        startedCount++;
        if (!started && startedCount == encoders.size()) {
            muxer.start();
            started = true;
        }
        return started;
    }

    synchronized boolean isStarted() {
        return started;
    }

    synchronized void writeSampleData(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        if (started) muxer.writeSampleData(track, data, info);
    }

    /** Called by each encoder when it has finished; the last one closes the file. */
    synchronized void stop() {
        if (++stoppedCount < encoders.size()) return;
        if (started) muxer.stop();
        started = false;
        muxer.release();
    }
}

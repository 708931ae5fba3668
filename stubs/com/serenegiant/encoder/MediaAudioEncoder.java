// Stand-in for com.serenegiant.encoder.MediaAudioEncoder (libuvccamera): microphone (AudioRecord) to AAC through MediaCodec.
package com.serenegiant.encoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaAudioEncoder extends MediaEncoder {
    private static final int SAMPLE_RATE = 44100;

    public MediaAudioEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener) {
        super(muxer, listener);
    }

    @Override
    void prepare() throws IOException {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        listener.onPrepared(this);
    }

    @Override
    void startRecording() {
        super.startRecording();
        new Thread(new Runnable() {
            @Override
            public void run() {
                capture();
            }
        }, "AudioCapture").start();
    }

    /** The capture thread queues the end of stream itself when it stops. */
    @Override
    void signalEndOfInput() {
    }

    private void capture() {
        int min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 4096) * 2);
        try {
            record.startRecording();
            byte[] pcm = new byte[1024];
            long start = System.nanoTime(), bytes = 0;
            while (capturing && !endRequested) {
                int n = record.read(pcm, 0, pcm.length);
                if (n > 0) {
                    queue(pcm, n, 0);
                    frameAvailableSoon();
                    // keep to the microphone's pace (16-bit mono) when reads return at once
                    bytes += n;
                    long aheadMs = bytes * 1000L / (SAMPLE_RATE * 2) - (System.nanoTime() - start) / 1000000L;
                    if (aheadMs > 0) Thread.sleep(aheadMs);
                }
            }
            queue(pcm, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        } catch (InterruptedException | IllegalStateException e) {
            // recording ended while waiting, or the codec is already released
        } finally {
            record.stop();
            record.release();
        }
    }

    private void queue(byte[] pcm, int length, int flags) {
        int index = codec.dequeueInputBuffer(10000);
        if (index < 0) return;
        ByteBuffer in = codec.getInputBuffer(index);
        in.clear();
        int n = Math.min(length, in.remaining());
        in.put(pcm, 0, n);
        codec.queueInputBuffer(index, 0, n, nextPtsUs(), flags);
    }
}

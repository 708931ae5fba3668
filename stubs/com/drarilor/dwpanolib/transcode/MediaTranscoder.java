// Stand-in for com.drarilor.dwpanolib.transcode.MediaTranscoder (the panorama transcoder): copies the video to the output on a thread.
package com.drarilor.dwpanolib.transcode;

import com.drarilor.dwpanolib.transcode.format.MediaFormatStrategy;
import com.drarilor.dwpanolib.vrlib.filters.helper.MagicFilterType;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The filter and format are not applied: the input is copied as it is, with progress reports,
 * then onTranscodeCompleted; an IOException gives onTranscodeFailed.
 */
public class MediaTranscoder {
    private static final MediaTranscoder INSTANCE = new MediaTranscoder();

    public interface Listener {
        void onTranscodeProgress(double progress);

        void onTranscodeCompleted();

        void onTranscodeCanceled();

        void onTranscodeFailed(Exception exception);
    }

    public static MediaTranscoder getInstance() {
        return INSTANCE;
    }

    public void transcodeVideo(final FileDescriptor in, final String outPath, MagicFilterType filterType,
                               Object extra, MediaFormatStrategy strategy, final Listener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FileInputStream input = new FileInputStream(in);
                    FileOutputStream output = new FileOutputStream(outPath);
                    try {
                        long total = input.getChannel().size(), done = 0;
                        byte[] buf = new byte[64 * 1024];
                        int n;
                        while ((n = input.read(buf)) > 0) {
                            output.write(buf, 0, n);
                            done += n;
                            if (total > 0 && done < total) listener.onTranscodeProgress((double) done / total);
                        }
                    } finally {
                        output.close();
                    }
                } catch (IOException e) {
                    listener.onTranscodeFailed(e);
                    return;
                }
                listener.onTranscodeProgress(1.0);
                listener.onTranscodeCompleted();
            }
        }, "MediaTranscoder").start();
    }
}

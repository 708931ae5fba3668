// Stand-in for com.drarilor.dwpanolib.transcode.format.MediaFormatStrategy (the panorama transcoder): the output format asked for.
package com.drarilor.dwpanolib.transcode.format;

public class MediaFormatStrategy {
    final int videoBitrate, audioBitrate, audioChannels;

    MediaFormatStrategy(int videoBitrate, int audioBitrate, int audioChannels) {
        this.videoBitrate = videoBitrate;
        this.audioBitrate = audioBitrate;
        this.audioChannels = audioChannels;
    }

    @Override
    public String toString() {
        return "video " + videoBitrate + " bit/s, audio " + audioBitrate + " bit/s x" + audioChannels;
    }
}

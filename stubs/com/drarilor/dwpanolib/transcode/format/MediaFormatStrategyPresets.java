// Stand-in for com.drarilor.dwpanolib.transcode.format.MediaFormatStrategyPresets (the panorama transcoder): output format presets.
package com.drarilor.dwpanolib.transcode.format;

public class MediaFormatStrategyPresets {
    /** The camera's 1920x960 panorama at the given bitrates. */
    public static MediaFormatStrategy createLolly960PStrategy(int videoBitrate, int audioBitrate, int audioChannels) {
        return new MediaFormatStrategy(videoBitrate, audioBitrate, audioChannels);
    }
}

// Stands in for ijkplayer's tv.danmaku.ijk.media.player.IjkMediaPlayer (ffmpeg in native code): here it plays through android.media.MediaPlayer.
package tv.danmaku.ijk.media.player;

public class IjkMediaPlayer extends AndroidMediaPlayer {

    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;
    /** 'RV32' as a little-endian fourcc. */
    public static final int SDL_FCC_RV32 = 0x32335652;

    /** ffmpeg/decoder options have no counterpart in the platform player, so they are not applied. */
    public void setOption(int category, String name, long value) {
    }
}

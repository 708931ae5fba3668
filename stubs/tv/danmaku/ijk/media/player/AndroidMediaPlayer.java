// Stands in for ijkplayer's tv.danmaku.ijk.media.player.AndroidMediaPlayer: IMediaPlayer played by android.media.MediaPlayer.
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;
import android.view.Surface;

import java.io.IOException;

/**
 * Unlike ijkplayer, where AndroidMediaPlayer extends AbstractMediaPlayer and one internal listener
 * forwards every platform event, this stub implements the interface directly. Each setter below
 * wraps its listener around the platform player, and passing null clears that platform callback.
 */
public class AndroidMediaPlayer implements IMediaPlayer {

    protected final MediaPlayer player = new MediaPlayer();

    @Override public void setDataSource(String path) throws IOException { player.setDataSource(path); }

    @Override public void prepareAsync() { player.prepareAsync(); }

    @Override public void start() { player.start(); }

    @Override public void pause() { player.pause(); }

    @Override public void stop() { player.stop(); }

    @Override public void release() { player.release(); }

    @Override public void reset() { player.reset(); }

    @Override public boolean isPlaying() { return player.isPlaying(); }

    @Override public void setLooping(boolean looping) { player.setLooping(looping); }

    @Override public void setSurface(Surface surface) { player.setSurface(surface); }

    @Override public void seekTo(long msec) { player.seekTo((int) msec); }

    @Override public long getDuration() { return player.getDuration(); }

    @Override public long getCurrentPosition() { return player.getCurrentPosition(); }

    public void setAudioStreamType(int streamType) { player.setAudioStreamType(streamType); }

    @Override public void setOnPreparedListener(final OnPreparedListener l) {
        player.setOnPreparedListener(l == null ? null : new MediaPlayer.OnPreparedListener() {
            @Override public void onPrepared(MediaPlayer mp) { l.onPrepared(AndroidMediaPlayer.this); }
        });
    }

    @Override public void setOnInfoListener(final OnInfoListener l) {
        player.setOnInfoListener(l == null ? null : new MediaPlayer.OnInfoListener() {
            @Override public boolean onInfo(MediaPlayer mp, int what, int extra) { return l.onInfo(AndroidMediaPlayer.this, what, extra); }
        });
    }

    @Override public void setOnErrorListener(final OnErrorListener l) {
        player.setOnErrorListener(l == null ? null : new MediaPlayer.OnErrorListener() {
            @Override public boolean onError(MediaPlayer mp, int what, int extra) { return l.onError(AndroidMediaPlayer.this, what, extra); }
        });
    }

    @Override public void setOnCompletionListener(final OnCompletionListener l) {
        player.setOnCompletionListener(l == null ? null : new MediaPlayer.OnCompletionListener() {
            @Override public void onCompletion(MediaPlayer mp) { l.onCompletion(AndroidMediaPlayer.this); }
        });
    }

    @Override public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener l) {
        player.setOnVideoSizeChangedListener(l == null ? null : new MediaPlayer.OnVideoSizeChangedListener() {
            // The platform player reports no sample aspect ratio, so square pixels (1:1) are passed on.
            @Override public void onVideoSizeChanged(MediaPlayer mp, int width, int height) { l.onVideoSizeChanged(AndroidMediaPlayer.this, width, height, 1, 1); }
        });
    }
}

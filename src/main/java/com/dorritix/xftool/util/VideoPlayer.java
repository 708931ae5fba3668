/*
 * Wraps an IjkMediaPlayer with its own state number so that prepare, start, pause and stop run
 * only from states where they fit. createPlayer must run before setDataSource, which uses
 * mediaPlayer without a null check. prepare starts async preparation; onPrepared then sets state
 * 2, starts playback unless pause() came last, and notifies the listeners. pause and resume record
 * targetState, so a pause made during preparation holds playback.
 */
package com.dorritix.xftool.util;

import android.media.AudioManager;

import java.io.IOException;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoPlayer implements IMediaPlayer.OnPreparedListener {
  protected IMediaPlayer mediaPlayer;
  private IMediaPlayer.OnPreparedListener preparedListener;

  private IMediaPlayer.OnPreparedListener savedPreparedListener;

  // 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 5 stopped
  private int state = 0;
  /**
   * Starts at 1, which is not 4, so onPrepared starts playback unless pause() ran first.
   */
  private int targetState = 1;

  public IMediaPlayer getMediaPlayer() {
    return mediaPlayer;
  }

  public void setDataSource(String uri) {
    try {
      mediaPlayer.setDataSource(uri);
    } catch (IOException e) {
      // The IOException is only printed, and state stays 0, so prepare still calls prepareAsync.
      e.printStackTrace();
    }
  }

  public void setOnPreparedListener(IMediaPlayer.OnPreparedListener preparedListener) {
    this.preparedListener = preparedListener;
  }

  public VideoPlayer() {
  }

  public void createPlayer() {
    // Resetting state to 0 lets prepare accept the new player; targetState is kept, so an earlier
    // pause still holds.
    state = 0;
    mediaPlayer = new IjkMediaPlayer();
    mediaPlayer.setOnPreparedListener(this);
    mediaPlayer.setOnInfoListener(new MediaInfoListener(this));
    configurePlayer();
  }

  private void configurePlayer() {
    if (mediaPlayer instanceof IjkMediaPlayer) {
      IjkMediaPlayer ijkMediaPlayer = (IjkMediaPlayer) mediaPlayer;
      // 是否开启硬解码
      boolean enableMediaCodec = false;
      ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", enableMediaCodec?1:0);
      ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 1);
      ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 0);
      ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
      ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
      ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-fps", 60);
      // 跳过环路过滤，可节约解码资源，加快解码速度，但会导致画面有一定失真
      ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);
      ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "http-detect-range-support", 0);
      ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "timeout", 10000000);
      // 开启重连模式
      ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "reconnect", 1);

      ijkMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

    } else if (mediaPlayer instanceof AndroidMediaPlayer) {
      // No extra configuration for the system player.
    }
  }

  public void release() {
    // Stopping first moves a playing or paused player to state 5. Afterwards mediaPlayer is null
    // and every state method returns early until createPlayer runs again.
    stop();
    if (mediaPlayer != null) {
      mediaPlayer.setSurface(null);
      mediaPlayer.release();
    }
    mediaPlayer = null;
  }

  public void pause() {
    targetState = 4;
    pauseIfPlaying();
  }

  public void reset() {
    if (mediaPlayer != null) { mediaPlayer.reset(); }
    state = 0;
  }

  public void resume() {
    targetState = 3;
    startIfReady();
  }

  public void prepare() {
    if (mediaPlayer == null) {
      return;
    }
    // Runs only from idle or stopped; a second call while preparing is a no-op because state is
    // already 1.
    if (state == 0 || state == 5) {
      mediaPlayer.prepareAsync();
      state = 1;
    }
  }

  public void stop() {
    if (mediaPlayer == null) {
      return;
    }
    // Only playing or paused players are stopped, and state 5 lets prepare run again.
    if (state == 3 || state == 4) {
      mediaPlayer.stop();
      state = 5;
    }
  }

  /**
   * Starts only from prepared or paused. Because onPrepared calls this, playback begins by itself
   * once preparation completes, unless pause() came last.
   */
  private void startIfReady() {
    if (mediaPlayer == null) {
      return;
    }
    if (state == 2 || state == 4) {
      mediaPlayer.start();
      state = 3;
    }
  }

  private void pauseIfPlaying() {
    if (mediaPlayer == null) {
      return;
    }
    // Both the library's isPlaying and state 3 must agree. If not, nothing changes here, but the
    // targetState 4 set by pause() still blocks the automatic start in onPrepared.
    if (!mediaPlayer.isPlaying() || state != 3) {
      return;
    }
    mediaPlayer.pause();
    state = 4;
  }

  /**
   * state must be 2 before startIfReady, otherwise the start check fails. Playback has already
   * started by the time the listener runs, unless pause() came last; then resume() starts it.
   */
  @Override public void onPrepared(IMediaPlayer iMediaPlayer) {
    state = 2;
    if (targetState != 4) {
      startIfReady();
    }
    if (preparedListener != null) {
      preparedListener.onPrepared(iMediaPlayer);
    }
    if (savedPreparedListener != null) {
      savedPreparedListener.onPrepared(iMediaPlayer);
    }
  }
}

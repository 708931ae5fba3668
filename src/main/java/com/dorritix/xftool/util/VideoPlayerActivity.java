/*
 * Video version of the panorama player activity. It builds the VR library with a video surface
 * callback, creates a VideoPlayer, hooks up its listeners and prepares the Intent's URI if one is
 * present. onPause and onResume pause and resume playback, and onDestroy cancels the progress
 * timer before releasing the player. The seek bar sets seeking while dragged and seeks to its
 * progress when released.
 */
package com.dorritix.xftool.util;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.drarilor.dwpanolib.vrlib.MDVRLibrary;
import com.mimevex.m.pano.R;

import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayerActivity extends MD360PlayerActivity {
  VideoPlayer player = new VideoPlayer();
  TimerTask progressTask;
  Timer timer = new Timer();
  boolean seeking = false;

  SeekBar seekBar;
  ImageView playPauseButton;

  Handler progressHandler = new PlayerHandler(this);

  @Override protected MDVRLibrary createVRLibrary() {
    return MDVRLibrary.with(this)
            .displayMode(101)
            .lensInfo("WERWMjAxNjEyMzEwMjkzODIzXzI4MTZfMTQwOF80NzBfNzA3XzcwNF8wXzBfMF80NzBfMjEwOF83MDdfMF8wXzA")
            .interactiveMode(2)
            .projectionMode(201)
            .asVideo(new VideoSurfaceCallback(this))
            .pinchEnabled(true)
            .floatPlaneEnabled(true)
            .stitchEnabled(false)
            .build(R.id.gl_view);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    seekBar = (SeekBar) findViewById(R.id.seekbar);
    playPauseButton = (ImageView) findViewById(R.id.play_pause);
    seekBar.setVisibility(View.VISIBLE);
    playPauseButton.setVisibility(View.VISIBLE);

    // Must come before the listener setup below, since getMediaPlayer returns null until the
    // player is created.
    player.createPlayer();
    // Set before prepare so the listener is in place when onPrepared fires.
    player.setOnPreparedListener(new PlayerPreparedListener(this));

    player.getMediaPlayer().setOnErrorListener(new PlayerErrorListener(this));

    player.getMediaPlayer().setOnVideoSizeChangedListener(new VideoSizeListener(this));

    Uri uri = getIntentUri();
    // With no URI the player stays idle at state 0, so resume has nothing to start.
    if (uri != null) {
      player.setDataSource(uri.toString());
      player.prepare();
    }
    seekBar.setOnSeekBarChangeListener(new SeekBarListener());
    playPauseButton.setOnClickListener(new PlayPauseClickListener(this));
  }

  @Override protected void onDestroy() {
    // The task and timer are cancelled before release so that no scheduled progress work runs once
    // mediaPlayer is null.
    super.onDestroy();
    if (progressTask != null) {
      progressTask.cancel();
    }
    progressTask = null;
    timer.cancel();
    timer = null;

    player.release();
  }

  @Override protected void onPause() {
    super.onPause();
    player.pause();
  }

  @Override protected void onResume() {
    super.onResume();
    player.resume();
  }

  class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      Log.v("", "DemoSeekBar onProgressChanged progress = " + progress);
    }

    @Override public void onStartTrackingTouch(SeekBar seekBar) {
      seeking = true;
      Log.e("", "DemoSeekBar onStartTrackingTouch");
    }

    @Override public void onStopTrackingTouch(SeekBar seekBar) {
      Log.v("", "DemoSeekBar onStopTrackingTouch");

      // The seek bar's progress value is passed to seekTo unchanged as the target position.
      player.getMediaPlayer().seekTo(seekBar.getProgress());
      seeking = false;
    }
  }
}

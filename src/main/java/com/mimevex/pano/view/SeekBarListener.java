/*
 * Sends the brightness slider's value to the camera only when the user releases the thumb. Moves
 * during a drag and programmatic changes send nothing, so one drag produces one setBrightness
 * call.
 */
package com.mimevex.pano.view;

import android.widget.SeekBar;

import com.dorritix.xftool.util.CameraController;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final MainActivity activity;

    SeekBarListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        CameraController.getInstance().setBrightness(progress);
    }
}

package com.serenegiant.glutils;

import android.view.Surface;

/**
 * 将一帧画面输出到哪里
 */
public interface RenderAndStreamingHolderCallback {

    void onCreate(Surface surface);

    void onFrameAvailable(boolean camera, boolean renderer, boolean sensor);

    void onDestroy();

    void onGetRgbaFrame(int[] reusableRgbaBuf, int width, int height);

}

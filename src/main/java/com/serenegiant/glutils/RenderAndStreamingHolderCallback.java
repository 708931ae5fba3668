/*
 * Callbacks for an output Surface's creation and destruction, per-frame render and record status,
 * and RGBA frame delivery.
 */
package com.serenegiant.glutils;

import android.view.Surface;

/**
 * 将一帧画面输出到哪里
 */
public interface RenderAndStreamingHolderCallback {

    void onCreate(Surface surface);

    void onFrameAvailable(boolean rendered, boolean recorded, boolean hasEncoder);

    void onDestroy();

    void onGetRgbaFrame(int[] reusableRgbaBuf, int width, int height);

}

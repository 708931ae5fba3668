/*
 * On a hardware decode failure, asks the open camera to switch to software decoding. When the
 * switch returns a positive value it sets decodeMode to 1, so the next preview start initialises
 * the decoder in that mode.
 */
package com.dorritix.xftool.util;

import android.util.Log;

import com.serenegiant.decoder.RtspDecoder;

class HwDecodeListener implements RtspDecoder.OnHWDecodeFailedListener {
    //硬解码失败的监听，如果失败，需要通知uvccamera编码改成软解码
    final CameraServerHandler.CameraThread owner;
    HwDecodeListener(CameraServerHandler.CameraThread owner) {
        this.owner = owner;
    }
    @Override
    public void onHWDecodeFailed() {
        if (owner.camera != null) {
            Log.d("CameraThread", "hardware decoded failed, switch to softerware decoding");
            int ret = owner.camera.switchSWDecode();
            if (ret > 0) {
                owner.decodeMode = 1;
            }
        }
    }
}

package com.dorritix.xftool.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.Surface;

import app.media.util.Logger;
import com.serenegiant.glutils.RenderAndStreamingHolderCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;

/**
 * Per-frame render callback. It signals the encoder while recording, the publisher while
 * publishing, and saves one JPEG when snapshotPath holds a path.
 */
class FrameCallback implements RenderAndStreamingHolderCallback {
  final CameraServerHandler owner;

  FrameCallback(CameraServerHandler owner) {
    this.owner = owner;
  }

  @Override
  public void onFrameAvailable(final boolean rendered, final boolean canStartEncoder, final boolean hasEncoderSurface) {

    // The thread may be null, so the encoder, publisher and first-frame blocks check it first.
    final CameraServerHandler.CameraThread thread = owner.owner.get();
    if (((thread != null)
            && (thread.surfaceEncoder != null)
            && rendered) && canStartEncoder) {
      try {
        // Encoder errors are swallowed so that rendering continues.
        if (thread.recording) {
          thread.surfaceEncoder.frameAvailableSoon();
        }
      } catch (Exception e) {
      }
    }
    // 是否publish,publish出一点点frame
    if ((thread != null) && (thread.publisher != null)
            && (thread.publishing) && rendered) {
      try {
        thread.publisher.frameAvailable();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // Once firstFrameSeen is true, later frames never notify again unless it is set back to false.
    if ((thread != null) && !thread.firstFrameSeen) { //onFrameAvailable第1次回调（第2次后跳过）
      Logger.log("UVCCameraServerHandler", "onFrameAvailable() ---- callOnStartPreviewFrame");
      thread.firstFrameSeen = true;
      thread.notifyFirstFrame();
    }
  }

  @Override
  public void onCreate(Surface surface) {}

  @Override
  public void onDestroy() {}

  @Override
  public void onGetRgbaFrame(int[] data, int width, int height) { //data 为像素数据
    // snapshotPath works as a one-shot request: it is cleared before writing, so each path set saves
    // exactly one frame.
    String filePath = owner.snapshotPath;
    if(filePath != null && !filePath.equals("")) {
      owner.snapshotPath = null;
      // data must hold at least width*height pixels; for example, 1920x1080 needs 2,073,600 ints.
      Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      IntBuffer buffer = IntBuffer.wrap(data);
      bitmap.copyPixelsFromBuffer(buffer);

      // 先旋转再翻转
      Matrix matrix = new Matrix();
      // A 180° rotation maps (x, y) to (-x, -y), and the mirror in x then gives (x, -y), so the
      // net effect is a vertical flip.
      matrix.postRotate(180);
      matrix.postScale(-1F, 1F); //左右翻转，水平翻转(-1F,1F); 垂直翻转(1F,-1F)
      Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
      FileOutputStream fos = null;
      try {
        fos = new FileOutputStream(new File(filePath));
        // 100 is the highest JPEG quality.
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        fos.flush();
        fos.close();
        bitmap.recycle();
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }
}

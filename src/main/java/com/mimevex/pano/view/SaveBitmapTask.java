package com.mimevex.pano.view;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import app.media.util.Logger;

/**
 * Writes the bitmap, flipped, as a JPEG at quality 100, then posts MSG_PICTURE_SAVED after one second. A file
 * that can't be opened ends the share as a failure, as a failed transcode does.
 */
class SaveBitmapTask implements Runnable {
    final XFSharePhotoActivity activity;
    final String path;
    final Bitmap bitmap;

    SaveBitmapTask(XFSharePhotoActivity activity, String path, Bitmap bitmap) {
        this.activity = activity;
        this.path = path;
        this.bitmap = bitmap;
    }

    public void run() {
        Logger.log("XFSharePhotoActivity", "saveBitmap() start ----------- " + this.path);
        // If the create fails it is ignored. FileOutputStream below still creates the file.
        File file = new File(this.path);

        try {
            file.createNewFile();
        } catch (IOException e) {
            ;
        }

        FileOutputStream stream;
        try {
            stream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            this.bitmap.recycle();
            activity.uploadListener.onFailure();
            return;
        }

        int width = this.bitmap.getWidth();
        int height = this.bitmap.getHeight();
        // Mirror horizontally and rotate by 180 degrees, i.e. flip vertically
        Matrix matrix = new Matrix();
        matrix.postScale(-1.0F, 1.0F);
        matrix.postRotate(180.0F);
        // Width and height are unchanged by the flip. Filtering is on.
        Bitmap flipped = Bitmap.createBitmap(this.bitmap, 0, 0, width, height, matrix, true);
        flipped.compress(Bitmap.CompressFormat.JPEG, 100, stream);

        try {
            stream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The passed-in bitmap is recycled here and when the file can't be opened. The caller must
        // not use it after posting this task.
        this.bitmap.recycle();
        flipped.recycle();
        this.activity.handler.sendEmptyMessageDelayed(XFSharePhotoActivity.MSG_PICTURE_SAVED, 1000L);
        Logger.log("XFSharePhotoActivity", "saveBitmap() end ----------- " + this.path);
    }
}

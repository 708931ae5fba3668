// Stand-in for com.drarilor.dwpanolib.transcode.offscreen.GLOffFilterEnv (offscreen GL filter): returns its input at the asked size.
package com.drarilor.dwpanolib.transcode.offscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.drarilor.dwpanolib.vrlib.filters.gpuimage.GPUImageFilter;

public class GLOffFilterEnv {
    private final int width, height;
    private Bitmap input;

    public GLOffFilterEnv(Context context, int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setThreadOwner(String owner) {
    }

    public void setInput(Bitmap input) {
        this.input = input;
    }

    public void setFilter(GPUImageFilter filter) {
    }

    /** A new bitmap: the input scaled to width x height (the filter pass is not drawn); null without input. */
    public Bitmap getBitmap() {
        if (input == null || input.isRecycled()) return null;
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(input, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }
}

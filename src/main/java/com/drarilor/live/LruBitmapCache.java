/*
 * Acts as Volley's image cache keyed by URL. LruCache evicts the least recently used bitmap once
 * the summed byte sizes pass the limit.
 */
package com.drarilor.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/** Volley image cache holding about three screens of ARGB bitmaps, sized in bytes. */
public class LruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public LruBitmapCache(Context ctx) {
        super(cacheSize(ctx));
    }

    private static int cacheSize(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        // For example, a 1080x1920 screen gives 1080*1920*4*3 = 24,883,200 bytes.
        return dm.widthPixels * dm.heightPixels * 4 * 3;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Row bytes times height gives each bitmap's size in bytes, the same unit as the limit.
        return value.getRowBytes() * value.getHeight();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}

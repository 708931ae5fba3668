/*
 * Holds one planar YUV frame as separate Y, U and V byte arrays plus the luma size. getPlanes,
 * getWidths and getHeights all list the planes in the same Y, U, V order, so callers can upload
 * each plane with its own size. The chroma planes are half size in each dimension, rounded down.
 */
package com.drarilor.dwpanolib.vrlib.texture.frame;

import java.util.ArrayList;
import java.util.List;

/**
 * VideoFrame YUV数据封装类
 */
public class YUVFrame
{
    public static final int I420 = 0;
    public static final int YV12 = 1;
    public static final int NV21 = 2;
    private byte[] mYdata;
    private byte[] mUdata;
    private byte[] mVdata;

    int mPixformat = I420;
    int mWidth;
    int mHeight;

    public YUVFrame(byte[] data, int width, int height) {
        mWidth = width;
        mHeight = height;
        mYdata = new byte[width * height];
        mUdata = new byte[(width/2) * (height/2)];
        mVdata = new byte[(width/2) * (height/2)];

        // The packed buffer must hold Y, then U, then V back to back, so a 4x2 frame needs 8+2+2 =
        // 12 bytes; a shorter array makes arraycopy throw.
        System.arraycopy(data, 0, mYdata, 0, mYdata.length);
        System.arraycopy(data, mYdata.length, mUdata, 0, mUdata.length);
        System.arraycopy(data, mYdata.length + mUdata.length, mVdata, 0, mVdata.length);
    }

    public YUVFrame(byte[] ydata, byte[] udata, byte[] vdata, int width, int height)
    {
        mWidth = width;
        mHeight = height;
        // The arrays are kept by reference, not copied.
        mYdata = ydata;
        mUdata = udata;
        mVdata = vdata;
    }

    public int getFrameFormat(){
        return mPixformat;
    }

    public int getFrameHeight(){
      return mHeight;
    }

    public int getFrameWidth(){
      return mWidth;
    }

    public int[] getHeights(){
        return new int[]{mHeight,mHeight/2,mHeight/2};
    }

    public List<byte[]> getPlanes(){
        List<byte[]> planes = new ArrayList<>();
        planes.add(mYdata);
        planes.add(mUdata);
        planes.add(mVdata);
        return planes;
    }

    public int[] getWidths(){
        return new int[]{mWidth,mWidth/2,mWidth/2};
    }
}

package com.drarilor.dwpanolib.vrlib.texture;

import android.opengl.GLES20;

import com.drarilor.dwpanolib.vrlib.filters.helper.MagicFilterType;

/**
 * A GL texture the main plugin draws from. The first id is the texture create() made; the
 * current id may point at a filtered copy until resetTextureId() asks for the first again.
 */
public abstract class MD360Texture {

    private int mFirstTextureId;
    private volatile int mCurrentTextureId;
    private MagicFilterType mFilterType;

    /**
     * Makes the texture on the GL thread and starts filling it.
     */
    public void create() {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        mFirstTextureId = ids[0];
        mCurrentTextureId = ids[0];
        onCreated(ids[0]);
    }

    protected abstract void onCreated(int textureId);

    /**
     * Binds the given id on unit 0, first taking in any new content.
     */
    public abstract void texture(int textureId);

    public abstract boolean isReady();

    public int getFirstTextureId() {
        return mFirstTextureId;
    }

    public int getCurrentTextureId() {
        return mCurrentTextureId;
    }

    public boolean isFirstCurrent() {
        return mCurrentTextureId == mFirstTextureId;
    }

    public void updateCurrentTextureId(int textureId) {
        mCurrentTextureId = textureId;
    }

    /**
     * Records which filter the current id was drawn with.
     */
    public void updateFilterType(MagicFilterType filterType) {
        mFilterType = filterType;
    }

    public void resetTextureId() {
        mCurrentTextureId = mFirstTextureId;
    }
}

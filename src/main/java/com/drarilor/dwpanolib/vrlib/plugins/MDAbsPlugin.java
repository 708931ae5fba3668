package com.drarilor.dwpanolib.vrlib.plugins;

import android.content.Context;

import com.drarilor.dwpanolib.vrlib.MD360Director;
import com.drarilor.dwpanolib.vrlib.model.MDPosition;

/**
 * Something the renderer draws: set up once on the GL thread, then each frame beforeRenderer
 * with the whole surface and renderer once per eye.
 */
public abstract class MDAbsPlugin {

    private static final MDPosition ORIGIN = MDPosition.newInstance();

    private boolean mIsSetup;

    /**
     * Runs initInGL the first time only; GL thread.
     */
    public final void setup(Context context) {
        if (!mIsSetup) {
            initInGL(context);
            mIsSetup = true;
        }
    }

    public abstract void beforeRenderer(int totalWidth, int totalHeight);

    public abstract void renderer(int index, int width, int height, MD360Director director);

    protected abstract void initInGL(Context context);

    public abstract void destroyInGL();

    protected abstract boolean removable();

    protected MDPosition getModelPosition() {
        return ORIGIN;
    }
}

package com.drarilor.dwpanolib.vrlib.plugins;

import android.content.Context;

import com.drarilor.dwpanolib.vrlib.MD360Director;

/**
 * Plugin with empty callbacks; subclasses override only what they need.
 */
public class MDPluginAdapter extends MDAbsPlugin {

    @Override
    public void beforeRenderer(int width, int height) {
        // empty
    }

    @Override
    public void renderer(int whichEye, int width, int height, MD360Director director) {
        // empty
    }

    @Override
    protected void initInGL(Context context) {
        // empty
    }

    @Override
    public void destroyInGL() {
        // empty
    }

    /**
     * Returns false, so plugins based on this adapter are not removable unless a subclass
     * overrides it.
     */
    @Override
    protected boolean removable() {
        return false;
    }

}

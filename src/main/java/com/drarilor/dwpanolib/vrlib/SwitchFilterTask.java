package com.drarilor.dwpanolib.vrlib;

import com.drarilor.dwpanolib.vrlib.filters.helper.MagicFilterType;

/**
 * Runs on the GL thread: the plugin draws with the new filter from the next frame.
 */
class SwitchFilterTask implements Runnable {
    final MDVRLibrary owner;
    final MagicFilterType type;

    SwitchFilterTask(MDVRLibrary owner, MagicFilterType type) {
        this.owner = owner;
        this.type = type;
    }

    @Override
    public void run() {
        owner.mPlugin.setFilter(type);
    }
}

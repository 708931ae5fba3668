package com.drarilor.dwpanolib.vrlib;

/**
 * Runs on the GL thread: the plugin frees its GL objects.
 */
class DestroyPluginTask implements Runnable {
    final MDVRLibrary owner;

    DestroyPluginTask(MDVRLibrary owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.mPlugin.destroyInGL();
    }
}

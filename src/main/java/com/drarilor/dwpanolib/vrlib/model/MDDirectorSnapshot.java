/*
 * Captures a director's viewport size and its view and projection matrices into its own
 * preallocated arrays, holding the values from the last copy call.
 */
package com.drarilor.dwpanolib.vrlib.model;

import com.drarilor.dwpanolib.vrlib.MD360Director;

public class MDDirectorSnapshot {
    private float[] viewMatrix = new float[16];
    private float[] projectionMatrix = new float[16];
    private float viewportWidth;
    private float viewportHeight;

    public MDDirectorSnapshot() {
    }

    public void copy(MD360Director director) {
        this.viewportWidth = director.getViewportWidth();
        this.viewportHeight = director.getViewportHeight();
        // A source array shorter than 16 makes arraycopy throw.
        System.arraycopy(director.getViewMatrix(), 0, this.viewMatrix, 0, 16);
        System.arraycopy(director.getProjectionMatrix(), 0, this.projectionMatrix, 0, 16);
    }

    /**
     * Returns the internal array itself, so a later copy overwrites what callers hold.
     */
    public float[] getProjectionMatrix() {
        return this.projectionMatrix;
    }

    public float[] getViewMatrix() {
        return this.viewMatrix;
    }

    public float getViewportHeight() {
        return this.viewportHeight;
    }

    public float getViewportWidth() {
        return this.viewportWidth;
    }
}

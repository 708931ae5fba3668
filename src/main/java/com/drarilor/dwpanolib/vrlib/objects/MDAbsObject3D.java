/*
 * Base mesh that feeds its buffers to an MD360Program. A subclass fills the buffers in
 * executeLoad, which load runs once. For each eye, the two upload methods point the program's
 * position and texture-coordinate attributes at that eye's data, then draw issues the GL call. Eye
 * values must be 0 or 1 to fit the two-slot arrays.
 */
package com.drarilor.dwpanolib.vrlib.objects;

import android.content.Context;
import android.opengl.GLES20;

import com.drarilor.dwpanolib.vrlib.MD360Program;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * A mesh: 3 floats per vertex and 2 per texture coordinate, one buffer per eye (eye 1 falls back
 * to eye 0). Drawn as indexed triangles when indices are set, else as a triangle strip.
 */
public abstract class MDAbsObject3D {

    private final FloatBuffer[] mVerticesBuffers = new FloatBuffer[2];
    private final FloatBuffer[] mTexCoordinateBuffers = new FloatBuffer[2];
    private ShortBuffer mIndicesBuffer;
    /**
     * This is set only after executeLoad returns, so if executeLoad throws, the mesh stays
     * unloaded and the next load tries again.
     */
    private boolean mLoaded;

    public MDAbsObject3D() {
    }

    protected abstract void executeLoad(Context context);

    /**
     * Builds the buffers the first time only.
     */
    public void load(Context context) {
        if (!mLoaded) {
            executeLoad(context);
            mLoaded = true;
        }
    }

    public void setVerticesBuffer(int eye, FloatBuffer buffer) {
        // An eye outside 0..1 throws ArrayIndexOutOfBoundsException.
        mVerticesBuffers[eye] = buffer;
    }

    public void setTexCoordinateBuffer(int eye, FloatBuffer buffer) {
        mTexCoordinateBuffers[eye] = buffer;
    }

    protected void setIndicesBuffer(ShortBuffer buffer) {
        mIndicesBuffer = buffer;
    }

    /**
     * Returns null only when both the eye's slot and slot 0 are empty. Callers then skip the
     * upload, leaving the attribute disabled.
     */
    private static FloatBuffer forEye(FloatBuffer[] buffers, int eye) {
        FloatBuffer buffer = buffers[eye];
        return buffer != null ? buffer : buffers[0];
    }

    public void uploadVerticesBufferIfNeed(MD360Program program, int eye) {
        FloatBuffer buffer = forEye(mVerticesBuffers, eye);
        if (buffer == null) return;
        // Android's glVertexAttribPointer reads from the buffer's current position, so the buffer
        // is rewound first. Without this, a buffer left at its end would point the attribute past
        // the data.
        buffer.position(0);
        GLES20.glVertexAttribPointer(program.getPositionHandle(), 3, GLES20.GL_FLOAT, false, 0, buffer);
        GLES20.glEnableVertexAttribArray(program.getPositionHandle());
    }

    public void uploadTexCoordinateBufferIfNeed(MD360Program program, int eye) {
        FloatBuffer buffer = forEye(mTexCoordinateBuffers, eye);
        if (buffer == null) return;
        buffer.position(0);
        GLES20.glVertexAttribPointer(program.getTextureCoordinateHandle(), 2, GLES20.GL_FLOAT, false, 0, buffer);
        GLES20.glEnableVertexAttribArray(program.getTextureCoordinateHandle());
    }

    public void draw() {
        if (mIndicesBuffer != null) {
            mIndicesBuffer.position(0);
            // The index count is the buffer's capacity, so the buffer must hold exactly the
            // indices to draw. For example, 6 indices draw 2 triangles.
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, mIndicesBuffer.capacity(), GLES20.GL_UNSIGNED_SHORT, mIndicesBuffer);
        } else if (mVerticesBuffers[0] != null) {
            // The vertex count comes from eye 0's buffer even when eye 1 has its own, so both eyes
            // need equal counts. For example, capacity 12 gives 4 vertices, which is one quad.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mVerticesBuffers[0].capacity() / 3);
        }
    }
}

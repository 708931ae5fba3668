/*
 * Builds one flat rectangle from -1 to 1 on x and y at the constructor's depth, with texture
 * coordinates spanning 0 to 1. Loading runs generateMesh on the object itself, which packs both
 * arrays into direct native-order float buffers and installs the same vertex buffer under indices
 * 0 and 1.
 */
package com.drarilor.dwpanolib.vrlib.filters.utils;

import android.content.Context;

import com.drarilor.dwpanolib.vrlib.objects.MDAbsObject3D;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Flat quad at a fixed depth, sharing the same vertices for both eyes.
 */
public class MDPlaneMesh extends MDAbsObject3D {

    private static final String TAG = "MDMesh";

    private float z;

    public MDPlaneMesh(float z) {
        this.z = z;
    }

    /**
     * Corners go bottom-left, bottom-right, top-left, top-right, three floats each, and UV pair i
     * belongs to vertex i, so (-1,-1,z) samples (0,0).
     */
    private void generateMesh(MDAbsObject3D object3D) {
        float[] vertices = new float[12];
        vertices[0] = -1;
        vertices[1] = -1;
        vertices[2] = z;
        vertices[3] = 1;
        vertices[4] = -1;
        vertices[5] = z;
        vertices[6] = -1;
        vertices[7] = 1;
        vertices[8] = z;
        vertices[9] = 1;
        vertices[10] = 1;
        vertices[11] = z;

        float[] uvs = new float[8];
        uvs[0] = 0;
        uvs[1] = 0;
        uvs[2] = 1;
        uvs[3] = 0;
        uvs[4] = 0;
        uvs[5] = 1;
        uvs[6] = 1;
        uvs[7] = 1;

        ByteBuffer vertexBytes = ByteBuffer.allocateDirect(4 * vertices.length);
        vertexBytes.order(ByteOrder.nativeOrder());
        FloatBuffer vertexBuffer = vertexBytes.asFloatBuffer();
        vertexBuffer.put(vertices);
        // put advances the buffer position, so resetting it to 0 lets readers start at the first
        // float.
        vertexBuffer.position(0);

        ByteBuffer uvBytes = ByteBuffer.allocateDirect(4 * uvs.length);
        uvBytes.order(ByteOrder.nativeOrder());
        FloatBuffer uvBuffer = uvBytes.asFloatBuffer();
        uvBuffer.put(uvs);
        uvBuffer.position(0);

        object3D.setTexCoordinateBuffer(0, uvBuffer);
        object3D.setVerticesBuffer(0, vertexBuffer);
        object3D.setVerticesBuffer(1, vertexBuffer);

    }

    @Override
    protected void executeLoad(Context ctx) {
        generateMesh(this);
    }
}

/*
 * Picks and caches the mesh for the mode, then builds a new director list whenever the mode or the
 * eye count changes. The constructor calls switchMode, so both references are set before any
 * getter can run. switchMode and setEyes are synchronized and both end in createDirectors, which
 * reads mMode and mEyes. The getters are not synchronized and only read volatile references, so
 * another thread gets either the old or the new object and list, each fully built before it was
 * assigned.
 */
package com.drarilor.dwpanolib.vrlib.strategy.projection;

import android.content.Context;

import com.drarilor.dwpanolib.vrlib.MD360Director;
import com.drarilor.dwpanolib.vrlib.MD360DirectorFactory;
import com.drarilor.dwpanolib.vrlib.filters.utils.MDPlaneMesh;
import com.drarilor.dwpanolib.vrlib.model.MDPosition;
import com.drarilor.dwpanolib.vrlib.objects.MDAbsObject3D;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the mesh and one director per eye for the projection mode: 207-209 a flat plane seen
 * through orthogonal directors; otherwise the inside of an equirectangular sphere, seen from its
 * centre (201 sphere), from its surface with a wide angle (214 little planet), half way out
 * (215 fisheye) or from outside (213 crystal ball). Switches only swap references, so the GL
 * thread keeps drawing whatever it picked up.
 */
public class ProjectionModeManager {

    /**
     * Radius of the sphere mesh; the sphere director factories derive their eye distances from it:
     * 20 for 213, 10 for 214, 5 for 215.
     */
    private static final float SPHERE_RADIUS = 10f;

    private final Context mContext;
    private final MDPosition mModelPosition;
    private MDAbsObject3D mSphere;
    private MDAbsObject3D mPlane;

    private volatile int mMode;
    private volatile int mEyes;
    private volatile MDAbsObject3D mObject3D;
    private volatile List<MD360Director> mDirectors;

    public ProjectionModeManager(Context context, int mode, int eyes, MDPosition modelPosition) {
        mContext = context;
        mModelPosition = modelPosition;
        mEyes = eyes;
        switchMode(mode);
    }

    private static boolean isPlane(int mode) {
        return mode == 207 || mode == 208 || mode == 209;
    }

    public synchronized void switchMode(int mode) {
        mMode = mode;
        // Each mesh is built and loaded at most once, on first use, and then kept, so switching
        // back to a mode reuses the loaded mesh.
        if (isPlane(mode)) {
            if (mPlane == null) {
                mPlane = new MDPlaneMesh(-10f);
                mPlane.load(mContext);
            }
            mObject3D = mPlane;
        } else {
            if (mSphere == null) {
                mSphere = new Sphere();
                mSphere.load(mContext);
            }
            mObject3D = mSphere;
        }
        // Directors depend on the mode, so they are rebuilt on every switch, even when the mesh
        // reference stays the same.
        createDirectors();
    }

    public synchronized void setEyes(int eyes) {
        mEyes = eyes;
        createDirectors();
    }

    /**
     * Callers hold the lock, so mMode and mEyes cannot change during the build. Any mode not
     * listed, 201 among them, gets the default factory. The list is built in full before it is
     * published and is unmodifiable, so the old list a reader may still hold stays as it was. An
     * eye count of 0 gives an empty list.
     */
    private void createDirectors() {
        MD360DirectorFactory factory;
        if (isPlane(mMode)) {
            factory = new MD360DirectorFactory.OrthogonalImpl();
        } else if (mMode == 213) {
            factory = new SphereDirectorFactory(0.7f, SPHERE_RADIUS * 2);
        } else if (mMode == 214) {
            factory = new SphereDirectorFactory(0.175f, SPHERE_RADIUS);
        } else if (mMode == 215) {
            factory = new SphereDirectorFactory(0.35f, SPHERE_RADIUS / 2);
        } else {
            factory = new MD360DirectorFactory.DefaultImpl();
        }
        List<MD360Director> directors = new ArrayList<>();
        for (int i = 0; i < mEyes; i++) {
            directors.add(factory.createDirector(i));
        }
        mDirectors = Collections.unmodifiableList(directors);
    }

    public List<MD360Director> getDirectors() {
        return mDirectors;
    }

    public MDAbsObject3D getObject3D() {
        return mObject3D;
    }

    public MDPosition getModelPosition() {
        return mModelPosition;
    }

    private static class SphereDirectorFactory extends MD360DirectorFactory {
        private final float mNear;
        private final float mEyeDistance;

        SphereDirectorFactory(float near, float eyeDistance) {
            mNear = near;
            mEyeDistance = eyeDistance;
        }

        @Override
        public MD360Director createDirector(int index) {
            // The index is not used, so every eye gets a director with the same near value and eye
            // distance.
            return MD360Director.builder().near(mNear).eyeDistance(mEyeDistance).build();
        }
    }

    /**
     * Sphere around the origin, equirectangular texture coordinates: v = 0 at the top, u = 0.5
     * straight ahead (-z), u growing to the right when seen from inside.
     */
    private static class Sphere extends MDAbsObject3D {
        private static final int RINGS = 48;
        private static final int SECTORS = 96;

        @Override
        protected void executeLoad(Context context) {
            // The vertex count is (48+1)*(96+1) = 4753 because the extra ring and column repeat
            // the bottom pole row and the seam, where column 96 has u = 1 and column 0 has u = 0.
            // There are 48*96*6 = 27648 indices, and the largest, 4752, fits in a short.
            int count = (RINGS + 1) * (SECTORS + 1);
            FloatBuffer vertices = ByteBuffer.allocateDirect(count * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            FloatBuffer texCoords = ByteBuffer.allocateDirect(count * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            ShortBuffer indices = ByteBuffer.allocateDirect(RINGS * SECTORS * 6 * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
            for (int r = 0; r <= RINGS; r++) {
                double theta = Math.PI * r / RINGS;
                for (int s = 0; s <= SECTORS; s++) {
                    float u = (float) s / SECTORS;
                    double phi = 2 * Math.PI * u;
                    // At the equator (theta = pi/2) with s = 48: u = 0.5 and phi = pi, so x =
                    // -10*1*0 = 0 and z = 10*1*(-1) = -10, the point straight ahead.
                    vertices.put((float) (-SPHERE_RADIUS * Math.sin(theta) * Math.sin(phi)));
                    vertices.put((float) (SPHERE_RADIUS * Math.cos(theta)));
                    vertices.put((float) (SPHERE_RADIUS * Math.sin(theta) * Math.cos(phi)));
                    texCoords.put(u);
                    texCoords.put((float) r / RINGS);
                    // Each quad joins vertex a on this ring, b directly below it on the next ring,
                    // and their right-hand neighbours, as two triangles. The last ring and the
                    // last column start no quad.
                    if (r < RINGS && s < SECTORS) {
                        short a = (short) (r * (SECTORS + 1) + s);
                        short b = (short) (a + SECTORS + 1);
                        indices.put(a).put(b).put((short) (a + 1));
                        indices.put((short) (a + 1)).put(b).put((short) (b + 1));
                    }
                }
            }
            // put moved each buffer's position to its end, so the positions go back to 0 and
            // readers start at the first element.
            vertices.position(0);
            texCoords.position(0);
            indices.position(0);
            setVerticesBuffer(0, vertices);
            setTexCoordinateBuffer(0, texCoords);
            setIndicesBuffer(indices);
        }
    }
}

/*
 * Drives the panorama library as the photo viewer sets it up and checks the view, projection and
 * viewport values its directors produce. Robolectric's GLSurfaceView never runs a GL thread, so
 * photo() runs one surface-created, surface-changed and draw pass by hand, and view() draws again
 * before copying the first director's view matrix. Input reaches the library through the view's
 * dispatchTouchEvent or through the sensor shadow. Each check draws a frame after the input so the
 * matrices reflect it. Directors are read anew through the private projection mode manager each
 * time, since a mode switch replaces them.
 */
package com.drarilor.dwpanolib.vrlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.MotionEvent;

import com.drarilor.dwpanolib.vrlib.filters.utils.MagicParams;
import com.drarilor.dwpanolib.vrlib.strategy.projection.PlaneProjection;
import com.drarilor.dwpanolib.vrlib.strategy.projection.ProjectionModeManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MDVRLibraryTest {

    /**
     * Id given to the content view in setUp; build(GL_VIEW), touch() and pinch() all find the view
     * by it.
     */
    private static final int GL_VIEW = 0x7f0a0042;

    private Activity activity;
    private final Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);

    @Before
    public void setUp() {
        // A static field, so a beauty level left by another test in the same sandbox would carry
        // into these renders.
        MagicParams.beautyLevel = 0;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GLSurfaceView view = new GLSurfaceView(activity);
        view.setId(GL_VIEW);
        activity.setContentView(view);
    }

    /** As the photo viewer builds it: bitmap, touch, pinch, no stitching. */
    private MDVRLibrary photo(int projection, int interactive) {
        // The asBitmap provider hands back the same 200x100 picture each time it is asked for a
        // texture.
        MDVRLibrary library = MDVRLibrary.with(activity).displayMode(101).lensInfo("")
                .interactiveMode(interactive).projectionMode(projection)
                .asBitmap(callback -> callback.texture(picture))
                .pinchEnabled(true).stitchEnabled(false).build(GL_VIEW);
        MD360Renderer renderer = library.getRenderer();
        renderer.onSurfaceCreated(null, null);
        // An 800x400 surface; the glasses test expects this width split into two 400-wide
        // viewports.
        renderer.onSurfaceChanged(null, 800, 400);
        // Runs what the library posted to the main looper during setup before the first frame is
        // drawn.
        shadowOf(Looper.getMainLooper()).idle();
        renderer.onDrawFrame(null);
        return library;
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class, so the field must be declared there
        // rather than inherited.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static List<MD360Director> directors(MDVRLibrary library) throws Exception {
        return ((ProjectionModeManager) field(library, "mProjectionModeManager")).getDirectors();
    }

    private static float[] view(MDVRLibrary library) throws Exception {
        // Draws first so the matrix includes input and camera changes since the last frame; the
        // clone keeps the snapshot from changing on later draws.
        library.getRenderer().onDrawFrame(null);
        return directors(library).get(0).getViewMatrix().clone();
    }

    private void touch(MDVRLibrary library, int action, long time, float x, float y) {
        // Down time 0 and meta state 0; x and y are view pixels, so 400,200 is the centre of the
        // 800x400 surface.
        MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
        activity.findViewById(GL_VIEW).dispatchTouchEvent(event);
        event.recycle();
    }

    private void pinch(int action, long time, float x0, float x1) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        float[] xs = {x0, x1};
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 200;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Two pointers, ids 0 and 1, both at y 200; the trailing arguments are meta state, button
        // state, x and y precision 1, device, edge flags, source and flags.
        MotionEvent event = MotionEvent.obtain(0, time, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        activity.findViewById(GL_VIEW).dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void projectionCycleKeepsCameraPitchOnNewDirectors() throws Exception {
        MDVRLibrary library = photo(215, 2);
        // Pitch is set once before the switches, so each newly created director must take it from
        // the shared camera.
        library.updateCamera().setPitch(90);
        int[] cycle = {214, 201, 215};
        float[] eyeDistances = {-10f, 0f, -5f};
        for (int i = 0; i < cycle.length; i++) {
            library.switchProjectionMode(activity, cycle[i]);
            float[] v = view(library);
            assertEquals(cycle[i], library.getProjectionMode());
            // Element 14 of the column-major view matrix is the z translation, holding each mode's
            // eye distance: -10, 0 and -5 for the three modes in order.
            assertEquals(eyeDistances[i], v[14], 1e-4f);
            // pitch 90: the y axis is turned onto z
            assertEquals(0f, v[5], 1e-4f);
            // Column 1 is the rotated y axis: with pitch 90, cos 90 = 0 lands in element 5 and sin
            // 90 in element 6, checked by absolute value.
            assertEquals(1f, Math.abs(v[6]), 1e-4f);
        }
    }

    @Test
    public void glassesModeDrawsTwoEyesThatBothGetTheRoll() throws Exception {
        MDVRLibrary library = photo(201, 2);
        library.switchDisplayMode(activity, 102);
        library.updateCamera().setRoll(180);
        library.getRenderer().onDrawFrame(null);
        // Two screens after the switch, each director covering half of the 800-pixel width.
        assertEquals(2, library.getScreenSize());
        List<MD360Director> eyes = directors(library);
        assertEquals(2, eyes.size());
        for (MD360Director eye : eyes) {
            assertEquals(400, eye.getViewportWidth());
            // Roll 180 turns the x axis around, so cos 180 = -1 sits in element 0 of each eye's
            // view matrix.
            assertEquals(-1f, eye.getViewMatrix()[0], 1e-4f);
        }
        library.switchDisplayMode(activity, 101);
        library.getRenderer().onDrawFrame(null);
        assertEquals(1, library.getScreenSize());
        assertEquals(800, directors(library).get(0).getViewportWidth());
    }

    @Test
    public void dragTurnsTheViewOnlyInTouchModes() throws Exception {
        MDVRLibrary library = photo(201, 2);
        float[] before = view(library);
        touch(library, MotionEvent.ACTION_DOWN, 0, 400, 200);
        touch(library, MotionEvent.ACTION_MOVE, 20, 300, 200);
        touch(library, MotionEvent.ACTION_UP, 40, 300, 200);
        float[] dragged = view(library);
        assertFalse(java.util.Arrays.equals(before, dragged));

        // In mode 1 a 200-pixel drag must leave the matrix exactly as the earlier 100-pixel drag
        // left it, hence the zero tolerance below.
        library.switchInteractiveMode(activity, 1);
        touch(library, MotionEvent.ACTION_DOWN, 100, 400, 200);
        touch(library, MotionEvent.ACTION_MOVE, 120, 200, 200);
        touch(library, MotionEvent.ACTION_UP, 140, 200, 200);
        assertArrayEquals(dragged, view(library), 0f);
    }

    @Test
    public void pinchOutZoomsTheProjection() throws Exception {
        MDVRLibrary library = photo(201, 2);
        library.getRenderer().onDrawFrame(null);
        float before = directors(library).get(0).getProjectionMatrix()[0];
        touch(library, MotionEvent.ACTION_DOWN, 0, 250, 200);
        // Second finger down: pointer index 1 is shifted into the action, and the fingers start
        // 300 pixels apart.
        pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 250, 550);
        // The span grows to 600, then 800, then 1000 pixels over the three moves.
        pinch(MotionEvent.ACTION_MOVE, 20, 100, 700);
        pinch(MotionEvent.ACTION_MOVE, 30, 0, 800);
        pinch(MotionEvent.ACTION_MOVE, 40, -100, 900);
        library.getRenderer().onDrawFrame(null);
        // Element 0 of the projection matrix is the x scale, so zooming in must raise it by more
        // than a fifth.
        assertTrue(directors(library).get(0).getProjectionMatrix()[0] > before * 1.2f);
    }

    @Test
    public void gyroTurnsTheViewInMotionMode() throws Exception {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensors).addSensor(rotation);
        MDVRLibrary library = photo(201, 2);
        library.onResume(activity);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());

        // Mode 1 must register the listener that receives the event below; onPause must remove it
        // again.
        library.switchInteractiveMode(activity, 1);
        float[] before = view(library);
        // device turned 90 degrees about its z axis: quaternion (0, 0, sin 45, cos 45)
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(rotation).setValues(new float[]{0f, 0f, 0.70710677f, 0.70710677f}).build());
        float[] turned = view(library);
        assertFalse(java.util.Arrays.equals(before, turned));

        library.onPause(activity);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void planeFitMatchesTheStitchViewBox() {
        PlaneProjection.PlaneScaleCalculator fit = new PlaneProjection.PlaneScaleCalculator(207, new RectF(0, 0, 2, 1));
        // 1920/1156 is about 1.661, narrower than the 2:1 rect, so width stays 1 and height is
        // 1/1.661, about 0.602.
        fit.setViewportRatio(1920f / 1156f);
        fit.calculate();
        assertEquals(1f, fit.getViewportWidth(), 1e-4f);
        assertEquals(0.602f, fit.getViewportHeight(), 1e-3f);
        // At ratio 4 height is 0.5 and width 2; in both cases width divided by height equals the
        // viewport ratio.
        fit.setViewportRatio(4f);
        fit.calculate();
        assertEquals(0.5f, fit.getViewportHeight(), 1e-4f);
        assertEquals(2f, fit.getViewportWidth(), 1e-4f);
    }
}

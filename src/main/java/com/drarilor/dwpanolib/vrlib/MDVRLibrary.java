/*
 * Builds and drives one panorama view. The Builder gathers modes, texture and lens data, and the
 * constructor wires a ProjectionModeManager, an MDPanoramaPlugin and an MD360Renderer to the
 * GLSurfaceView. Touch drags, pinches and rotation-vector readings are stored in this object and
 * pushed to every director through updateDirectors, so directors made by a later mode switch start
 * from the same pose. Filter, beauty, lens and teardown changes go through the renderer's post to
 * run on the GL thread. The lifecycle calls decide whether the rotation sensor is registered.
 */
package com.drarilor.dwpanolib.vrlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.View;

import com.drarilor.dwpanolib.vrlib.filters.helper.MagicFilterType;
import com.drarilor.dwpanolib.vrlib.filters.utils.MagicParams;
import com.drarilor.dwpanolib.vrlib.model.MDHitEvent;
import com.drarilor.dwpanolib.vrlib.model.MDMainPluginBuilder;
import com.drarilor.dwpanolib.vrlib.model.MDPosition;
import com.drarilor.dwpanolib.vrlib.plugins.MDPanoramaPlugin;
import com.drarilor.dwpanolib.vrlib.strategy.projection.ProjectionModeManager;
import com.drarilor.dwpanolib.vrlib.texture.MD360BitmapTexture;
import com.drarilor.dwpanolib.vrlib.texture.MD360Texture;
import com.drarilor.dwpanolib.vrlib.texture.MD360VideoTexture;

/**
 * The panorama view of a screen: a GLSurfaceView drawn by one MDPanoramaPlugin through the
 * projection's directors. Modes: display 101 normal / 102 glasses (two eyes); interactive 1 motion,
 * 2 touch, 3 both; projection 201 sphere, 207 plane, 213 crystal ball, 214 little planet,
 * 215 fisheye. Changes to the plugin's GL state are posted to the GL thread.
 */
public class MDVRLibrary {

    /**
     * Degrees of turn per density-independent pixel dragged; e.g. a 30 px scroll at density 3 is
     * 10 dp, which adds 2 degrees.
     */
    private static final float DRAG_DEGREES_PER_DP = 0.2f;
    /**
     * Bounds for the pinch scale kept in mScale and handed to each director as its near scale.
     */
    private static final float MIN_SCALE = 0.5f;
    private static final float MAX_SCALE = 4f;

    public interface IOnSurfaceReadyCallback {
        void onSurfaceReady(Surface surface);
    }

    public interface IBitmapProvider {
        void onProvideBitmap(MD360BitmapTexture.Callback callback);
    }

    public interface ITouchPickListener {
    }

    public interface IHotspotHitListener {
        void onHotspotHit(MDHitEvent hitEvent);
    }

    private final GLSurfaceView mGLSurfaceView;
    final MDPanoramaPlugin mPlugin;
    private final ProjectionModeManager mProjectionModeManager;
    private final MD360Renderer mRenderer;
    /**
     * One shared pose object: the plugin receives it at construction and updateCamera returns this
     * same instance, so callers' edits reach the plugin without a copy.
     */
    private final MDDirectorCamUpdate mCameraUpdate = new MDDirectorCamUpdate();
    private final SensorManager mSensorManager;
    private final boolean mPinchEnabled;
    private final float mDensity;
    /**
     * Column-major 4x4 written by RotationSensorListener and copied into the directors; it is
     * reset to identity when motion is switched off.
     */
    final float[] mSensorMatrix = new float[16];

    private int mDisplayMode;
    private int mInteractiveMode;
    private int mProjectionMode;
    /**
     * Surface rotation constant that RotationSensorListener reads to remap the sensor axes;
     * refreshed by onOrientationChanged.
     */
    int mDisplayRotation;
    /**
     * Drag totals in degrees, summed over all scrolls and not reset by any mode switch, so a
     * projection switch keeps the current view direction.
     */
    private float mDeltaX;
    private float mDeltaY;
    private float mScale = 1f;
    /**
     * Together with mSensorRegistered, lets updateSensorRegistration act only when the wanted
     * state differs from the current one.
     */
    private boolean mResumed;
    private boolean mSensorRegistered;
    private IHotspotHitListener mTouchPickListener;

    private MDVRLibrary(Builder builder, GLSurfaceView glSurfaceView) {
        Activity activity = builder.activity;
        mGLSurfaceView = glSurfaceView;
        mDisplayMode = builder.displayMode;
        mInteractiveMode = builder.interactiveMode;
        mProjectionMode = builder.projectionMode;
        mPinchEnabled = builder.pinchEnabled;
        // Used in onScroll to turn scroll distances from pixels into dp.
        mDensity = activity.getResources().getDisplayMetrics().density;
        mDisplayRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // No sensor rotation at first, so the first frames show the default view until a reading
        // arrives.
        Matrix.setIdentityM(mSensorMatrix, 0);

        // The eye count comes from the display mode, so the manager starts with one or two
        // directors.
        mProjectionModeManager = new ProjectionModeManager(activity, mProjectionMode, getScreenSize(), builder.position);
        // The texture size starts at 1024x1024 and is replaced through onTextureResize once the
        // content size is known.
        mPlugin = new MDPanoramaPlugin(new MDMainPluginBuilder()
                .setTexture(builder.texture)
                .setContentType(builder.contentType)
                .setTextureSize(new RectF(0, 0, 1024, 1024))
                .setCameraUpdate(mCameraUpdate)
                .setProjMode(mProjectionMode)
                .setProjectionModeManager(mProjectionModeManager)
                .setLensInfo(builder.lensInfo)
                .stitchEnabled(builder.stitchEnabled)
                .setFilterType(MagicFilterType.NONE));
        mRenderer = new MD360Renderer(activity, mPlugin, mProjectionModeManager, glSurfaceView);

        // GLSurfaceView needs the client version before setRenderer, and setRenderer may be called
        // only once per view, so this order is fixed.
        glSurfaceView.setEGLContextClientVersion(2);
        // Asks to keep the EGL context across onPause so GL objects need not be rebuilt on resume;
        // a device may still lose it.
        glSurfaceView.setPreserveEGLContextOnPause(true);
        glSurfaceView.setRenderer(mRenderer);
        // The handler consumes every touch event on the view, since its onTouch always returns
        // true.
        glSurfaceView.setOnTouchListener(new TouchHandler(activity));
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    /**
     * Resizes the eyes for the new mode, e.g. 102 gives two directors, then copies the current
     * drag, scale and sensor pose into them.
     */
    public void switchDisplayMode(Activity activity, int mode) {
        mDisplayMode = mode;
        mProjectionModeManager.setEyes(getScreenSize());
        updateDirectors();
    }

    /**
     * Leaving a motion mode (bit 1 cleared, e.g. 3 to 2) resets the sensor matrix to identity so
     * the view drops the last tilt; the sensor is then registered or unregistered to match the new
     * mode.
     */
    public void switchInteractiveMode(Activity activity, int mode) {
        mInteractiveMode = mode;
        if (!isMotion()) {
            Matrix.setIdentityM(mSensorMatrix, 0);
            updateDirectors();
        }
        updateSensorRegistration();
    }

    /**
     * The manager switches the projection; updateDirectors then carries the current pose into its
     * directors.
     */
    public void switchProjectionMode(Activity activity, int mode) {
        mProjectionMode = mode;
        mProjectionModeManager.switchMode(mode);
        updateDirectors();
    }

    /**
     * Posted, not run here, because the plugin's filter objects belong to the GL thread.
     */
    public void switchFilter(final MagicFilterType type) {
        mRenderer.post(new SwitchFilterTask(this, type));
    }

    /**
     * The beauty filters read the level from MagicParams.beautyLevel.
     */
    public void changeBeautyLevel(final int level) {
        // The static level is set before the task is posted, so it is in place when the task runs
        // on the GL thread.
        MagicParams.beautyLevel = level;
        mRenderer.post(new ChangeBeautyLevelTask(this, level));
    }

    public void changeLensInfo(final String lensInfo) {
        mRenderer.post(new ChangeLensInfoTask(this, lensInfo));
    }

    /**
     * Runs on the caller's thread, not posted to the GL thread.
     */
    public void onTextureResize(float width, float height) {
        mPlugin.setTextureSize(width, height);
    }

    public MDDirectorCamUpdate updateCamera() {
        return mCameraUpdate;
    }

    public void setTouchPickListener(IHotspotHitListener listener) {
        mTouchPickListener = listener;
    }

    /**
     * mResumed must be set before updateSensorRegistration reads it; the sensor starts before the
     * GL thread resumes.
     */
    public void onResume(Context context) {
        mResumed = true;
        updateSensorRegistration();
        mGLSurfaceView.onResume();
    }

    public void onPause(Context context) {
        // Clearing mResumed unregisters the sensor, so no readings arrive while paused.
        mResumed = false;
        updateSensorRegistration();
        mGLSurfaceView.onPause();
    }

    /**
     * Unregisters the sensor and queues the plugin teardown on the GL thread; the view itself is
     * not paused here.
     */
    public void onDestroy() {
        mResumed = false;
        updateSensorRegistration();
        mRenderer.post(new DestroyPluginTask(this));
    }

    /**
     * The sensor axes follow the screen's rotation.
     */
    public void onOrientationChanged(Activity activity) {
        // Only the stored rotation changes; the new axes apply from the next sensor reading.
        mDisplayRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
    }

    public int getDisplayMode() {
        return mDisplayMode;
    }

    public int getInteractiveMode() {
        return mInteractiveMode;
    }

    public int getProjectionMode() {
        return mProjectionMode;
    }

    /**
     * How many eyes are drawn: 2 for glasses, else 1.
     */
    public int getScreenSize() {
        return mDisplayMode == 102 ? 2 : 1;
    }

    public MD360Renderer getRenderer() {
        return mRenderer;
    }

    /**
     * Bit 1 of the interactive mode: true for 1 (motion) and 3 (both).
     */
    boolean isMotion() {
        return (mInteractiveMode & 1) != 0;
    }

    /**
     * Bit 2 of the interactive mode: true for 2 (touch) and 3 (both).
     */
    private boolean isTouch() {
        return (mInteractiveMode & 2) != 0;
    }

    /**
     * New directors (after a switch) take over drag, pinch, sensor and camera pose.
     */
    void updateDirectors() {
        // Called from touch callbacks, the sensor listener and mode switches; each call rewrites
        // every director's full state, not only the part that changed.
        for (MD360Director director : mProjectionModeManager.getDirectors()) {
            director.setDeltaX(mDeltaX);
            director.setDeltaY(mDeltaY);
            director.setNearScale(mScale);
            director.updateSensorMatrix(mSensorMatrix);
            director.applyUpdate(mCameraUpdate);
        }
    }

    private void updateSensorRegistration() {
        // The sensor should run only while resumed and in a motion mode.
        boolean wanted = mResumed && isMotion();
        if (wanted && !mSensorRegistered) {
            Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            // Without a rotation-vector sensor, or when registerListener returns false,
            // mSensorRegistered stays false, so the next call tries again.
            if (sensor != null) {
                mSensorRegistered = mSensorManager.registerListener(mSensorListener, sensor, SensorManager.SENSOR_DELAY_GAME);
            }
        } else if (!wanted && mSensorRegistered) {
            mSensorManager.unregisterListener(mSensorListener);
            mSensorRegistered = false;
        }
    }

    /**
     * Field initializers run before the constructor body wherever they appear, so the listener
     * exists before any registration.
     */
    private final SensorEventListener mSensorListener = new RotationSensorListener(this);

    /**
     * Drag turns the view (touch modes), pinch scales the near plane (when enabled), and every
     * single tap goes to the touch pick listener.
     */
    private class TouchHandler extends GestureDetector.SimpleOnGestureListener
            implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener {

        private final GestureDetector mGestureDetector;
        private final ScaleGestureDetector mScaleDetector;

        TouchHandler(Context context) {
            mGestureDetector = new GestureDetector(context, this);
            mScaleDetector = new ScaleGestureDetector(context, this);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // When pinch is off the scale detector never sees events, so mScale stays 1.
            if (mPinchEnabled) {
                mScaleDetector.onTouchEvent(event);
            }
            mGestureDetector.onTouchEvent(event);
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Read once into a local so a concurrent setTouchPickListener cannot null it between
            // the check and the call.
            IHotspotHitListener listener = mTouchPickListener;
            if (listener != null) {
                // The event carries only a timestamp and goes to MDHitEvent.recycle as soon as the
                // listener returns.
                MDHitEvent event = MDHitEvent.obtain();
                event.setTimestamp(System.currentTimeMillis());
                listener.onHotspotHit(event);
                MDHitEvent.recycle(event);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Ignored while a pinch is running or more than one finger is down, so a two-finger
            // gesture only scales; in non-touch modes drags do nothing.
            if (!isTouch() || mScaleDetector.isInProgress() || e2.getPointerCount() > 1) {
                return false;
            }
            // the picture follows the finger
            mDeltaX += distanceX / mDensity * DRAG_DEGREES_PER_DP;
            mDeltaY += distanceY / mDensity * DRAG_DEGREES_PER_DP;
            updateDirectors();
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The scale is multiplied by the gesture's factor and clamped, e.g. 3.0 times 1.5 is
            // 4.5, stored as 4.
            mScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
            updateDirectors();
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true lets the detector go on to deliver onScale for this gesture.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }

    /**
     * Defaults: display 101, interactive 2 (touch only), projection 201 (sphere), content type
     * 201, and no texture until asVideo or asBitmap picks one.
     */
    public static class Builder {
        private final Activity activity;
        private int displayMode = 101;
        private int interactiveMode = 2;
        private int projectionMode = 201;
        private String lensInfo = "";
        private MD360Texture texture;
        private int contentType = 201;
        private MDPosition position = MDPosition.newInstance();
        private boolean pinchEnabled;
        private boolean stitchEnabled;

        private Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder displayMode(int displayMode) {
            this.displayMode = displayMode;
            return this;
        }

        public Builder interactiveMode(int interactiveMode) {
            this.interactiveMode = interactiveMode;
            return this;
        }

        public Builder projectionMode(int projectionMode) {
            this.projectionMode = projectionMode;
            return this;
        }

        public Builder lensInfo(String lensInfo) {
            this.lensInfo = lensInfo;
            return this;
        }

        public Builder asVideo(IOnSurfaceReadyCallback callback) {
            // Video content: type 202, with a texture that hands its Surface to the callback.
            this.texture = new MD360VideoTexture(callback);
            this.contentType = 202;
            return this;
        }

        public Builder asBitmap(IBitmapProvider provider) {
            // Bitmap content: type 201; the provider is asked for the bitmap through the texture's
            // callback.
            this.texture = new MD360BitmapTexture(provider);
            this.contentType = 201;
            return this;
        }

        public Builder mdPosition(MDPosition position) {
            this.position = position;
            return this;
        }

        public Builder pinchEnabled(boolean pinchEnabled) {
            this.pinchEnabled = pinchEnabled;
            return this;
        }

        /**
         * Accepted for the call chain; no floating plane is drawn, as the screens add none.
         */
        public Builder floatPlaneEnabled(boolean floatPlaneEnabled) {
            return this;
        }

        public Builder stitchEnabled(boolean stitchEnabled) {
            this.stitchEnabled = stitchEnabled;
            return this;
        }

        /**
         * Takes the GLSurfaceView with that id from the activity's layout.
         */
        public MDVRLibrary build(int glViewId) {
            // findViewById gives null when the id is absent, and the constructor then fails when
            // it configures the view; a view of another type fails the cast.
            return new MDVRLibrary(this, (GLSurfaceView) activity.findViewById(glViewId));
        }
    }
}

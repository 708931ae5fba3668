/*
 * Base activity for a full-screen panorama player: a subclass supplies the renderer through
 * createVRLibrary, and onCreate wires three spinners, for display, interactive and projection
 * mode, to label tables keyed by mode code. Lifecycle and orientation events are passed on to the
 * renderer, and onStart and onStop open and close an App Indexing view action over a
 * GoogleApiClient.
 */
package com.dorritix.xftool.util;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.drarilor.dwpanolib.vrlib.MDVRLibrary;
import com.drarilor.dwpanolib.vrlib.model.MDPosition;
import com.drarilor.dwpanolib.vrlib.plugins.MDAbsPlugin;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.mimevex.m.pano.R;

import java.util.LinkedList;
import java.util.List;

public abstract class MD360PlayerActivity extends Activity {

    /**
     * Keys are the mode codes the renderer reports; values are the labels shown in the spinner.
     */
    private static final SparseArray<String> modeNames = new SparseArray<>();

    static {
        modeNames.put(101, "普通");
        modeNames.put(102, "VR");
    }

    private static final SparseArray<String> interactiveNames = new SparseArray<>();

    static {
        interactiveNames.put(1, "陀螺仪");
        interactiveNames.put(2, "滑动");
        interactiveNames.put(3, "滑动&陀螺仪");
    }

    private static final SparseArray<String> projectionNames = new SparseArray<>();

    static {
        projectionNames.put(201, "普通");
        projectionNames.put(207, "平面");
        projectionNames.put(213, "水晶球");
        projectionNames.put(214, "小行星");
    }

    private Handler handler = new ToastHandler(this);

    MDVRLibrary vrLibrary;
    private GoogleApiClient apiClient;

    private List<MDAbsPlugin> plugins = new LinkedList<>();

    private MDPosition defaultPosition = MDPosition.newInstance().setY(-8.0f).setYaw(-90);

    private MDPosition[] hotspotPositions = {
            MDPosition.newInstance().setZ(-8.0f).setYaw(-45.0f),
            MDPosition.newInstance().setZ(-18.0f).setYaw(15.0f).setAngleX(15.0f),
            MDPosition.newInstance().setZ(-10.0f).setYaw(-10.0f).setAngleX(-15.0f),
            MDPosition.newInstance().setZ(-10.0f).setYaw(30.0f).setAngleX(30.0f),
            MDPosition.newInstance().setZ(-10.0f).setYaw(-30.0f).setAngleX(-30.0f),
            MDPosition.newInstance().setZ(-5.0f).setYaw(30.0f).setAngleX(60.0f),
            MDPosition.newInstance().setZ(-3.0f).setYaw(15.0f).setAngleX(-45.0f),
            MDPosition.newInstance().setZ(-3.0f).setYaw(15.0f).setAngleX(-45.0f).setAngleY(45.0f),
            MDPosition.newInstance().setZ(-3.0f).setYaw(0f).setAngleX(90.0f)
    };

    public void hideProgress() {
        findViewById(R.id.progress).setVisibility(View.GONE);
    }

    /**
     * Called once from onCreate after setContentView, so layout views can be looked up; the result
     * must not be null, since the lifecycle methods below call it without a check.
     */
    protected abstract MDVRLibrary createVRLibrary();

    /**
     * Builds a new view action on each call; onStart and onStop each pass a fresh one to the App
     * Indexing API.
     */
    public Action createAppIndexAction() {
        Thing objectToWatch = new Thing.Builder()
                .setName("MD360Player Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(objectToWatch)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    /**
     * Null when the activity was started without an intent or without data.
     */
    protected Uri getIntentUri() {
        Intent intent = getIntent();
        if (intent == null || intent.getData() == null) {
            return null;
        }
        return intent.getData();
    }

    public MDVRLibrary getVRLibrary() {
        return vrLibrary;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Lets the renderer adjust to the new orientation.
        vrLibrary.onOrientationChanged(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so these calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_md_using_surface_view);

        vrLibrary = createVRLibrary();
        // The two hotspot views from the layout go to the display-mode listener along with this
        // activity.
        List<View> hotspotViews = new LinkedList<View>();
        hotspotViews.add(findViewById(R.id.hotspot_point1));
        hotspotViews.add(findViewById(R.id.hotspot_point2));

        // Each spinner gets its label table, the renderer's current mode as the selected key and a
        // listener; the builder variable is reused for a new builder each time.
        SpinnerBuilder builder = SpinnerBuilder.create(this);
        builder.setItems(modeNames);
        builder.setSelectedKey(vrLibrary.getDisplayMode());
        builder.setListener(new DisplayModeListener(this, hotspotViews));
        builder.attachToSpinner(R.id.spinner_display);

        builder = SpinnerBuilder.create(this);
        builder.setItems(interactiveNames);
        builder.setSelectedKey(vrLibrary.getInteractiveMode());
        builder.setListener(new InteractiveModeListener(this));
        builder.attachToSpinner(R.id.spinner_interactive);

        builder = SpinnerBuilder.create(this);
        builder.setItems(projectionNames);
        builder.setSelectedKey(vrLibrary.getProjectionMode());
        builder.setListener(new ProjectionModeListener(this));
        builder.attachToSpinner(R.id.spinner_projection);

        // Built here but only connected in onStart and disconnected in onStop.
        apiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The renderer is destroyed after the superclass teardown.
        vrLibrary.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        vrLibrary.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        vrLibrary.onResume(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        apiClient.connect();
        AppIndex.AppIndexApi.start(apiClient, createAppIndexAction());
    }

    @Override
    public void onStop() {
        super.onStop();
        AppIndex.AppIndexApi.end(apiClient, createAppIndexAction());
        apiClient.disconnect();
    }
}

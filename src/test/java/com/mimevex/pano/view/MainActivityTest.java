package com.mimevex.pano.view;

import static com.mimevex.pano.view.CameraTestSupport.pumpUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.opengl.GLSurfaceView;
import android.view.View;

import backend.TestBackend;
import com.mimevex.m.pano.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private UsbDevice camera;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void openFromOptionsWithCameraPluggedIn() throws Exception {
        TestBackend.get();
        CameraTestSupport.prepareApp(2000 * CameraTestSupport.MB);
        camera = CameraTestSupport.camera();
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        CameraTestSupport.plugIn(camera);
        options.findViewById(R.id.options_back).performClick();
        OptionsTestSupport.idle(1600);
        Intent next = shadowOf(options).getNextStartedActivity();
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        main = controller.get();
        CameraTestSupport.drawGl((GLSurfaceView) main.findViewById(R.id.gl_view));
    }

    @Test
    public void previewStartsAndOverlayGoesOnceFramesArrive() throws Exception {
        View overlay = main.findViewById(R.id.re_main_disconnect_bg);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        pumpUntil(() -> MainActivity.cameraConnected, 10000);
        OptionsTestSupport.idle(100);
        assertEquals(View.GONE, overlay.getVisibility());
    }
}

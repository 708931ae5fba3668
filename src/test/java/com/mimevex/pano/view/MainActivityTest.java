/*
 * Opens the camera screen the way a user reaches it, from Options with the camera plugged in, and
 * checks preview, capture, recording, settings and the frame path to the decoder. Camera and
 * render threads run in real time while the main looper runs on a fake clock, so tests mix idle()
 * for fake time with pump() and pumpUntil() for both. Setup resets the statics earlier tests leave
 * behind, plugs in the camera, follows Options' back button to the started MainActivity intent and
 * draws one GL pass; teardown unplugs the camera if a test has not. Private parts such as the
 * camera handler, its UVCCamera, the frame callback and the renderer holder are reached through
 * ReflectionHelpers.
 */
package com.mimevex.pano.view;

import static com.mimevex.pano.view.CameraTestSupport.pump;
import static com.mimevex.pano.view.CameraTestSupport.pumpUntil;
import static com.mimevex.pano.view.OptionsTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.media.GlobalHelper;
import backend.BackendServer;
import backend.TestBackend;

import com.dorritix.xftool.util.AppConfig;
import com.dorritix.xftool.util.CameraController;
import com.dorritix.xftool.util.c.CharlesClient;
import com.dorritix.xftool.util.transtool.FileDataManager;
import com.dorritix.xftool.util.transtool.FileExtInfo;
import com.drarilor.dwpanolib.vrlib.filters.helper.MagicFilterType;
import com.drarilor.dwpanolib.vrlib.filters.utils.MagicParams;
import com.mimevex.m.pano.R;
import com.mimevex.m.pano.widgets.XFHorizontalScrollView;
import com.mimevex.m.pano.widgets.XFHorizontalScrollViewForFilter;
import com.serenegiant.usb.IFrameCallback;
import com.serenegiant.usb.Size;
import com.serenegiant.usb.UVCCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The camera screen, opened from Options' back with the camera plugged in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private UsbDevice camera;
    /**
     * Kept to drive pause, stop and destroy in teardown.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void openFromOptionsWithTheCameraPluggedIn() throws Exception {
        TestBackend.get(); // connecting reports the product to the backend
        CameraTestSupport.reset();
        // 2000 MB free, enough for the shutter; the low-storage test lowers it to 400 MB.
        CameraTestSupport.prepareApp(2000 * CameraTestSupport.MB);
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        camera = CameraTestSupport.camera();
        CameraTestSupport.plugIn(camera);
        options.findViewById(R.id.options_back).performClick();
        // Gives Options 1600 ms of fake time to start the next activity before its intent is read
        // below.
        idle(1600);
        Intent next = shadowOf(options).getNextStartedActivity();
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        main = controller.get();
        // Without this pass the renderer never gets a surface, since the GL thread does not run.
        CameraTestSupport.drawGl((GLSurfaceView) main.findViewById(R.id.gl_view));
    }

    @After
    public void unplugAndClose() throws Exception {
        // Some tests unplug the camera themselves; this avoids a second detach broadcast, and pump
        // gives the camera threads real time to shut down.
        if (CameraTestSupport.usb().getDeviceList().containsKey(camera.getDeviceName())) {
            CameraTestSupport.unplug(camera);
            pump(600);
        }
        controller.pause().stop().destroy();
        CameraTestSupport.reset();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        // 50 ms of fake time runs the work the click posts to the main looper.
        idle(50);
    }

    /** Taps the n-th item of one of the screen's horizontal lists. */
    private void tapItem(int listId, int n) {
        ((ViewGroup) main.findViewById(listId)).getChildAt(n).performClick();
        idle(50);
    }

    private int visibility(int id) {
        return main.findViewById(id).getVisibility();
    }

    private void waitForPreview() throws Exception {
        // cameraConnected changes while camera threads run in real time, so pumpUntil advances
        // both clocks; after 10 s the test fails instead of hanging.
        pumpUntil(() -> MainActivity.cameraConnected, 10000);
        idle(100);
    }

    private static Object cameraHandler() {
        return ReflectionHelpers.getField(CameraController.getInstance(), "cameraHandler");
    }

    private static UVCCamera uvcCamera() {
        // The handler holds its camera thread weakly as owner; that thread's getCamera returns the
        // UVCCamera in use.
        WeakReference<?> thread = ReflectionHelpers.getField(cameraHandler(), "owner");
        return ReflectionHelpers.callInstanceMethod(thread.get(), "getCamera");
    }

    private static File fileIn(String dir, String ext) {
        // listFiles gives null for a missing directory; that case and no match both yield null,
        // otherwise the last entry in listing order.
        File[] files = new File(dir).listFiles((d, name) -> name.endsWith(ext));
        return files == null || files.length == 0 ? null : files[files.length - 1];
    }

    private static String text(File f) throws Exception {
        // ISO-8859-1 maps each byte to one char, so binary JPEG content decodes without loss and
        // ASCII markers can be found with contains.
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
    }

    /** Shutter in photo mode; returns the stitched photo once its 360 metadata is written. */
    private File takePhoto() throws Exception {
        click(R.id.iv_main_shutter);
        // The file can exist before its 360 metadata is written, so the wait is for the GPano text
        // rather than for the file alone.
        pumpUntil(() -> {
            File f = fileIn(GlobalHelper.transDir, ".ljpg");
            try {
                return f != null && text(f).contains("GPano");
            } catch (Exception e) {
                return false;
            }
        }, 15000);
        return fileIn(GlobalHelper.transDir, ".ljpg");
    }

    @Test
    public void previewStartsAndTheOverlayGoesOnceFramesArrive() throws Exception {
        assertEquals(View.VISIBLE, visibility(R.id.re_main_disconnect_bg));
        waitForPreview();
        assertEquals(View.GONE, visibility(R.id.re_main_disconnect_bg));
        // The expected text begins with the vendor id 1D6B and product id 0102 that
        // CameraTestSupport.camera() gives the device.
        assertEquals("1D6B01020000", AppConfig.getInstance().getSerialNumber()); // the camera's serial, read on connect
    }

    @Test
    public void connectingReportsTheProductUnderTheSplashLogin() throws Exception {
        // Up to 100 rounds of 50 ms of real time for the splash login to finish.
        for (int i = 0; i < 100 && !CharlesClient.loggedIn; i++) {
            Thread.sleep(50);
        }
        assertTrue(CharlesClient.loggedIn);
        waitForPreview();
        String loginId = String.valueOf(CharlesClient.loginId);
        BackendServer server = TestBackend.get();
        // The report is matched by this login's id and product id 258, which is the camera's
        // 0x0102 in decimal.
        pumpUntil(() -> server.productStatuses().stream()
                .anyMatch(s -> s.get("loginId").equals(loginId) && s.get("productId").equals("258")), 5000);
    }

    @Test
    public void unpluggingReturnsToOptions() throws Exception {
        waitForPreview();
        CameraTestSupport.unplug(camera);
        // Only 100 ms of fake time passes before the checks, with no pump.
        idle(100);
        assertEquals(View.VISIBLE, visibility(R.id.re_main_disconnect_bg));
        assertFalse(MainActivity.cameraConnected);
        assertEquals(OptionsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void photoIsStitchedWithThumbnailExifAndXmpAndShowsInTheMediaList() throws Exception {
        waitForPreview();
        File photo = takePhoto();
        String base = GlobalHelper.stripExtension(photo.getName());
        // The origin copy keeps the stitched photo's base name and extension; the thumbnail is
        // stored under the bare base name.
        assertTrue(new File(GlobalHelper.originDir, base + ".ljpg").length() > 0); // the camera's dual-fisheye still
        assertTrue(new File(GlobalHelper.thumbDir, base).length() > 0);
        ExifInterface exif = new ExifInterface(photo.getPath());
        assertEquals(main.getString(R.string.app_name), exif.getAttribute(ExifInterface.TAG_MAKE));
        // The model text ends with the serial read on connect.
        assertEquals("V1.0.3.01D6B01020000", exif.getAttribute(ExifInterface.TAG_MODEL));
        assertTrue(text(photo).contains("equirectangular"));
        FileExtInfo entry = FileDataManager.getInstance().getFileExt(photo.getName());
        // With no beauty or filter chosen, the media entry records level 0, filter NONE and the
        // camera's product id.
        assertEquals(0, entry.getBeautyLevel());
        assertEquals("NONE", entry.getFilterStr());
        assertEquals(0x0102, entry.getPid()); // the camera's product id

        click(R.id.iv_main_media);
        Intent toOptions = shadowOf(main).getNextStartedActivity();
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class, toOptions).setup().get();
        idle(100);
        // Row 1 of the media list must open the viewer for this photo, passed as the name extra.
        OptionsTestSupport.tapRow(options.mediaFragment.refreshableList.getRefreshableView(), 1);
        assertEquals(photo.getName(), shadowOf(options).getNextStartedActivity().getStringExtra("name"));
    }

    private void chooseSelfTimer3s() {
        click(R.id.iv_main_setting);
        tapItem(R.id.li_main_camera_setting, 0); // self-timer
        tapItem(R.id.li_main_time_capture, 1); // 3s
    }

    @Test
    public void selfTimerCountsDownThenTakesThePhoto() throws Exception {
        waitForPreview();
        chooseSelfTimer3s();
        click(R.id.iv_main_shutter);
        TextView countdown = (TextView) main.findViewById(R.id.tv_main_timerTask);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        // The countdown shows 3 on the click itself and drops by one per second of fake time.
        assertEquals("3", countdown.getText().toString());
        idle(1000);
        assertEquals("2", countdown.getText().toString());
        idle(1000);
        assertEquals("1", countdown.getText().toString());
        // No original yet: the capture waits for the count to end.
        assertEquals(0, new File(GlobalHelper.originDir).list().length);
        idle(1000);
        assertEquals(View.GONE, countdown.getVisibility());
        // The capture runs on camera threads, so it is awaited in real time.
        pumpUntil(() -> fileIn(GlobalHelper.transDir, ".ljpg") != null, 15000);
    }

    @Test
    public void modeButtonsSwitchBetweenPhotoAndVideo() throws Exception {
        // Needs no preview: only the indicators and the shutter's drawable change.
        ImageView shutter = (ImageView) main.findViewById(R.id.iv_main_shutter);
        click(R.id.iv_main_video);
        assertEquals(View.VISIBLE, visibility(R.id.iv_main_video_indicator));
        assertEquals(View.GONE, visibility(R.id.iv_main_camera_indicator));
        assertEquals(R.drawable.shutter_video, shadowOf(shutter.getDrawable()).getCreatedFromResId());
        click(R.id.iv_main_camera);
        assertEquals(View.VISIBLE, visibility(R.id.iv_main_camera_indicator));
        assertEquals(View.GONE, visibility(R.id.iv_main_video_indicator));
        assertEquals(R.drawable.shutter, shadowOf(shutter.getDrawable()).getCreatedFromResId());
    }

    /** Starts a recording in video mode and gives the file a frame for its thumbnail. */
    private File startRecording() throws Exception {
        click(R.id.iv_main_video);
        click(R.id.iv_main_shutter);
        // The .lmp4 file already exists after the click and 50 ms of fake time.
        File video = fileIn(GlobalHelper.transDir, ".lmp4");
        assertNotNull(video);
        String path = video.getPath();
        // Shadow metadata for the file's path, so reading its size, duration and a frame at 1 s
        // (1,000,000 µs) for the thumbnail finds data.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "160");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(path, 1000000L, Bitmap.createBitmap(320, 160, Bitmap.Config.ARGB_8888));
        return video;
    }

    private String recordTime() {
        return ((TextView) main.findViewById(R.id.tv_main_recordOver)).getText().toString();
    }

    @Test
    public void recordingAVideoAndStoppingLeavesAnLmp4InTrans() throws Exception {
        waitForPreview();
        File video = startRecording();
        // pump advances fake and real time together, so the record timer and the writer threads
        // both move.
        pump(2000);
        assertTrue(main.recording);
        assertFalse("00:00".equals(recordTime()));
        click(R.id.iv_main_recording);
        pump(1500);
        // After stopping and 1.5 s for the writer, recording is off and the label reads 00:00
        // again.
        assertFalse(main.recording);
        assertEquals("00:00", recordTime());
        assertTrue(video.length() > 0);
        assertEquals("NONE", FileDataManager.getInstance().getFileExt(video.getName()).getFilterStr());
    }

    /** Lets seconds pass on the main clock (the one the record timer ticks on) until the label shows the time. */
    private void idleUntilRecordTime(String mmss) {
        // Up to 10000 steps of 100 ms, 1000 s of fake time, enough for 15:01 at 901 s.
        for (int i = 0; i < 10000 && !mmss.equals(recordTime()); i++) {
            idle(100);
        }
        assertEquals(mmss, recordTime());
    }

    @Test
    public void recordingStopsItselfAtFifteenMinutesWhileTheCapIsOn() throws Exception {
        waitForPreview();
        File video = startRecording();
        idleUntilRecordTime("14:59");
        assertTrue(main.recording);
        // 1.5 s more passes 15:00 while the cap is on, which must end the recording by itself;
        // pump then lets the file be finished.
        idle(1500);
        assertFalse(main.recording);
        pump(1000);
        assertEquals("00:00", recordTime());
        assertTrue(video.length() > 0);
    }

    @Test
    public void recordingGoesPastFifteenMinutesWithTheCapOff() throws Exception {
        AppConfig.getInstance().setRecord15Min(false); // Settings: record_15min off
        waitForPreview();
        startRecording();
        // At 15:01 with the cap off, recording goes on until it is stopped by hand below.
        idleUntilRecordTime("15:01");
        assertTrue(main.recording);
        click(R.id.iv_main_recording);
        pump(1000);
    }

    @Test
    public void resolutionChangeRestartsThePreviewAtTheNewSize() throws Exception {
        waitForPreview();
        click(R.id.iv_main_video);
        click(R.id.iv_main_setting);
        tapItem(R.id.li_main_record_setting, 0);
        tapItem(R.id.li_main_time_capture, 0); // 2560x1280
        // The change disconnects at once, so the flag is false before the reconnected preview is
        // awaited.
        assertFalse(MainActivity.cameraConnected);
        waitForPreview();
        // reset() sets the defaults to 1920x960, so 2560x1280 shows the chosen setting took
        // effect.
        Size size = uvcCamera().getPreviewSize();
        assertEquals(2560, size.width);
        assertEquals(1280, size.height);
    }

    @Test
    public void exposureSliderSetsTheCameraBrightness() throws Exception {
        waitForPreview();
        click(R.id.iv_main_setting);
        tapItem(R.id.li_main_camera_setting, 1); // exposure
        SeekBar slider = (SeekBar) main.findViewById(R.id.sb_main_seekBar);
        assertEquals(View.VISIBLE, visibility(R.id.re_main_seekBar_parents));
        float y = slider.getHeight() / 2f;
        // Drags the thumb from half to 90% of the bar's width along its vertical middle.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, slider.getWidth() * 0.5f, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, slider.getWidth() * 0.9f, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, slider.getWidth() * 0.9f, y, 0));
        pump(300);
        int chosen = slider.getProgress();
        assertTrue(chosen > 50);
        // The camera's brightness follows the slider's progress exactly; the return button then
        // sets it back to 50.
        assertEquals(chosen, uvcCamera().getBrightness());
        click(R.id.iv_main_seekBar_return);
        pump(300);
        assertEquals(50, uvcCamera().getBrightness());
    }

    @Test
    public void beautyAndFilterGoToTheRendererAndTheStitcher() throws Exception {
        waitForPreview();
        click(R.id.iv_main_beautify);
        tapItem(R.id.li_main_beautify, 2); // middle: level 3
        tapItem(R.id.li_main_filter, 2); // sketch
        // The choice reaches both the static MagicParams level and the renderer holder's own level
        // and filter fields.
        assertEquals(3, MagicParams.beautyLevel);
        Object holder = ReflectionHelpers.getField(cameraHandler(), "mRendererHolder");
        assertEquals(3, (int) ReflectionHelpers.getField(holder, "mBeautyLevel"));
        assertEquals(MagicFilterType.SKETCH, ReflectionHelpers.getField(holder, "mFilterType"));
        click(R.id.iv_main_beautify);
        File photo = takePhoto();
        FileExtInfo entry = FileDataManager.getInstance().getFileExt(photo.getName());
        // The photo's media entry records the same level and filter the renderer used.
        assertEquals(3, entry.getBeautyLevel());
        assertEquals("SKETCH", entry.getFilterStr());
    }

    @Test
    public void lowStorageBlocksTheShutterAndStopsARecording() throws Exception {
        waitForPreview();
        // With 400 MB free the shutter must take nothing and the bottom bar stays shown.
        CameraTestSupport.setFreeSpace(400 * CameraTestSupport.MB);
        click(R.id.iv_main_shutter);
        pump(2000);
        assertEquals(0, new File(GlobalHelper.originDir).list().length);
        assertEquals(View.VISIBLE, visibility(R.id.re_main_bottomBar));

        // Enough space again to start recording, then lowered while it runs.
        CameraTestSupport.setFreeSpace(2000 * CameraTestSupport.MB);
        startRecording();
        CameraTestSupport.setFreeSpace(400 * CameraTestSupport.MB);
        idle(10500); // the capacity check every 10 s
        assertFalse(main.recording);
        // Lets the writer threads finish the stopped file before teardown.
        pump(1000);
    }

    @Test
    public void unpluggingADeviceWithoutAProductNameKeepsTheCamera() throws Exception {
        waitForPreview();
        // A second device with other ids, no product name and no permission; its attach and detach
        // must leave the camera connected.
        UsbDevice nameless = new UsbDevice.Builder("/dev/bus/usb/001/003", 0x046d, 0xc52b, 0, 0, 0, "Maker", null, "1.00",
                new UsbConfiguration[0], "SER2", false, false, false, false, false).build(new IUsbSerialReader.Default());
        shadowOf(CameraTestSupport.usb()).addOrUpdateUsbDevice(nameless, false); // plugged in, no permission asked yet
        main.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, nameless));
        idle(100);
        CameraTestSupport.unplug(nameless);
        idle(100);
        assertTrue(MainActivity.cameraConnected);
        assertFalse(main.isFinishing());
    }

    /** The codec the decoder feeds: records the inputs the camera marked (0x7E, then a number), and an empty input (end of stream). */
    private static List<Integer> recordCodecInputs() {
        // Synchronized because the codec thread adds while the test thread reads.
        List<Integer> inputs = Collections.synchronizedList(new ArrayList<>());
        // The processor runs per input buffer: an empty one is recorded as -1, one of at least 7
        // bytes with 0x7E at offset 5 as its byte at offset 6, and every input is copied to the
        // output.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(512, 512, (in, out) -> {
            if (!in.hasRemaining()) {
                inputs.add(-1);
            } else if (in.remaining() > 6 && in.get(in.position() + 5) == 0x7E) {
                inputs.add((int) in.get(in.position() + 6));
            }
            out.put(in);
        }));
        return inputs;
    }

    private static IFrameCallback cameraFrames() {
        return ReflectionHelpers.getField(uvcCamera(), "frameCallback");
    }

    @Test
    public void framesComingFasterThanTheCodecTakesThemAllReachItInOrder() throws Exception {
        List<Integer> inputs = recordCodecInputs();
        waitForPreview();
        for (int i = 0; i < 30; i++) {
            // Each frame is a start code, the byte 0x41, the 0x7E marker and the index i, sent
            // back to back from the test thread.
            cameraFrames().onFrame(ByteBuffer.wrap(new byte[]{0, 0, 0, 1, 0x41, 0x7E, (byte) i}));
        }
        pumpUntil(() -> inputs.size() >= 30, 10000);
        for (int i = 0; i < 30; i++) {
            // Position i must hold index i: nothing dropped or reordered on the way to the codec.
            assertEquals(i, (int) inputs.get(i));
        }
    }

    @Test
    public void anEmptyFrameEndsTheStreamAtTheCodec() throws Exception {
        List<Integer> inputs = recordCodecInputs();
        waitForPreview();
        // A zero-length frame must reach the codec as an empty input.
        cameraFrames().onFrame(ByteBuffer.allocate(0));
        pumpUntil(() -> inputs.contains(-1), 5000);
    }

    @Test
    public void aBurstThatFillsTheDecoderQueueWhileTheCodecIsBusyGoesOnOnceItIsFree() throws Exception {
        CountDownLatch inCodec = new CountDownLatch(1), codecFree = new CountDownLatch(1);
        // Only the first frame carries 0x7E at offset 5; its input holds the codec until codecFree
        // is released.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(512, 512, (in, out) -> {
            if (in.remaining() > 5 && in.get(in.position() + 5) == 0x7E) {
                inCodec.countDown();
                try {
                    codecFree.await(); // a slow hardware decoder
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            out.put(in);
        }));
        waitForPreview();
        IFrameCallback frames = cameraFrames();
        frames.onFrame(ByteBuffer.wrap(new byte[]{0, 0, 0, 1, 0x41, 0x7E}));
        assertTrue(inCodec.await(5, TimeUnit.SECONDS));
        Thread burst = new Thread(() -> {
            for (int i = 0; i < 10001; i++) {
                // The burst frames are 5 bytes with no marker, so once the codec is free they pass
                // straight through.
                frames.onFrame(ByteBuffer.wrap(new byte[]{0, 0, 0, 1, 0x41}));
            }
        });
        burst.start();
        // Waits for 5 checks in a row, 100 ms apart, in which the burst thread is not RUNNABLE,
        // that is, held inside onFrame.
        for (int still = 0; still < 5; ) { // the burst stands still: the decoder's queue is full
            Thread.sleep(100);
            still = burst.getState() == Thread.State.RUNNABLE ? 0 : still + 1;
        }
        codecFree.countDown();
        burst.join(10000);
        // Once the codec is freed, all 10001 frames must be accepted within 10 s.
        assertFalse(burst.isAlive());
    }

    @Test
    public void eachSoundReleasesThePlayerOfTheSoundBefore() throws Exception {
        waitForPreview();
        chooseSelfTimer3s();
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer created during the countdown; the finally block removes the
        // listener again.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        try {
            click(R.id.iv_main_shutter); // the timer's start sound
            idle(3000); // a sound each second, then the shutter's on the last
        } finally {
            ShadowMediaPlayer.setCreateListener(null);
        }
        for (MediaPlayer earlier : players.subList(0, players.size() - 1)) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(earlier).getState());
        }
        // Five players in all; every one but the last must be released, state END, and the last
        // must not be.
        assertEquals(5, players.size());
        assertNotEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(4)).getState());
        // Waits for the capture so no camera work is left running at teardown.
        pumpUntil(() -> fileIn(GlobalHelper.transDir, ".ljpg") != null, 15000);
    }

    @Test
    public void settingsBarGivenItsDataAgainKeepsOneRowThatWorks() throws Exception {
        XFHorizontalScrollView bar = (XFHorizontalScrollView) main.findViewById(R.id.hs_main_camera_setting);
        LinearLayout row = (LinearLayout) main.findViewById(R.id.li_main_camera_setting);
        // Gives the bar its data a second time; the row must hold one set of items, not two.
        bar.setData(row, GlobalHelper.timeCaptureIcons.length, GlobalHelper.timeCaptureLabels, GlobalHelper.timeCaptureIcons);
        idle(50);
        assertEquals(GlobalHelper.timeCaptureIcons.length, row.getChildCount());
        click(R.id.iv_main_setting);
        tapItem(R.id.li_main_camera_setting, 0); // self-timer
        // Picking an item must still hide the bar after the second setData.
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void filterBarSelectedRightAfterItsDataShowsOneRowWithThatFilterMarked() throws Exception {
        XFHorizontalScrollViewForFilter bar = new XFHorizontalScrollViewForFilter(main);
        LinearLayout row = new LinearLayout(main);
        int n = GlobalHelper.demoIcons.length;
        int[] tapped = {-1};
        bar.setOnItemClickListener((barId, item, position) -> tapped[0] = position);
        // Select right after the first setData, then give the data again: the row must hold n
        // items with the marker shown on item 2.
        bar.setData(row, n, GlobalHelper.filterLabels, GlobalHelper.demoIcons);
        bar.setSelect(2);
        idle(50);
        bar.setData(row, n, GlobalHelper.filterLabels, GlobalHelper.demoIcons);
        idle(50);
        assertEquals(n, row.getChildCount());
        assertEquals(View.VISIBLE, row.getChildAt(2).findViewById(R.id.re_main_filter).getVisibility());
        assertEquals(View.GONE, row.getChildAt(0).findViewById(R.id.re_main_filter).getVisibility());
        row.getChildAt(0).performClick();
        // Clicking an item reports its position to the listener.
        assertEquals(0, tapped[0]);
    }
}

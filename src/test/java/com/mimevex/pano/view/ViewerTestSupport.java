package com.mimevex.pano.view;

import static com.mimevex.pano.view.OptionsTestSupport.idle;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.drarilor.dwpanolib.vrlib.MD360Renderer;
import com.drarilor.dwpanolib.vrlib.MDVRLibrary;
import com.mimevex.m.pano.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import app.media.GlobalHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** Opening a viewer the way the media list does, and the steps the viewer tests share. */
final class ViewerTestSupport {

	private static final List<ActivityController<?>> opened = new ArrayList<>();

	/** As MediaChildClickListener starts it: name, and path in the trans folder. */
	static <T extends Activity> T open(Class<T> viewer, String name) {
		return open(viewer, new Intent(RuntimeEnvironment.getApplication(), viewer)
				.putExtra("name", name).putExtra("path", GlobalHelper.transDir + File.separator + name));
	}

	static <T extends Activity> T open(Class<T> viewer, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(viewer, intent).setup();
		opened.add(controller);
		idle(100);
		return controller.get();
	}

	/** Ends the screens a test opened, so no popup, player or timer outlives it. */
	static void closeAll() {
		for (ActivityController<?> controller : opened) {
			controller.pause().stop().destroy();
		}
		opened.clear();
		idle(10);
	}

	/** The GL thread never runs under Robolectric: create the surface and draw one frame here. */
	static void drawFrame(MDVRLibrary library, boolean create) {
		MD360Renderer renderer = library.getRenderer();
		if (create) {
			renderer.onSurfaceCreated(null, null);
			renderer.onSurfaceChanged(null, 800, 400);
			idle(10);
		}
		renderer.onDrawFrame(null);
	}

	static Object plugin(MDVRLibrary library, String field) {
		return ReflectionHelpers.getField(ReflectionHelpers.getField(library, "mPlugin"), field);
	}

	/** Taps an item of a bottom bar / panel container. */
	static void tapItem(Activity activity, int container, int position) {
		((ViewGroup) activity.findViewById(container)).getChildAt(position).performClick();
		idle(50);
	}

	/** Taps a row of the "more" popup: rows 0 and 1 by their toggle, 2 to 4 by the row. */
	static void tapMore(PopupWindow popup, int position) {
		ListView list = (ListView) popup.getContentView().findViewById(R.id.lv_show_more);
		View row = list.getAdapter().getView(position, null, list);
		View target = row.findViewById(position < 2 ? R.id.tb_show_more : R.id.re_show_more_popup);
		target.performClick();
		idle(50);
	}

	/** Opens a viewer's "more" menu unless its popup is still open, and taps a row. */
	static void more(Activity viewer, Supplier<PopupWindow> popup, int row) {
		if (popup.get() == null) {
			viewer.findViewById(R.id.iv_show_photo_video_more).performClick();
			idle(50);
		}
		tapMore(popup.get(), row);
	}

	/** A tap (down, then up) on the panorama view. */
	static void tapPanorama(Activity viewer) {
		View gl = viewer.findViewById(R.id.gl_view);
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			MotionEvent event = MotionEvent.obtain(0, action == MotionEvent.ACTION_UP ? 50 : 0, action, 100, 100, 0);
			gl.dispatchTouchEvent(event);
			event.recycle();
		}
		idle(50);
	}

	private ViewerTestSupport() {
	}
}

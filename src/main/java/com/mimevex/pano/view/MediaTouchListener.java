/*
 * While the fragment is editing, any touch sets edit mode again on the options activity. Returning
 * false lets the event go on to other handlers.
 */
package com.mimevex.pano.view;

import android.view.MotionEvent;
import android.view.View;

class MediaTouchListener implements View.OnTouchListener {
	final MediaFragment fragment;

	MediaTouchListener(MediaFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		if (fragment.editing) {
			fragment.optionsActivity.setEditMode(true);
		}
		return false;
	}
}

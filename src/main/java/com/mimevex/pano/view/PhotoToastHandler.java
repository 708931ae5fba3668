/*
 * Shows viewer status by message code. Code 999 toasts a conversion failure, 0 shows the progress
 * view, and 1 toasts the text of obj.
 */
package com.mimevex.pano.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.mimevex.m.pano.R;

class PhotoToastHandler extends Handler {
	final XFShowPhotoActivity activity;

	PhotoToastHandler(XFShowPhotoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message paramMessage) {
		switch (paramMessage.what) {
			case 999:
				Toast.makeText(activity, "Sorry, file can't convert to pano!", Toast.LENGTH_LONG).show();
				break;
			case 0:
				activity.findViewById(R.id.progress).setVisibility(View.VISIBLE);
				break;
			case 1:
				// For code 1, obj must be non-null. Any other code is ignored.
				String str = paramMessage.obj.toString();
				Toast.makeText(activity, str, Toast.LENGTH_LONG).show();
		}
	}
}

/*
 * Turns a tap on a beautify text item into the photo viewer's beauty level. It updates the bar,
 * the label and the VR library to match.
 */
package com.mimevex.pano.view;

import android.view.View;

import com.mimevex.m.pano.widgets.XFHorizontalScrollViewForText;

import app.media.util.Logger;

class BeautifyTextSelectListener implements XFHorizontalScrollViewForText.BeautifyTextListener {
	final XFShowPhotoActivity activity;

	BeautifyTextSelectListener(XFShowPhotoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(int index, View view, int count) {
		Logger.debug("XFShowActivity", "rptest onClick beautify ---- count = " + count);
		this.activity.dismissMorePopupWindow();
		// The tapped view's tag must be a BeautifyTextItem. Its text is copied into beautifyText
		// below.
		this.activity.beautifyListener = (XFHorizontalScrollViewForText.BeautifyTextItem) view.getTag();
		this.activity.beautifyBar.setSelectCount(count);
		this.activity.beautifyText.setText(this.activity.beautifyListener.text.getText());
		// Selection counts 0 to 3 map to levels 0, 1, 3 and 5, so count 2 gives level 3. Any other
		// count keeps the previous level, and that level is still passed to changeBeautyLevel.
		if (count == 0) {
			this.activity.beautyLevel = 0;
		}
		else if (count == 1) {
			this.activity.beautyLevel = 1;
		}
		else if (count == 2) {
			this.activity.beautyLevel = 3;
		}
		else if (count == 3) {
			this.activity.beautyLevel = 5;
		}
		this.activity.vrLibrary.changeBeautyLevel(this.activity.beautyLevel);
		Logger.debug("XFShowActivity", "rptest onClick beautify---- count = " + count + " end");
	}
}

/*
 * Handles taps on media entries in the fragment's expandable list. In editing mode it only sets
 * edit mode again. In share-selection mode it toggles the entry's selection and asks for a
 * refresh. Otherwise it opens the file in the photo or video viewer.
 */
package com.mimevex.pano.view;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import java.io.File;

import app.file.model.MediaFile;
import app.media.GlobalHelper;
import app.media.util.Logger;

class MediaChildClickListener implements ExpandableListView.OnChildClickListener {
	final MediaFragment fragment;

	MediaChildClickListener(MediaFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onChildClick(ExpandableListView expandableListView, View view,
			int groupPosition, int childPosition, long id) {
		// Editing takes priority over share selection, so a tap while editing never changes the
		// selection.
		if (fragment.editing) {
			fragment.optionsActivity.setEditMode(true);
			return false;
		}
		if (fragment.shareBarVisible) {
			fragment.adapter.toggleSelection(groupPosition, childPosition, fragment
					.topBarHidden);
			fragment.sendRefreshMessage();
			return false;
		}
		MediaFile mediaFile = (MediaFile) fragment.adapter.getChild(
				groupPosition, childPosition);
		Logger.info("MediaFragment", "onclick ----------- " + mediaFile);
		// Type 1 opens XFShowPhotoActivity and every other type opens XFShowVideoActivity. Both
		// get the name, its full path under GlobalHelper.transDir, and request code 40961.
		if (mediaFile.getType() == 1) {
			Intent intent = new Intent(fragment.getActivity(),
					XFShowPhotoActivity.class);
			intent.putExtra("name", mediaFile.getName());
			intent.putExtra(
					"path",
					GlobalHelper.transDir + File.separator
							+ mediaFile.getName());
			fragment.startActivityForResult(intent, 40961);
		} else {
			Intent intent = new Intent(fragment.getActivity(),
					XFShowVideoActivity.class);
			intent.putExtra("name", mediaFile.getName());
			intent.putExtra(
					"path",
					GlobalHelper.transDir + File.separator
							+ mediaFile.getName());
			fragment.startActivityForResult(intent, 40961);
		}
		return false;
	}
}

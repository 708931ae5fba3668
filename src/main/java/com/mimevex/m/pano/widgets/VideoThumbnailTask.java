package com.mimevex.m.pano.widgets;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import app.file.model.MediaFile;
import app.media.util.Logger;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes the missing thumbnail of a video: a frame of the video at url, saved as a JPEG to the
 * item's thumb path. Only a saved thumbnail refreshes the list (message 0); a failure posts
 * nothing, since a refresh rebinds the row and would start this again.
 */
class VideoThumbnailTask implements Runnable {
	final MediaExpandableListAdapter adapter;
	final String url;
	final MediaFile item;

	VideoThumbnailTask(MediaExpandableListAdapter adapter, String url, MediaFile item) {
		this.adapter = adapter;
		this.url = url;
		this.item = item;
	}

	@Override
	public void run() {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(url, MediaStore.Images.Thumbnails.MINI_KIND);
		if (bitmap == null) {
			Logger.log("VideoThumbnailTask", "no thumbnail for " + url);
			return;
		}
		try (FileOutputStream out = new FileOutputStream(item.getThumbPath())) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			Logger.log("VideoThumbnailTask", "thumbnail not saved: " + e);
			return;
		}
		adapter.h.sendEmptyMessage(0);
	}
}

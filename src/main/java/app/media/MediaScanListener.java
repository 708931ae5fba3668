/*
 * Receives media scanner completion callbacks from scanFile and only logs each scanned path with
 * its assigned Uri.
 */
package app.media;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
	MediaScanListener() {
	}

	public void onScanCompleted(String path, Uri uri) {
		Log.v("MediaScanWork", "file " + path
				+ " was scanned seccessfully: " + uri);
	}
}

/*
 * Acts on the platform chosen in the share dialog for the fragment's selected item. A usable
 * platform either starts transcoding the item into a temporary MP4, with the fragment's
 * transferListener attached, or opens XFSharePhotoActivity with the item's saved or default edit
 * settings. A platform with a non-empty hint instead posts a not-installed tip through the
 * fragment's handler. In every case the share dialog is dismissed.
 */
package com.mimevex.pano.view;

import android.content.Intent;
import android.os.Message;

import com.drarilor.dwpanolib.vrlib.filters.helper.MagicFilterType;
import com.dorritix.xftool.util.c.CharlesClient;
import com.dorritix.xftool.util.transtool.FileDataManager;
import com.dorritix.xftool.util.transtool.FileExtInfo;
import com.dorritix.xftool.util.transtool.MediaTransTool;
import com.dorritix.xftool.util.transtool.TransTask;
import com.mimevex.m.pano.R;
import com.mimevex.m.pano.widgets.ShareDialog;

import app.media.GlobalHelper;
import app.media.util.PrefsHelper;

import java.io.File;
import java.util.Date;

class SharePlatformListener implements ShareDialog.OnShareSelectListener {
	final MediaFragment fragment;

	SharePlatformListener(MediaFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * An empty hint means the platform can be used. Any other hint is formatted into a
	 * not-installed tip and sent as msgShowTip.
	 */
	@Override
	public void onShareSelected(String platform) {
		String message = GlobalHelper.getShareHint(this.fragment.getContext(), platform);
		if ("".equals(message)) {
			// Any name that contains "mp4" in any case counts as MP4, for example "CLIP.MP4". This
			// decides whether Facebook and local saving transcode or open the photo share screen.
			boolean isMp4 = this.fragment.selectedItem.getName().toLowerCase().contains("mp4");
			this.fragment.dismissShareDialog();
			// These platforms transcode first. The label goes in sharePlatform for msgShareTranscoded and the
			// output path goes in sharePath. All other choices open the photo share screen.
			if (platform.equals(this.fragment.getResources().getString(R.string.share_youku))
					|| platform.equals(this.fragment.getResources().getString(R.string.share_youtobe))
					|| (isMp4 && platform.equals(this.fragment.getResources().getString(R.string.share_facebook)))
					|| (isMp4 && platform.equals(this.fragment.getResources().getString(R.string.share_local)))
					|| platform.equals(this.fragment.getResources().getString(R.string.share_veer))) {
				this.fragment.sharePlatform = platform;
				FileExtInfo fileInfo = FileDataManager.getInstance().getFileExt(this.fragment.selectedItem.getName());
				// With no saved info, beauty defaults to 0 and the filter to "NONE". The pid comes
				// from CharlesClient, else the stored preference, else 2.
				if (fileInfo == null) {
					int pid = CharlesClient.productId;
					if (pid == -1) {
						if (PrefsHelper.contains(this.fragment.getActivity(), "pid")) {
							pid = (Integer) PrefsHelper.get(this.fragment.getActivity(), "pid", Integer.valueOf(2));
						}
						else {
							pid = 2;
						}
					}
					fileInfo = new FileExtInfo(this.fragment.selectedItem.getName(), 0, "NONE", pid);
				}
				// The loading dialog is shown and the transcoder listener is set before the
				// transcode starts.
				this.fragment.showLoadingDialog();
				MediaTransTool.getInstance().setListener(this.fragment.transferListener);
				String date = GlobalHelper.formatDate(new Date(System.currentTimeMillis()), "yyyyMMdd_HHmmsss");
				// The output goes to tmpDir/share_<timestamp>_1.mp4. The same value is kept in
				// sharePath, where msgShareTranscoded reads it.
				this.fragment.sharePath = GlobalHelper.tmpDir + File.separator + "share_" + date + "_1.mp4";
				// The source is the item under transDir. The four trailing arguments are empty
				// strings.
				TransTask task = new TransTask(this.fragment.getActivity(), this.fragment.selectedItem.getName(), GlobalHelper.transDir + File.separator
						+ this.fragment.selectedItem.getName(), this.fragment.sharePath, "", "", "", "");
				// The transcode gets the filter string and beauty level from the saved info or
				// from the defaults.
				MediaTransTool.getInstance().transVideoFile(task, fileInfo.getFilterStr(), fileInfo.getBeautyLevel());
			} else {
				FileDataManager.getInstance().filterTypeToString(MagicFilterType.NONE);
				Intent intent = new Intent();
				// Starting p at 2 gives the same pid fallback as the transcode branch. A set
				// CharlesClient id wins, then a stored pid, then 2.
				int p = 2;
				FileExtInfo fileInfo = FileDataManager.getInstance().getFileExt(this.fragment.selectedItem.getName());
				if (fileInfo == null) {
					if (CharlesClient.productId == -1) {
						if (PrefsHelper.contains(this.fragment.getActivity(), "pid")) {
							p = (Integer) PrefsHelper.get(this.fragment.getActivity(), "pid", Integer.valueOf(2));
						}
					} else {
						p = CharlesClient.productId;
					}
					fileInfo = new FileExtInfo(this.fragment.selectedItem.getName(), 0, "NONE", p);
				}
				String filter = fileInfo.getFilterStr();
				int beauty = fileInfo.getBeautyLevel();
				int pid = fileInfo.getPid();
				String name = this.fragment.selectedItem.getName();
				String path = GlobalHelper.transDir + File.separator + this.fragment.selectedItem.getName();
				intent.putExtra("name", name);
				intent.putExtra("platform", platform);
				intent.putExtra("path", path);
				intent.putExtra("beauty", beauty);
				intent.putExtra("filter", filter);
				intent.putExtra("pid", pid);
				intent.setClass(this.fragment.getActivity(), XFSharePhotoActivity.class);
				// The activity starts with request code 45057 and carries the name, platform,
				// path, beauty, filter and pid.
				this.fragment.startActivityForResult(intent, 45057);
			}
		} else {
			Message msg1 = this.fragment.handler.obtainMessage();
			msg1.what = MediaFragment.msgShowTip;
			// The hint is inserted into the share_app_not_installed format string, and the tip is
			// sent as msgShowTip.
			msg1.obj = String.format(this.fragment.optionsActivity.getResources().getString(R.string.share_app_not_installed), message);
			this.fragment.handler.sendMessage(msg1);
			this.fragment.dismissShareDialog();
		}
	}
}

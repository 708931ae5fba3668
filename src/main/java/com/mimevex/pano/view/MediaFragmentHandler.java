/*
 * Runs MediaFragment's UI work on the handler's thread. Each message code is sent to a fragment
 * method or a widget update. Depending on the code, the obj payload is read as a Boolean or a
 * String. SharePlatformListener posts msgShowTip here and sets the fields that msgShareTranscoded
 * reads.
 */
package com.mimevex.pano.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.mimevex.m.pano.R;
import com.mimevex.m.pano.widgets.TipHelper;

import app.media.GlobalHelper;
import app.media.util.ToastHelper;

class MediaFragmentHandler extends Handler {
	final MediaFragment fragment;

	MediaFragmentHandler(MediaFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
			case MediaFragment.msgUpdateCount:
				fragment.updateSelectedCount();
				break;
			case MediaFragment.msgCancelSelection:
				fragment.cancelSelection();
				break;
			case MediaFragment.msgSelectAll:
				fragment.refreshSelectionState();
				break;
			case MediaFragment.msgReloadFiles:
				fragment.refreshFileListPullDown();
				break;
			case MediaFragment.msgRefreshComplete:
				// A completion that arrives before the list exists does nothing, so refreshing is
				// cleared only when the list is present.
				if (fragment.refreshableList != null) {
					fragment.refreshableList.onRefreshComplete();
					fragment.refreshing = false;
				}
				break;
			case MediaFragment.msgDismissDeleteDialog:
				// deleteDialog must already exist when this code arrives.
				fragment.deleteDialog.dismiss();
				break;
			case MediaFragment.msgSetPullMode:
				// obj must be a Boolean. True turns pull-to-refresh off, and false allows pulling
				// from the top.
				fragment.refreshableList.setMode((Boolean) msg.obj ? PullToRefreshBase.Mode.DISABLED
						: PullToRefreshBase.Mode.PULL_FROM_START);
				break;
			case MediaFragment.msgNotifyAdapter:
				if (fragment.adapter != null) {
					fragment.adapter.notifyDataSetChanged();
				}
				break;
			case MediaFragment.msgShowTip:
				String tip = (String) msg.obj;
				// The tip is attached to the media_parent view inside the fragment's root view.
				TipHelper.show(fragment.optionsActivity, tip, (ViewGroup) fragment.rootView.findViewById(R.id.media_parent));
				break;
			case MediaFragment.msgLoadingText:
				// Text updates are dropped when no loading dialog is showing.
				if (fragment.loadingDialog != null && fragment.loadingDialog.isShowing()) {
					String text = (String) msg.obj;
					fragment.loadingDialog.setMessage(text);
				}
				break;
			// sharePlatform and sharePath are set by SharePlatformListener. A label matching none of
			// the share strings only dismisses the dialog and rescans.
			case MediaFragment.msgShareTranscoded:
				fragment.dismissLoadingDialog();
				// The root directory is rescanned before the chosen platform's share call runs.
				GlobalHelper.scanMediaFile((Context) fragment.getActivity(), GlobalHelper.rootDir);
				if (fragment.sharePlatform.equals(fragment.getResources().getString(R.string.share_youku))) {
					GlobalHelper.shareToYouku(fragment.getActivity(), fragment.sharePath);
				} else if (fragment.sharePlatform.equals(fragment.getResources().getString(R.string.share_youtobe))) {
					GlobalHelper.shareToYoutube(fragment.getActivity(), fragment.sharePath);
				} else if (fragment.sharePlatform.equals(fragment.getResources().getString(R.string.share_facebook))) {
					GlobalHelper.shareToFacebook(fragment.getActivity(), fragment.sharePath);
				} else if (fragment.sharePlatform.equals(fragment.getResources().getString(R.string.share_veer))) {
					GlobalHelper.shareMedia(fragment.getActivity(), fragment.sharePath);
				}
				break;
			case MediaFragment.msgSaveLocalResult:
				fragment.dismissLoadingDialog();
				// obj must be a Boolean. It picks the success or failure string shown in the
				// toast.
				String result = (Boolean) msg.obj ? fragment.getActivity().getResources().getString(R.string.share_local_success) : fragment.getActivity().getResources()
						.getString(R.string.share_local_fail);
				ToastHelper.show(fragment.getActivity(), result);
				break;
		}
	}
}

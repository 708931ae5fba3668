/*
 * Lists the files in GlobalHelper.transDir in a pull-to-refresh expandable list, grouped by the
 * text before the first underscore of each file name, and lets the user select, share or delete
 * them. onCreateView inflates and binds the views once, builds the groups with loadMediaFiles and
 * hands them to MediaExpandableListAdapter; refreshFileListPullDown later rebuilds the groups and
 * feeds them to the same adapter. Listeners and background work reach the UI by posting the
 * message codes below to the handler, which is built with a reference to this fragment. Selection
 * state is split between the adapter and the flags editing, allSelected, shareBarVisible and
 * topMediaExpanded. transferListener is registered with MediaTransTool in onResume and cleared in
 * onStop.
 */
package com.mimevex.pano.view;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.tencent.tauth.Tencent;
import com.dorritix.xftool.util.transtool.FileDataManager;
import com.dorritix.xftool.util.transtool.MediaTransTool;
import com.dorritix.xftool.util.transtool.VideoTaskListener;
import com.dorritix.xftool.util.upload.ShareUploader;
import com.mimevex.m.pano.R;
import com.mimevex.m.pano.widgets.LoadingDialog;
import com.mimevex.m.pano.widgets.MediaExpandableListAdapter;
import com.mimevex.m.pano.widgets.ShareDialog;
import app.file.model.MediaFile;
import app.media.GlobalHelper;
import app.media.util.Logger;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class MediaFragment extends Fragment implements View.OnClickListener{
	// message codes handled by handler
	static final int msgUpdateCount = 1;
	static final int msgCancelSelection = 2;
	static final int msgSelectAll = 3;
	static final int msgReloadFiles = 4;
	static final int msgRefreshComplete = 5;
	static final int msgDismissDeleteDialog = 6;
	static final int msgSetPullMode = 7;
	static final int msgNotifyAdapter = 8;
	static final int msgShowTip = 9;
	static final int msgLoadingText = 10;
	static final int msgShareTranscoded = 11;
	static final int msgSaveLocalResult = 12;
	
	/**
	 * Maps a date key (the part of a file name before the first underscore) to the files carrying
	 * it; replaced with a new map on every load or refresh.
	 */
	private HashMap<String, List<MediaFile>> groupedFiles;
	/**
	 * Inflated once in onCreateView and reused when the view is recreated, so bindViews and the
	 * first load run only once per fragment instance.
	 */
	View                              rootView;
	ShareDialog    shareDialog;
	
	private Button optionsTextButton; 
	private ImageView multipleImage;
	private ImageView shareImage;
	private ImageView shareSelectorImage;
	private ImageView selectAllImage;
	public ImageView deleteImage;
	private ImageView exitImage;
	private ImageView topbarBottomImage;
	private ImageView media1Image;
	private ImageView media2Image;
	private ImageView media3Image;
	private RelativeLayout topMediaRelative;
	private RelativeLayout selectorRelative;
	LoadingDialog loadingDialog;
	LoadingDialog deleteDialog;
	private LinearLayout topMediaLayout;
	private LinearLayout topMedia1Layout;
	private TextView selectedCountText;
	private LinearLayout topMedia2Layout;
	private LinearLayout topMedia3Layout;
	private TextView media1Text;
	private TextView media2Text;
	private TextView media3Text;
	PullToRefreshExpandableListView         refreshableList;
	private ExpandableListView              expandableList;
	public MediaExpandableListAdapter adapter;
	OptionsActivity optionsActivity;
	/**
	 * Set to true by refreshFileListPullDown; nothing in this class sets it back to false.
	 */
	boolean refreshing = false;
	boolean topBarHidden = false;
	String sharePath = "";
	String sharePlatform = "";
	MediaFile selectedItem;
	private ShareDialog.OnShareSelectListener shareListener = new SharePlatformListener(this);
	
	public boolean editing = false;
	private boolean allSelected = false;
	/**
	 * Flipped, not set, by every setTopMediaVisible call, so it stays correct only while calls
	 * alternate between true and false.
	 */
	private boolean topMediaExpanded = false;
	/**
	 * Flipped by toggleShareBar and set by setSelectMode; onClick passes its current value back
	 * into both, so each tap moves to the other state.
	 */
	public boolean shareBarVisible = false;
	public VideoTaskListener transferListener = new MediaTransferListener(this);
	/**
	 * Receives every message code above; messages sent from bindViews and elsewhere run later on
	 * the handler's thread, not inline.
	 */
	Handler handler = new MediaFragmentHandler(this);


	
	/**
	 * Highlights tab 1, 2 or 3 by swapping icon resources and text colors and greys out the other
	 * two; any other index leaves all three unchanged.
	 */
	private void selectTab(int index){
		switch(index){
		case 1:
			media1Image.setImageResource(R.drawable.top_all_selector);
			media2Image.setImageResource(R.drawable.top_phone_normal);
			media3Image.setImageResource(R.drawable.top_cam_normal);
			media1Text.setTextColor(optionsActivity.getResources().getColor(R.color.main_color));
			media2Text.setTextColor(optionsActivity.getResources().getColor(R.color.main_color_gray));
			media3Text.setTextColor(optionsActivity.getResources().getColor(R.color.main_color_gray));
			break;
		case 2:
			media1Image.setImageResource(R.drawable.top_all_normal);
			media2Image.setImageResource(R.drawable.top_phone_selector);
			media3Image.setImageResource(R.drawable.top_cam_normal);
			media1Text.setTextColor(optionsActivity.getResources().getColor(R.color.main_color_gray));
			media2Text.setTextColor(optionsActivity.getResources().getColor(R.color.main_color));
			media3Text.setTextColor(optionsActivity.getResources().getColor(R.color.main_color_gray));
			break;
		case 3:
			media1Image.setImageResource(R.drawable.top_all_normal);
			media2Image.setImageResource(R.drawable.top_phone_normal);
			media3Image.setImageResource(R.drawable.top_cam_selector);
			media1Text.setTextColor(optionsActivity.getResources().getColor(R.color.main_color_gray));
			media2Text.setTextColor(optionsActivity.getResources().getColor(R.color.main_color_gray));
			media3Text.setTextColor(optionsActivity.getResources().getColor(R.color.main_color));
			break;
		}
	}
	
	/**
	 * The text is passed to the handler as msg.obj under msgLoadingText.
	 */
	void  setProgressTxt(String txt){
		Message msg = handler.obtainMessage();
		msg.what = msgLoadingText;
		msg.obj = txt;
		handler.sendMessage(msg);
	}


	/**
	 * On the qzone branch, the path is passed to the Tencent SDK as a local image. On every other
	 * platform, the ACTION_SEND activities for the MIME type are filtered to those whose package
	 * contains the platform's package string. Example: three matches give one main chooser intent
	 * and two extra intents in EXTRA_INITIAL_INTENTS. No ACTION_SEND handler at all, or no match,
	 * returns with nothing shown.
	 */
	private void shareToPlatform(String platform,String path,String type){
		Logger.log("MediaFragment","shareShotCut2Platform platform="+platform);
		if(platform.equals(getActivity().getResources().getString(R.string.share_qzone))){
			Bundle params = new Bundle();
			params.putString("imageLocalUrl", path);
			params.putString("appName", GlobalHelper.appName);
			params.putInt("req_type", 5);
			params.putInt("cflag", 1);
			Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity().getApplicationContext());
			mTencent.shareToQQ(getActivity(), params, null);
		}else {
			// sharePkg is matched as a substring of the package name, so a short value can match
			// several packages.
			String sharePkg = GlobalHelper.getSharePackage(getActivity(), platform);
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType(type);
			List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(intent, 0);
			if (!resInfo.isEmpty()) {
				List<Intent> targetedShareIntents = new ArrayList<Intent>();
				for (ResolveInfo info : resInfo) {
					Intent targeted = new Intent(Intent.ACTION_SEND);
					targeted.setType(type);
					ActivityInfo activityInfo = info.activityInfo;
					if (activityInfo.packageName.contains(sharePkg)) {
						Logger.log("MediaFragment","rptest haha :"+info.activityInfo.packageName
								+" --- "+info.activityInfo.name);
						targeted.putExtra(Intent.EXTRA_STREAM,
								Uri.fromFile(new File(path)));
						targeted.setClassName(activityInfo.packageName,activityInfo.name);
						targetedShareIntents.add(targeted);
					}
				}
				// no installed app matches the chosen platform
				if (targetedShareIntents.isEmpty()) {
					return;
				}
				// The first match is removed from the list to become the chooser's main intent, so
				// it is not repeated among the initial intents.
				Intent chooserIntent = Intent.createChooser(
						targetedShareIntents.remove(0), getResources()
								.getString(R.string.file_opt_share));
				if (chooserIntent == null) {
					return;
				}
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,targetedShareIntents.toArray(new Parcelable[] {}));
				try {
					startActivity(chooserIntent);
				} catch (android.content.ActivityNotFoundException ex) {
					Toast.makeText(getActivity(), "Can't find share component to share",
							Toast.LENGTH_SHORT).show();
				}
			}}
	}


	/**
	 * Only the first selected item is shared. A name containing "mp4" in any case, such as
	 * "clip.MP4", opens the dialog in video mode.
	 */
	private void shareItems(ArrayList<MediaFile> mediaFiles){
		Logger.log("MediaFragment","shareOpt()");
		if(mediaFiles != null && mediaFiles.size() > 0){
			selectedItem = mediaFiles.get(0);
			showShareDialog(selectedItem.getName().toLowerCase().contains("mp4"));
		}		
	}
	/**
	 * Returns the first underscore-separated token only when the name splits into at least two
	 * parts. Examples: "a_b_c.jpg" gives "a"; "abc.jpg" gives null; "a_" also gives null, because
	 * split drops trailing empty strings; "_x.jpg" gives "", which the loaders treat the same as
	 * null.
	 */
	private String  getDateKey(String name){
		String[] datekey = name.split("_");
		if( datekey.length >=2 ){
			return datekey[0];
		}else{
			return null;
		}
	}
	/**
	 * onClick passes shareBarVisible. When false, the else branch swaps the top bar for the
	 * selector bar with only the share icon; when true, it restores the top bar and the delete and
	 * select-all icons. The flag is inverted at the end either way.
	 */
	private void toggleShareBar(boolean showBar){
		if(showBar){
			deleteImage.setVisibility(View.VISIBLE);
			selectAllImage.setVisibility(View.VISIBLE);
			shareSelectorImage.setVisibility(View.GONE);
			selectorRelative.setVisibility(View.GONE);
			topMediaRelative.setVisibility(View.VISIBLE);
		}else{
			topBarHidden = true;
			selectorRelative.setVisibility(View.VISIBLE);
			deleteImage.setVisibility(View.GONE);
			selectAllImage.setVisibility(View.GONE);
			shareSelectorImage.setVisibility(View.VISIBLE);
			topMediaRelative.setVisibility(View.GONE);
			
		}
		shareBarVisible = !shareBarVisible;
	}
	private void showShareDialog(boolean isVideo){
		// A new dialog is built only when none is showing. The close listener clears the field,
		// so the next call builds a fresh one.
		if(shareDialog == null || !shareDialog.isShowing()){
			shareDialog = new ShareDialog(getActivity(), R.style.share_dialog,isVideo);
			shareDialog.show();
			shareDialog.setOnShareListener(shareListener);

			shareDialog.setCancelListener(new ShareDialogCloseListener(this));
		}
	}

	/**
	 * Clearing the field after dismissing lets showShareDialog build a fresh dialog next time.
	 */
	final void dismissShareDialog(){
		if(shareDialog != null){
			if(shareDialog.isShowing()){
				shareDialog.dismiss();
			}
			shareDialog = null;
		}
	}
	/**
	 * Nulling the field makes showLoadingDialog create a new LoadingDialog on its next call.
	 */
	final void dismissLoadingDialog(){
		if(loadingDialog != null){
			if(loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
			loadingDialog = null;
		}
	}
	/**
	 * Sets allSelected when every child is selected. Example: 5 of 5 gives the select-all icon, 4
	 * of 5 the plain icon. An empty list matches 0 == 0 and also shows as all selected.
	 */
	final void updateSelectedCount() {
		int count = adapter.getSelectedCount();
		String text = String.format(optionsActivity.getResources().getString(R.string.had_select), count);
		selectedCountText.setText(text);
		if (count == adapter.getTotalChildCount()) {
			allSelected = true;
			selectAllImage.setImageResource(R.drawable.options_selectall_seletor);
		} else {
			allSelected = false;
			selectAllImage.setImageResource(R.drawable.selectall);
		}
	}
	/**
	 * Shows whatever count adapter.selectAll returns, and always switches the select-all icon to
	 * its selected state.
	 */
	final void refreshSelectionState(){
		int count = adapter.selectAll();
		selectAllImage.setImageResource(R.drawable.options_selectall_seletor);
		String text = String.format(optionsActivity.getResources().getString(R.string.had_select), count);
		selectedCountText.setText(text);
	}
	/**
	 * Resets the count text to 0 and the select-all icon without waiting for the msgSetPullMode
	 * message.
	 */
	final void cancelSelection(){
		Message msg = handler.obtainMessage();
		msg.what = msgSetPullMode;
		msg.obj = false;
		handler.sendMessage(msg);
		topBarHidden = false;
		allSelected = false;
		adapter.clearSelection();
		String text = String.format(optionsActivity.getResources().getString(R.string.had_select), 0);
		selectedCountText.setText(text);
		selectAllImage.setImageResource(R.drawable.selectall);
	}
	/**
	 * rootView must be inflated before this runs. The handler message is posted, not handled
	 * inline, so msgSetPullMode is handled after binding finishes.
	 */
	private void bindViews(){
		selectedCountText = (TextView) rootView.findViewById(R.id.tv_top_media_selector);
		String text = String.format(optionsActivity.getResources().getString(R.string.had_select), 0);
		selectedCountText.setText(text);
		optionsTextButton = (Button) rootView.findViewById(R.id.tv_options_text); 
		multipleImage = (ImageView) rootView.findViewById(R.id.iv_options_multiple);
		selectAllImage = (ImageView) rootView.findViewById(R.id.iv_top_media_selector_selectall);
		deleteImage = (ImageView) rootView.findViewById(R.id.iv_top_media_selector_delete);
		shareSelectorImage = (ImageView) rootView.findViewById(R.id.iv_top_media_selector_share);
		shareImage = (ImageView) rootView.findViewById(R.id.iv_options_share);
		exitImage = (ImageView) rootView.findViewById(R.id.iv_top_media_selector_exit);
		topbarBottomImage = (ImageView) rootView.findViewById(R.id.options_topbar_bottom);
		topMediaRelative = (RelativeLayout) rootView.findViewById(R.id.rela_top_media);
		selectorRelative = (RelativeLayout)rootView.findViewById(R.id.rela_top_media_selector);
		refreshableList = (PullToRefreshExpandableListView) rootView.findViewById(R.id.options_expandableListView);
		Message msg = handler.obtainMessage();
		msg.what = msgSetPullMode;
		msg.obj = false;
		handler.sendMessage(msg);
		expandableList= refreshableList.getRefreshableView();

		topMediaLayout = (LinearLayout)rootView.findViewById(R.id.li_top_media);
		topMedia1Layout =(LinearLayout)rootView.findViewById(R.id.li_topMedia_1);
		topMedia2Layout =(LinearLayout)rootView.findViewById(R.id.li_topMedia_2);
		topMedia3Layout =(LinearLayout)rootView.findViewById(R.id.li_topMedia_3);

		topMedia1Layout.setOnClickListener(this);
		topMedia2Layout.setOnClickListener(this);
		topMedia3Layout.setOnClickListener(this);
		media1Image = (ImageView)rootView.findViewById(R.id.iv_top_media_1);
		media2Image = (ImageView)rootView.findViewById(R.id.iv_top_media_2);
		media3Image = (ImageView)rootView.findViewById(R.id.iv_top_media_3);
		media1Text = (TextView)rootView.findViewById(R.id.tv_top_media_1);
		media2Text = (TextView)rootView.findViewById(R.id.tv_top_media_2);
		media3Text = (TextView)rootView.findViewById(R.id.tv_top_media_3);
		deleteDialog = new LoadingDialog(optionsActivity);
		topMediaRelative.setOnClickListener(this);
		selectAllImage.setOnClickListener(this);
		deleteImage.setOnClickListener(this);
		shareSelectorImage.setOnClickListener(this);
		optionsTextButton.setOnClickListener(this);
		shareImage.setOnClickListener(this);
		multipleImage.setOnClickListener(this);
		exitImage.setOnClickListener(this);
		expandableList.setOnChildClickListener(new MediaChildClickListener(this));
		expandableList.setOnGroupClickListener(new MediaGroupClickListener(this));
		expandableList.setOnTouchListener(new MediaTouchListener(this));
		refreshableList.setOnRefreshListener(new MediaRefreshListener(this));
	}
	/**
	 * onClick passes shareBarVisible. When it is false, the selector bar replaces the top bar,
	 * pull mode is posted as true and the flag becomes true; when it is true, the top bar returns
	 * and the flag becomes false. If the share icon was showing from toggleShareBar, the delete
	 * and select-all icons are restored first.
	 */
	public void setSelectMode(boolean show){
		if(shareSelectorImage.getVisibility() == View.VISIBLE){
			deleteImage.setVisibility(View.VISIBLE);
			selectAllImage.setVisibility(View.VISIBLE);
			shareSelectorImage.setVisibility(View.GONE);
		}
		if(!show){
			selectorRelative.setVisibility(View.VISIBLE);
			topMediaRelative.setVisibility(View.GONE);
			Message msg = handler.obtainMessage();
			msg.what = msgSetPullMode;
			msg.obj = true;
			handler.sendMessage(msg);
			shareBarVisible = true;
		}else{
			shareBarVisible = false;
			selectorRelative.setVisibility(View.GONE);
			topMediaRelative.setVisibility(View.VISIBLE);
		}
	}
	@TargetApi(21)
	public void setTopMediaVisible(boolean show){
		if(show){
			// Context.getDrawable(int) needs API 21, which is what the TargetApi annotation
			// covers.
			optionsTextButton.setCompoundDrawablesWithIntrinsicBounds(optionsActivity.getDrawable(R.drawable.options_pull_down), null, null, null);
			topbarBottomImage.setImageResource(R.drawable.options_topbar_bottom);
			topMediaLayout.setVisibility(View.GONE);

		}else{
			optionsTextButton.setCompoundDrawablesWithIntrinsicBounds(optionsActivity.getDrawable(R.drawable.options_pull_up), null, null, null);
			topbarBottomImage.setImageResource(R.drawable.options_topbar_bottom_long);
			topMediaLayout.setVisibility(View.VISIBLE);
		}
		this.topMediaExpanded = !this.topMediaExpanded;
	}
	public boolean isTopMediaVisible(){
		return this.topMediaExpanded;
	}
	/**
	 * Posts msgCancelSelection; the handler, not this method, performs the reset.
	 */
	public void sendExitMessage(){
		handler.sendEmptyMessage(msgCancelSelection);
	}
	/**
	 * The tip text is resolved here from the activity's resources, so this must run while the
	 * fragment is attached.
	 */
	public void sendDisconnectMessage(){
		Message msg = handler.obtainMessage();
		msg.what = msgShowTip;
		msg.obj = getActivity().getResources().getString(R.string.options_disconnect_text);
		handler.sendMessage(msg);

	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code 45057 on request 40961 triggers a reload; other result codes are
		// ignored.
		if(requestCode == 40961){
			if(45057 == resultCode){
				handler.sendEmptyMessage(msgReloadFiles);
			}
		}
		if(requestCode == 45057 && data != null){
			  String platform = data.getStringExtra("platform");
			  String pathShare = data.getStringExtra("pathShare");
			  String type = pathShare.toLowerCase().contains("mp4")?"video/*":"image/*";
			  Logger.log("MediaFragment","share shutcut end ---- platform:"+platform+" path:"+pathShare);
			  shareToPlatform(platform,pathShare,type);
			
		}
	}
	@Override
	public void onClick(View v) {
		// While the top media panel is expanded, any click collapses it, and only its tabs go on.
		// While editing, any click only re-enters edit mode.
		if(topMediaExpanded){
			setTopMediaVisible(true);
			if(v.getId() != R.id.li_topMedia_1 && v.getId() != R.id.li_topMedia_2 && v.getId() != R.id.li_topMedia_3){
				return;
			}
		}
		if(editing){	
			optionsActivity.setEditMode(true);
			return;
		}
		switch(v.getId()){
		case R.id.iv_top_media_selector_exit:
			sendExitMessage();
			setSelectMode(shareBarVisible);
			break;
		case R.id.iv_top_media_selector_delete:
			// editing is always false here, because the editing branch above returns first, so
			// this always passes false.
			optionsActivity.setEditMode(editing);
			break;
		case R.id.iv_options_multiple:
			setSelectMode(shareBarVisible);
			break;
		case R.id.iv_options_share:
			toggleShareBar(shareBarVisible);
			break;
		case R.id.tv_options_text:
			setTopMediaVisible(false);
			break;
		case R.id.iv_top_media_selector_selectall:
			// The first tap selects all through msgSelectAll. The next tap sends msgCancelSelection
			// instead.
			allSelected = !allSelected;
			if(!allSelected){
				sendExitMessage();
			}else{
				sendSelectAllMessage();
			}
			break;
		case R.id.iv_top_media_selector_share:
			shareItems(adapter.getSelectedItems());
			break;
		case R.id.li_topMedia_1:
			selectTab(1);
			break;
		case R.id.li_topMedia_2:
			selectTab(2);
			break;
		case R.id.li_topMedia_3:
			selectTab(3);
			break;
		}
	}
	/**
	 * Directories sort before files. Entries of the same kind sort by absolute path in descending
	 * order, so "/d/b_1.jpg" comes before "/d/a_1.jpg". If the path comparison throws, newer
	 * entries come first by lastModified.
	 */
	private Comparator<File> directoryFirstComparator = new Comparator<File>() {
		public int compare(File file1, File file2) {
			if (file1.isFile() && file2.isDirectory()) {
				return 1;
			} else if (file1.isDirectory() && file2.isFile()) {
				return -1;
			} else {
				try {
					return file2.getAbsolutePath().compareTo(file1.getAbsolutePath());
				} catch (Exception e) {
					return (int) (file2.lastModified() - file1.lastModified());
				}
			}
		}
	};
	/**
	 * Same as directoryFirstComparator, but with paths in ascending order, so "/d/a_1.jpg" comes
	 * before "/d/b_1.jpg".
	 */
	private Comparator<File> directoryFirstFileComparator = new Comparator<File>() {
		public int compare(File file1, File file2) {
			if (file1.isFile() && file2.isDirectory()) {
				return 1;
			} else if (file1.isDirectory() && file2.isFile()) {
				return -1;
			} else {
				try {
					return file1.getAbsolutePath().compareTo(file2.getAbsolutePath());
				} catch (Exception e) {
					return (int) (file2.lastModified() - file1.lastModified());
				}
			}
		}
	};
	
	/**
	 * GlobalHelper.initDirs runs first, because the listing below reads GlobalHelper.transDir. An
	 * unreadable or empty directory leaves groupedFiles as an empty map, which onCreateView then
	 * hands to the adapter.
	 */
	private void loadMediaFiles(){
		GlobalHelper.initDirs(GlobalHelper.appName, getActivity());
		groupedFiles = new HashMap<String,List<MediaFile>>();
	

		File mediaFiles[] = new File(GlobalHelper.transDir).listFiles();
		int size = mediaFiles == null ? 0 : mediaFiles.length;
		if(size <=0)
			return;
		List<File> fileList =new ArrayList<File>();
		for(File file:mediaFiles){fileList.add(file);}
		Collections.sort(fileList,directoryFirstFileComparator);
		List<MediaFile> subList = null;
		String currentDate = null;
		// Files are grouped by the run of equal getDateKey values. Example: a_1.jpg, a_2.mp4,
		// b_1.jpg gives {"a": [a_1, a_2], "b": [b_1]}. Files without a key are skipped.
		for(int i =0;i < size;i++){
			MediaFile mediaFile = new MediaFile(fileList.get(i));
			if(subList == null)
				subList = new ArrayList<MediaFile>();
			// A keyless file seen while no group is open is skipped by continue, so it never
			// reaches the final put below.
			if(currentDate == null || "".equals(currentDate) ){
				currentDate=getDateKey(mediaFile.getName());
				if(currentDate!= null && !"".equals(currentDate) ){
				}else{
					continue;
				}
			}
			String tmpDate=getDateKey(mediaFile.getName());
			Logger.log("MediaFragment","curDate:"+currentDate+" tmpDate:"+tmpDate);
			// When currentDate is set but this file has no key, the file is neither added nor
			// starts a new group.
			if(currentDate.equals(tmpDate)){
				subList.add(mediaFile);
			}else if(tmpDate != null){
					groupedFiles.put(currentDate, subList);
					subList = new ArrayList<MediaFile>();
					subList.add(mediaFile);
					currentDate=tmpDate;
			}
			// The last index flushes the open group; without it, the final group would never be
			// put into the map.
			if((i == fileList.size() - 1)){
					groupedFiles.put(currentDate, subList);
					subList = null;
					currentDate = null;	
			}
			Logger.log("MediaFragment","file["+i+"]:"+mediaFile.getName());
			if(i == fileList.size() - 1)
				Logger.log("MediaFragment","fileList: \n ["+groupedFiles+"]");
		}
	}
	
	/**
	 * Groups the same way as loadMediaFiles but in descending path order, and does not call
	 * initDirs, so it relies on transDir set by an earlier load. The adapter must already exist,
	 * because every branch calls adapter.setData, with null when the directory is missing or
	 * empty.
	 */
	final void refreshFileListPullDown() {		
		Logger.log("MediaFragment","refreshFileListDrapDown");
		refreshing = true;
		groupedFiles = new HashMap<String,List<MediaFile>>();

		File mediaFiles[] = new File(GlobalHelper.transDir).listFiles();
		if(mediaFiles == null){
			Logger.log("MediaFragment","mediaFiles   is   null");
			adapter.setData(null);
		 }else{
		int size = mediaFiles.length;
		if(size <=0){
			Logger.log("MediaFragment","size <= 0");
			adapter.setData(null);
		}else{
		List<File> fileList =new ArrayList<File>();
		for(File file:mediaFiles){fileList.add(file);}
			Collections.sort(fileList,directoryFirstComparator);
			List<MediaFile> subList = null;
			String currentDate = null;
		for(int i =0;i < size;i++){
			MediaFile mediaFile = new MediaFile(fileList.get(i));
				if(subList == null)
					subList = new ArrayList<MediaFile>();
				if(currentDate == null || "".equals(currentDate)){
					currentDate =getDateKey(mediaFile.getName());
					if(currentDate == null || "".equals(currentDate)){
						continue;
					}
				}
				String tmpDate=getDateKey(mediaFile.getName());
				Logger.log("MediaFragment","curDate:"+currentDate+" tmpDate:"+tmpDate);
				if(currentDate.equals(tmpDate)){
					subList.add(mediaFile);
				}else if(tmpDate != null){
					groupedFiles.put(currentDate, subList);
						subList = new ArrayList<MediaFile>();
						subList.add(mediaFile);
						 currentDate=tmpDate;
				}
				if((i == fileList.size() - 1)){
						groupedFiles.put(currentDate, subList);
						subList = null;
						currentDate = null;
				}
			}
			adapter.setData(groupedFiles);
			}
		 }
		// msgRefreshComplete is sent one second later on every call, even when the list was empty.
		handler.sendEmptyMessageDelayed(msgRefreshComplete, 1000);
	}

	final void sendRefreshMessage() {
		handler.sendEmptyMessage(msgUpdateCount);
	}
	private void sendSelectAllMessage(){
		handler.sendEmptyMessage(msgSelectAll);
	}
	/**
	 * Reuses the existing dialog when there is one. The message is set after show, and only when
	 * the dialog was not already showing.
	 */
	final void showLoadingDialog(){
		if(loadingDialog == null){
			loadingDialog = new LoadingDialog(getActivity());
		}
		if(!loadingDialog.isShowing()){
			loadingDialog.show();
			loadingDialog.setMessage(getResources().getString(R.string.share_status_loading));
		}
	}
	/**
	 * For each selected item, removes the file at its path, the ".ljpg" file under originDir and
	 * the thumbnail under thumbDir (both named from GlobalHelper.stripExtension of the item name),
	 * then its FileDataManager record. The delete dialog is shown before the loop, and the handler
	 * dismisses it later.
	 */
	public void deleteSelectedFiles(){
		deleteDialog.show();
		for(MediaFile mediaFile:adapter.getSelectedItems()){
			File file =new File(mediaFile.getPath());
			File originFile = new File(GlobalHelper.originDir
					+ File.separator
					+ GlobalHelper.stripExtension(mediaFile.getName())
					+ ".ljpg");
			File file_thumb = new File(GlobalHelper.thumbDir
					+ File.separator
					+ GlobalHelper.stripExtension(mediaFile.getName()));
			  String str ;
			Logger.log("MediaFragment", "mediaFile.getPath()==="+mediaFile.getPath());
			try {
			if(file.exists()){
				// Opening a FileOutputStream on an existing file truncates it to zero length, so
				// the file is emptied even when delete then returns false.
				OutputStream outputStream = new DataOutputStream(
						new FileOutputStream(file));
			    outputStream.close();
			    if(file.delete()){
			    	str = mediaFile.getPath() + "      delete_selector success";
			    }
			    else{
			    	str = mediaFile.getPath() + "     delete_selector fail";
			    }
			}
			else{
				str =mediaFile.getPath() + "    file不存在";
			}
			Logger.log("MediaFragment", str);
			if(originFile.exists()){
				OutputStream outputStream = new DataOutputStream(
						new FileOutputStream(originFile));
			    outputStream.close();
			    if(originFile.delete()){
			        str =originFile.getPath() + "      delete_selector success";
			    }
			    else{
			        str =originFile.getPath() + "     delete_selector fail";
			    }
			}
			
			else{
				str =originFile.getPath() + "    file_trans不存在";
			}
			Logger.log("MediaFragment", str);
			if(file_thumb.exists()){
				OutputStream outputStream1 = new DataOutputStream(
						new FileOutputStream(file_thumb));
				outputStream1.close();
				if(file_thumb.delete()){
					str =file_thumb.getPath() + "      delete_selector success";
				}
				else{
					str =file_thumb.getPath() + "     delete_selector fail";
				}
				
			}
			else{
				str =file_thumb.getPath() + "    file_thumb不存在";
			}
			Logger.log("MediaFragment", str);
			FileDataManager.getInstance().deleteFileData(mediaFile.getName());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// msgReloadFiles is queued at 1900 ms and msgDismissDeleteDialog at 2000 ms, so
		// msgReloadFiles is always handled first.
		handler.sendEmptyMessageDelayed(msgReloadFiles,1900);
		handler.sendEmptyMessageDelayed(msgDismissDeleteDialog,2000);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.log("MediaFragment","onCreate()");
		// The cast requires the host activity to be an OptionsActivity; any other host throws
		// ClassCastException here.
		optionsActivity = (OptionsActivity)getActivity();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		Logger.log("MediaFragment","OncreateView()");
		// Order matters: bindViews sets expandableList and the listeners, loadMediaFiles builds
		// groupedFiles, and only then can the adapter be created and attached. Every group is
		// expanded once, right after the adapter is set.
		if(rootView == null){
			rootView = inflater.inflate(R.layout.fragment_media, container, false);
			bindViews();
			loadMediaFiles();
			adapter = new MediaExpandableListAdapter(optionsActivity, groupedFiles);
			expandableList.setAdapter(adapter);
			for (int i = 0; i < adapter.getGroupCount(); i++) {  
				expandableList.expandGroup(i);  
			}
			expandableList.setOverScrollMode(View.OVER_SCROLL_NEVER);
			expandableList.setGroupIndicator(null); 
		}
		// The cached rootView may still be attached to the container from a previous onCreateView,
		// and a view cannot have two parents, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();  
        if (parent != null) {  
            parent.removeView(rootView);  
        }
		return rootView;
	}
	@Override
	public void onDestroy() {
		Logger.log("MediaFragment","onDestroy()");
		super.onDestroy();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		Logger.log("MediaFragment","onResume()");
		super.onResume();
		// Registered on every resume so transfer callbacks reach this fragment while it is in the
		// foreground.
		MediaTransTool.getInstance().setListener(transferListener);
	}
	@Override
	public void onStart() {
		super.onStart();
	
	}
	@Override
	public void onStop() {
		Logger.log("MediaFragment","onStop()");
		super.onStop();
		// Both listeners are cleared on stop; this class itself only ever passes null to
		// ShareUploader.setListener.
		MediaTransTool.getInstance().setListener(null);
		ShareUploader.getInstance().setListener(null);
	}
}

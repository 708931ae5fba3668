/*
 * Adapts a map from group name to media-file list for an expandable list. The group keys are
 * sorted into groupNames, and every position lookup goes through that list. Each child row shows a
 * thumbnail, a video badge and a selection overlay. Selection lives in selectedItems;
 * toggleSelection, selectAll and clearSelection change it and then post message 0 to h, a
 * ListRefreshHandler built on this adapter. setData swaps the map, re-sorts the names and notifies
 * the list. Thumbnails load through ImageLoader, or for a video with no thumbnail file through a
 * VideoThumbnailTask on a new thread.
 */
package com.mimevex.m.pano.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.mimevex.m.pano.R;

import app.file.model.MediaFile;
import app.media.GlobalHelper;
import app.media.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MediaExpandableListAdapter extends BaseExpandableListAdapter
		implements OnClickListener {

	private Context context;
	private LayoutInflater inflater;
	private GroupViewHolder groupHolder;
	private ChildViewHolder childHolder;
	/**
	 * Keyed by group name. Every value list must be non-null, because counts and lookups call
	 * size() and get() on it unchecked.
	 */
	private HashMap<String, List<MediaFile>> mediaGroups;

	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;

	/**
	 * Sorted copy of mediaGroups' keys. Group positions index this list, so it must be rebuilt
	 * whenever mediaGroups is replaced.
	 */
	private List<String> groupNames;

	/**
	 * Membership is tested with contains and remove, so MediaFile equality decides whether an item
	 * counts as already selected.
	 */
	private ArrayList<MediaFile> selectedItems;

	private final int defaultPosition = 0;

	/**
	 * Receives message 0 after every selection change.
	 */
	Handler h = new ListRefreshHandler(this);

	/**
	 * Caches the views of a child row to avoid repeated lookups
	 * 
	 */
	private class ChildViewHolder {
		private ImageView thumbnail;
		private ImageView imageColor;
		private ImageView videoIcon;
	}

	/**
	 * Caches the views of a group row to avoid repeated lookups
	 * 
	 */
	private class GroupViewHolder {
		private TextView titleView;
	}

	public MediaExpandableListAdapter(Context ctx,
			HashMap<String, List<MediaFile>> mediaItems) {
		context = ctx;
		inflater = LayoutInflater.from(ctx);
		selectedItems = new ArrayList<MediaFile>();

		mediaGroups = mediaItems;

		// Must run before any adapter getter is called, since they all index groupNames.
		sortGroupNames();

		// load media
		imageLoader = ImageLoader.getInstance();
		// The img_00 drawable stands in while loading, for an empty URI and on failure. Results
		// are cached in memory and on disk, and the corner radius is 0.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_00)
				.showImageForEmptyUri(R.drawable.img_00)
				.showImageOnFail(R.drawable.img_00).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(0))
				.build();


	}
    

	@Override
	public void onClick(View view) {
		// The view must be an ImageView whose tag is a Bundle, or the casts throw
		// ClassCastException.
		Bundle tag = (Bundle) ((ImageView) view).getTag();

		boolean extend = tag.getBoolean("tag");
		String groupName = tag.getString("tagStr");

	}

	private String formatDate(String src) {
		// Expects at least six characters: "20170315" becomes "2017-03-15". Shorter input throws
		// StringIndexOutOfBoundsException.
		String date = src.substring(0,4)+"-"+src.substring(4,6)+"-"+src.substring(6);
		return date;
	}
	
	private void startThumbnailTask(final MediaFile item) {
		final String url = item.getPath();
		// Each call starts its own thread running VideoThumbnailTask with this adapter, the item's
		// path and the item.
		Thread t = new Thread(new VideoThumbnailTask(this, url, item));

		t.start();
	}

	private void sortGroupNames() {
		if (groupNames != null) {
			groupNames = null;
		}
		// Rebuilt from scratch, so names of removed groups never linger. A null map leaves the
		// list empty.
		groupNames = new ArrayList<String>();

		if (mediaGroups != null) {
			Set<String> keys = mediaGroups.keySet();

			Iterator<String> it = keys.iterator();
			while (it.hasNext()) {
				groupNames.add(it.next());
			}
		}

		// The order produced by ReverseStringComparator fixes which group sits at each position.
		Collections.sort(groupNames, new ReverseStringComparator(this));
	}

	public int getTotalChildCount() {
		int mediaCount = 0;

		if (mediaGroups != null) {
			int ngroup = groupNames.size();
			for (int i = 0; i < ngroup; i++) {
				String groupName = groupNames.get(i);
				List<MediaFile> group = mediaGroups.get(groupName);
				int size = group.size();
				mediaCount += size;
			}
		}

		return mediaCount;
	}

	@TargetApi(16)
	public void toggleSelection(int groupPos, int childPos, boolean isAction) {
		
		String groupName = groupNames.get(groupPos);
		List<MediaFile> group = mediaGroups.get(groupName);
		MediaFile item = group.get(childPos);
		// With isAction true the list is cleared first, so the tapped item always ends up as the
		// only selection. With isAction false the item's membership simply flips: added if absent,
		// removed if present.
		if (selectedItems.size() > 0 && isAction) {
			selectedItems.clear();
		}
		
		if (selectedItems.contains(item)) {
			Logger.log("XFExpandableListViewAda","selected list has this item :"+item);
			selectedItems.remove(item);
		} else {
			Logger.log("XFExpandableListViewAda","selected list not has this item:"+item);
			selectedItems.add(item);
		}
		
		h.sendEmptyMessage(0);
	}

	public void setData(HashMap<String, List<MediaFile>> mediaItems) {
		mediaGroups = mediaItems;
		sortGroupNames();
		// The re-sort must happen before the notify, because the list re-queries positions through
		// groupNames.
		this.notifyDataSetChanged();
	}

	public ArrayList<MediaFile> getSelectedItems() {
		// Returns the live list, so later toggles and selectAll calls show through it.
		return selectedItems;
	}

	public int getSelectedCount() {
		return selectedItems.size();
	}

	/**
	 * The return is the total media count, not the number newly added.
	 */
	public int selectAll() {
		int mediaNum = 0;
		// Clearing first means each item appears once, in group-position order.
		selectedItems.clear();
		if (mediaGroups != null) {
			int ngroup = groupNames.size();
			for (int i = 0; i < ngroup; i++) {
				String groupName = groupNames.get(i);
				List<MediaFile> group = mediaGroups
						.get(groupName);
				int size = group.size();
				mediaNum += size;
				for (int j = 0; j < size; j++) {
					selectedItems.add(group.get(j));
				}
			}
		}
        
		h.sendEmptyMessage(0);
		
		return mediaNum;
	}

	public void clearSelection() {
		// A new list replaces the old one, so a list obtained earlier from getSelectedItems keeps
		// its old contents.
		selectedItems = null;
		selectedItems = new ArrayList<MediaFile>();
		
		h.sendEmptyMessage(0);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mediaGroups.get(groupNames.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids repeat across groups (the first child of each group is 0), which matches
		// hasStableIds returning false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, final ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.options_child_media, null);
			childHolder = new ChildViewHolder();
			childHolder.thumbnail = (ImageView) convertView
					.findViewById(R.id.child_media_imageView);
			childHolder.imageColor = (ImageView) convertView
					.findViewById(R.id.child_media_imageView_color);
			childHolder.videoIcon = (ImageView) convertView
					.findViewById(R.id.child_media_videoicon);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildViewHolder) convertView.getTag();
		}
		// Recycled rows keep the previous item's state, so the badge, overlay and image are reset
		// before binding.
		childHolder.videoIcon.setVisibility(View.GONE);
		childHolder.imageColor.setVisibility(View.GONE);
		childHolder.thumbnail.setImageResource(R.drawable.img_00);
		MediaFile item = mediaGroups.get(groupNames.get(groupPosition)).get(
				childPosition);
		
		// type 2 is a video, type 1 an image
		if(item.getType() == 2){
			childHolder.videoIcon.setVisibility(View.VISIBLE);
		}

		String path = item.getPath();
		final String thumbnailPath = item.getThumbPath();
		// The thumbnail path decides the branch below: an existing file is loaded directly, and a
		// missing one falls back by type.
		boolean exists = (new File(thumbnailPath)).exists();

		String url;
        
		// A video without a thumbnail keeps the placeholder while its thumbnail is made. Types other
		// than 1 and 2 always keep it.
		if(item.getType() == 2){
			if(!exists){
				// The placeholder stays visible; a new thread is started every time this row binds
				// while the thumbnail file is still missing.
				startThumbnailTask(item);
			}else{
				url = "file:///" + thumbnailPath;
				imageLoader.displayImage(url, childHolder.thumbnail, displayOptions);
			}
		}else if(item.getType() == 1){
			if(exists){
				url = "file:///" + thumbnailPath;
				imageLoader.displayImage(url, childHolder.thumbnail, displayOptions);
			}else{
				// For images without a thumbnail, the file with the same name under
				// GlobalHelper.transDir is tried next; if neither exists, the placeholder stays.
				String transpath = GlobalHelper.transDir+File.separator+item.getName();
				if((new File(transpath)).exists()){
					url = "file:///"+transpath;
					imageLoader.displayImage(url, childHolder.thumbnail, displayOptions);
				}
			}
		}

		// The overlay shows only for items whose equality matches an entry in selectedItems.
		if (selectedItems != null && selectedItems.contains(item)) {
			childHolder.imageColor.setVisibility(View.VISIBLE);
		} 

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mediaGroups.get(groupNames.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupNames.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		if (mediaGroups != null) {
			// Counts the map keys, which is the same count sortGroupNames copied into groupNames.
			return mediaGroups.keySet().size();
		} else {
			return 0;
		}
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.options_group_media, null);

			groupHolder = new GroupViewHolder();

			groupHolder.titleView = (TextView) convertView
					.findViewById(R.id.group_media_text);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupViewHolder) convertView.getTag();
		}

		String mediaTitle = groupNames.get(groupPosition);
		// Group names are expected to be date strings of at least six characters; see formatDate.
		groupHolder.titleView.setText(formatDate(mediaTitle));

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}

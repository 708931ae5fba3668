/*
 * Builds a settings screen as an expandable list. The group and child name lists only decide how
 * many rows exist; each child row's content comes from SettingsReader by its group and child
 * position. A row's look depends on the item's UI type (list, checkbox, page or item), and values
 * for some ids come from AppConfig, CameraServerHandler, GlobalHelper and UpdateManager. Checkbox
 * clicks come back to this adapter's onClick, which forwards the row's "group:child" tag and
 * checked state to the ValueListener set by setToggleListener. Group headers render with empty
 * text and no icon.
 */
package com.mimevex.m.pano.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dorritix.xftool.util.AppConfig;
import com.dorritix.xftool.util.CameraServerHandler;
import com.dorritix.xftool.util.b.UpdateManager;
import com.mimevex.m.pano.R;
import com.mimevex.pano.view.SettingFragment;

import app.media.GlobalHelper;
import app.media.util.Logger;
import device.settings.SettingItem;
import device.settings.SettingsReader;

import java.util.List;

public class SettingExpandableListAdapter extends BaseExpandableListAdapter implements OnClickListener { 
	
	private Context context;
	private LayoutInflater inflater;
	private SettingGroupHolder groupHolder;
	private SettingChildHolder childHolder;
	/**
	 * Receives toggle changes. When it is null, clicks are only logged.
	 */
	private SettingFragment.ValueListener toggleListener;

	/**
	 * Only the sizes of these lists are read; the strings themselves are never shown.
	 */
	List<String> groupNames;
	List<List<String>> childNames;
	
	public static class SettingChildHolder {
		private TextView nameView;
		private TextView tipsView;
		private ImageView crowView;
		private ToggleButton toggle;
		private RelativeLayout layout;
	};
	
	public static class SettingGroupHolder {
		private ImageView iconView;
		private TextView nameView;
	}; 

	public SettingExpandableListAdapter(Context ctx){
		context = ctx;
		
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setToggleListener(SettingFragment.ValueListener listener){
		toggleListener = listener;
	}
	
	public void setChildItems(List<List<String>> child){
		childNames = child;
	}
	
	public void setGroupItems(List<String> group){
		groupNames = group;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		 
		// Shared across calls and reassigned on every call, so it holds the holder of the row
		// being bound.
		childHolder = null;
		
		if(convertView == null){
			convertView = inflater.inflate(R.layout.setting_child_item, null);
			
			childHolder = new SettingChildHolder();
			childHolder.layout = (RelativeLayout) convertView.findViewById(R.id.setting_child_bg);
			childHolder.nameView = (TextView) convertView.findViewById(R.id.setting_item_name);
			childHolder.tipsView = (TextView) convertView.findViewById(R.id.setting_item_tips);			
			childHolder.crowView = (ImageView) convertView.findViewById(R.id.setting_item_crow);
			childHolder.toggle = (ToggleButton) convertView.findViewById(R.id.setting_item_toggle);
			convertView.setTag(childHolder);
		}else{
			childHolder = (SettingChildHolder) convertView.getTag();
		}
        
		Logger.log("SettingExpendableListAdapter","TET ------- GROUP:"+groupPosition+" child:"+childPosition);
		
		// Row content comes from SettingsReader by position, so its setting order must line up
		// with childNames' sizes.
		SettingItem item = SettingsReader.getInstance().getSetting(context,groupPosition,childPosition);
		childHolder.nameView.setText(item.getName());
		// Recycled rows may carry another type's views, so every optional part is hidden and the
		// tips drawable is cleared before the type switch re-shows what applies.
		childHolder.crowView.setVisibility(View.GONE);
		childHolder.tipsView.setVisibility(View.GONE);
		childHolder.tipsView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		childHolder.toggle.setVisibility(View.GONE);

		// UI types other than these four show only the name.
		if(item.getUiType().equals("list")){
			childHolder.crowView.setVisibility(View.VISIBLE);
			childHolder.tipsView.setVisibility(View.VISIBLE);
			childHolder.tipsView.setText("");
			if(item.getIdName().equals("video_resolution")){
				// A defaultWidth of 1920 shows "1920x960"; any other value shows "2560x1280".
				String resolution = CameraServerHandler.defaultWidth == 1920 ? "1920x960" : "2560x1280";
				childHolder.tipsView.setText(resolution);
			}
		}else if(item.getUiType().equals("checkbox")){
			boolean checked = false;
			childHolder.toggle.setVisibility(View.VISIBLE);
			childHolder.toggle.setOnClickListener(this);
			// The position tag, e.g. "1:2" for group 1, child 2, is what onClick passes on to
			// identify the toggle.
			String tag = groupPosition+":"+childPosition;
			childHolder.toggle.setTag(tag);
			if(item.getIdName().equals("record_15min")){
				checked = AppConfig.getInstance().isRecord15Min();
			}else if(item.getIdName().equals("gps")){
				// Checked only when the stored gps index is exactly 1. Checkbox ids other than
				// these two always show unchecked.
				checked = SettingsReader.getInstance().getIndex("gps") == 1;
			}
			childHolder.toggle.setChecked(checked);
		}else if(item.getUiType().equals("page")){
			childHolder.crowView.setVisibility(View.VISIBLE);
		}else if(item.getUiType().equals("item")){
			childHolder.crowView.setVisibility(View.GONE);
			childHolder.tipsView.setVisibility(View.VISIBLE);
			childHolder.tipsView.setText("");
			if(item.getIdName().equals("version")){
				childHolder.tipsView.setText(AppConfig.getInstance().getFirmwareVersion());
			}else if(item.getIdName().equals("serious")){
				childHolder.tipsView.setText(AppConfig.getInstance().getSerialNumber());
			}else if(item.getIdName().equals("app_version")){
				childHolder.tipsView.setText(GlobalHelper.versionName);
				// A red dot is drawn to the left of the version text while an update is available.
				if(UpdateManager.getInstance().isUpdateAvailable()){
					childHolder.tipsView.setCompoundDrawablesWithIntrinsicBounds(
							context.getResources().getDrawable(R.drawable.update_red_point), null, null, null);
				}
			}
		}
		
        // The last child of a group gets its own background selector; every other child gets the
        // regular one.
        if(isLastChild){
        	childHolder.layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.setting_last_item_bg_selector));
        }else{
        	childHolder.layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.setting_item_bg_selector));
        }
        
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// With no child lists set, every group reports zero children.
		if(childNames == null){
			return 0;
		}
		
		List<String> group = childNames.get(groupPosition);
		if(group == null){
			return 0;
		}else{
			return group.size();
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		if(groupNames == null){
			return 0;
		}
		return groupNames.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		groupHolder = null;

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.setting_group_item, null);
			groupHolder = new SettingGroupHolder();
			groupHolder.iconView = (ImageView) convertView
					.findViewById(R.id.setting_group_icon);
			groupHolder.nameView = (TextView) convertView
					.findViewById(R.id.setting_group_name);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (SettingGroupHolder) convertView.getTag();
		}

		// Headers always render blank and iconless, whatever the group list holds.
		groupHolder.nameView.setText("");
		groupHolder.iconView.setVisibility(View.GONE);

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

	@Override
	public void onClick(View view) {
		// The view must be one of the row ToggleButtons; isChecked already reflects the new state
		// after the click.
		boolean value = ((ToggleButton)view).isChecked();
		String tag = (String) view.getTag();
		Logger.log("SettingExpendableListAdapter", "onClick --- tag = "+tag+" value = "+value);
		if(toggleListener != null){
			toggleListener.onValueChanged(tag, value);
		}else{
			Logger.log("SettingExpendableListAdapter", "toggleListener == null!");
		}
	}
}

/*
 * Shows the app's settings as an ExpandableListView filled from SettingsReader, with every group
 * expanded. A child tap goes to handleChildClick. It handles exit, buy, app_version and guide
 * itself, returns for a few other ids, and for the rest opens a PortraitSettingDialog listing the
 * setting's values. Toggle changes go to ToggleButtonListener and dialog picks go to
 * SetDialogListener. Refreshes and the disconnect text are posted to handler as what 2 and what 1.
 * onCreateView builds the views only once and reuses rootView on later calls. optionsActivity must
 * be set in onCreate before initViews uses it.
 */
package com.mimevex.pano.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.dorritix.xftool.util.CameraServerHandler;
import com.dorritix.xftool.util.b.UpdateManager;
import com.mimevex.m.pano.R;
import com.mimevex.m.pano.widgets.SettingExpandableListAdapter;
import app.media.GlobalHelper;
import app.media.util.Logger;
import app.ui.settings.PortraitSettingDialog;
import device.settings.SettingItem;
import device.settings.SettingsReader;

import java.util.List;

public class SettingFragment extends Fragment {
	/**
	 * Set in onCreate by casting the host activity, so the host must be an OptionsActivity or the
	 * cast throws; it is used as the Context for SettingsReader, the adapter and the dialog.
	 */
	OptionsActivity optionsActivity;
	/**
	 * Kept across onCreateView calls so the list, adapter and listeners are built only once.
	 */
	View rootView;

	private ExpandableListView listView;
	SettingExpandableListAdapter adapter;

	private static final String TAG = "SettingFragment";

	/**
	 * Callback the adapter calls for toggle rows, with the setting key and its new boolean state.
	 */
	public interface ValueListener {
		void onValueChanged(String key, boolean value);
	}


	/**
	 * Message code posted to handler when app_version is tapped and an update is available.
	 */
	private final int msgShowUpdateTips = 0xA002;
	/**
	 * The id-name checks run in order and each match returns, so a later check never sees an
	 * earlier id; "exit" finishes every activity in GlobalHelper.activities before ending the
	 * process.
	 */
	final void handleChildClick(int groupPosition, int childPosition) {
		Logger.log(TAG, "handleChildClick() gid = " + groupPosition
				+ " cid = " + childPosition);

		SettingItem setting = SettingsReader.getInstance().getSetting(optionsActivity, groupPosition, childPosition);

		if (setting.getIdName().equals("exit")){
			int size = GlobalHelper.activities.size();
			Logger.log(TAG, "background activity size = " + size);
			for (int i = 0; i < size; i++) {
				Activity activity = GlobalHelper.activities.get(i);
				activity.finish();
			}

			Process.killProcess(Process.myPid());
			System.exit(0);
			return;
		}

		if (setting.getIdName().equals("buy")) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://www.store.example"));
			optionsActivity.startActivity(intent);
			return;
		}

		// Posts msgShowUpdateTips only when an update is available, and returns either way.
		// Because of this, and the earlier return for "buy", the check below only filters
		// "version", "serious" and "login".
		if (setting.getIdName().equals("app_version")) {
			if (UpdateManager.getInstance().isUpdateAvailable()) {
				handler.sendEmptyMessage(msgShowUpdateTips);
			}
			return;
		}

		if(setting.getIdName().equals("guide")){
			startActivity(new Intent(getActivity(),GuideActivity.class));
			return;
		}

		if (setting.getIdName().equals("app_version")
				|| setting.getIdName().equals("version")
				|| setting.getIdName().equals("serious") || setting.getIdName().equals("buy") || setting.getIdName().equals("login")) {
			return;
		}

		// The dialog is built lazily on the first click that needs it and reused afterwards.
		if (dialog == null) {
			ensureDialog();
		}

		// The last argument to showOptions is 1 when CameraServerHandler.defaultWidth is 1920,
		// otherwise 0; for example, a width of 1280 gives 0.
		int checkIndex = 0;
		if (CameraServerHandler.defaultWidth == 1920) {
			checkIndex = 1;
		}

		List<String> nameList = setting.getValues();
		// The dialog is shown first and then filled with the setting's name, values and getCmdSend
		// narrowed to int.
		dialog.show();
		dialog.showOptions(setting.getName(), nameList, (int) (setting.getCmdSend()), checkIndex);

	}

	private ValueListener valueListener = new ToggleButtonListener(this);

	private PortraitSettingDialog dialog;

	/**
	 * Creates at most one dialog per fragment and attaches dialogListener to it once.
	 */
	private void ensureDialog() {
		if (dialog == null) {
			dialog = new PortraitSettingDialog(optionsActivity,
					R.style.portrait_set_dialog);
			dialog.setOnSelectListener(dialogListener);
		}
	}

	/**
	 * Field initializers run during construction, so this listener is non-null by the time
	 * ensureDialog can run.
	 */
	private PortraitSettingDialog.OnSelectListener dialogListener = new SetDialogListener(this);

	/**
	 * Needs rootView and optionsActivity to be set; onCreateView calls it once, right after
	 * inflating.
	 */
	private void initViews() {
		listView = (ExpandableListView) rootView
				.findViewById(R.id.setting_listview);
		adapter = new SettingExpandableListAdapter(optionsActivity);
		adapter.setToggleListener(valueListener);
		listView.setAdapter(adapter);
		listView.setGroupIndicator(null);
		listView.setOnGroupClickListener(new GroupClickListener(this));
		listView.setOnChildClickListener(new ChildClickListener(this));
		// Every group starts expanded so all children show without a group tap.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			listView.expandGroup(i);
		}
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		// Posts what 9 to handler one second after the views are built.
		handler.sendEmptyMessageDelayed(9, 1000);
	}

	/**
	 * Reloads the group and child names from SettingsReader, pushes them to the adapter and
	 * expands every group again, including any new ones.
	 */
	final void refreshValues() {
		Logger.log(TAG, "refreshValues()");
		List<String> groupItems = SettingsReader.getInstance().getGroupNames(
				optionsActivity);
		List<List<String>> childItemList = SettingsReader.getInstance()
				.getSetNames(optionsActivity);

		adapter.setGroupItems(groupItems);
		adapter.setChildItems(childItemList);

		adapter.notifyDataSetChanged();
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			listView.expandGroup(i);
		}
	}
	
	Handler handler = new SettingHandler(this);

	/**
	 * Only posts what 2; the refresh itself happens when handler processes that message.
	 */
	public void requestRefresh() {
		handler.sendEmptyMessage(2);
	}
	
	/**
	 * Sends the disconnect text as obj with what 1; getActivity() must be non-null, so the
	 * fragment has to be attached.
	 */
	public void showDisconnectMessage() {
		Message msg = handler.obtainMessage();
		msg.what = 1;
		String message = getActivity().getResources().getString(R.string.options_disconnect_text);
		msg.obj = message;
		handler.sendMessage(msg);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		optionsActivity = (OptionsActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Inflates and wires the views only on the first call.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_setting, container,
					false);
			initViews();
		}

		// A view can have only one parent, so the reused rootView is detached from its old
		// container before it is returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();

	}
}

/*
 * Watches three system broadcasts (screen on, screen off and close-system-dialogs) and forwards
 * them to one listener. A close-dialogs broadcast becomes onHomeKey or onRecentApps, chosen by its
 * "reason" extra. The constructor builds the filter, setListener creates the receiver, and
 * register and unregister attach it to the stored context. Because of this, register does nothing
 * until setListener has been called.
 */
package com.dorritix.xftool.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ScreenStateMonitor {
	public interface ScreenListener {
		public void onScreenOn();
		public void onScreenOff();
		public void onRecentApps();
		public void onHomeKey();
	}

	private Context context;
	private IntentFilter intentFilter;
	private ScreenEventReceiver receiver;

	private ScreenListener listener;

	public void setListener(ScreenListener listener) {
		this.listener = listener;
		// Each call makes a new receiver, so call unregister before replacing the listener of a
		// registered monitor; otherwise unregister targets a receiver that was never registered.
		receiver = new ScreenEventReceiver();
	}

	public void register() {
		if(receiver != null)
			context.registerReceiver(receiver, intentFilter);
	}

	public void unregister() {
		if(receiver != null)
			context.unregisterReceiver(receiver);
	}

	public ScreenStateMonitor(Context context){
		this.context = context;
		intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
	}

	class ScreenEventReceiver extends BroadcastReceiver {
		final String reasonKey = "reason";
		final String globalActionsValue = "globalactions";
		final String recentAppsValue = "recentapps";
		final String homeKeyValue = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if(action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(reasonKey);
				if(reason == null) return;

				if(listener == null) return;

				// Any other reason, including the globalactions value, falls through with no
				// callback.
				if(reason.equals(homeKeyValue)) {
					listener.onHomeKey();
				}
				else if(reason.equals(recentAppsValue)) {
					listener.onRecentApps();
				}
			}
			else if(action.equals(Intent.ACTION_SCREEN_ON)) {
				if(listener != null) listener.onScreenOn();
			}
			else if(action.equals(Intent.ACTION_SCREEN_OFF)) {
				if(listener != null) listener.onScreenOff();
			}
		}
	}
}

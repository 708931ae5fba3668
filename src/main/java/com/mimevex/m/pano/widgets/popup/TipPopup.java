package com.mimevex.m.pano.widgets.popup;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * A tip view shown at the top of a view group: show adds it to the group, hide removes it.
 */
public class TipPopup {
	private Activity activity;
	private View view;
	private ViewGroup group;
	private TipPopupConfig config;

	private TipPopup(Activity activity, View view, ViewGroup group) {
		this.activity = activity;
		this.view = view;
		this.group = group;
	}

	public static TipPopup make(Activity activity, View view, ViewGroup group) {
		return new TipPopup(activity, view, group);
	}

	public void setConfig(TipPopupConfig config) {
		this.config = config;
	}

	public void show() {
		if (group != null && view != null && view.getParent() == null) {
			group.addView(view);
		}
	}

	public void hide() {
		if (view != null && view.getParent() == group && group != null) {
			group.removeView(view);
		}
	}

	/** Drops the references, so a released popup holds no activity or view. */
	public void release() {
		activity = null;
		view = null;
		group = null;
		config = null;
	}
}

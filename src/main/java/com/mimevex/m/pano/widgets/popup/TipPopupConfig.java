package com.mimevex.m.pano.widgets.popup;

/**
 * Display settings of a TipPopup, made by TipPopupOptions.
 */
public class TipPopupConfig {
	final int duration;

	TipPopupConfig(int duration) {
		this.duration = duration;
	}

	public static class TipPopupOptions {
		private int duration;

		/** Milliseconds the tip stays shown. */
		public void setDuration(int duration) {
			this.duration = duration;
		}

		public TipPopupConfig build() {
			return new TipPopupConfig(duration);
		}
	}
}

/*
 * Shows one tip popup at a time and hides it after displayDuration milliseconds. show inflates the
 * tip view, shows it through TipPopup, and starts a Timer whose HideTipTask messages hideHandler;
 * TipHandler then calls dismiss on its own thread. A tap on the tip icon dismisses early through
 * TipClickListener. All state is static, so a later show replaces the earlier tip.
 */
package com.mimevex.m.pano.widgets;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimevex.m.pano.R;
import com.mimevex.m.pano.widgets.popup.TipPopup;
import com.mimevex.m.pano.widgets.popup.TipPopupConfig.TipPopupOptions;

import java.util.Timer;
import java.util.TimerTask;

public class TipHelper {
    /**
     * How long a tip stays up, in milliseconds. It is used both as the popup's configured duration
     * and as the hide timer's delay.
     */
    private static int displayDuration = 1500;
    private static View tipView;
    private static TextView tipText;
    private static ImageView tipIcon;
    private static TipPopup currentPopup;
    private static Timer hideTimer;

    /**
     * Bound to the looper of the thread that loads TipHelper. The popup is then hidden on that
     * thread rather than on the Timer's own thread.
     */
    static Handler hideHandler = new TipHandler();

    /**
     * Acts on whichever popup is current, so a late timer from an earlier show can close a newer
     * tip unless show cancelled that timer.
     */
    static void dismiss() {
        if (currentPopup != null) {
            currentPopup.hide();
            currentPopup.release();
        }
    }

    public static void show(Activity activity, String tip, ViewGroup viewGroup) {
        // The old timer is cancelled because dismiss acts on currentPopup: a tip shown 1000 ms
        // after another would otherwise vanish 500 ms later. The old popup is released, as dismiss
        // does.
        if (currentPopup != null) {
            currentPopup.hide();
            currentPopup.release();
            if (hideTimer != null)
                hideTimer.cancel();
        }
        tipView = View.inflate(activity, R.layout.top_popupwindow, null);
        tipText = (TextView) tipView.findViewById(R.id.popupwindow_tips);
        tipIcon = (ImageView) tipView.findViewById(R.id.popupwindow_icon);
        currentPopup = TipPopup.make(activity, tipView, viewGroup);
        tipText.setText(tip);

        TipPopupOptions options = new TipPopupOptions();
        options.setDuration(displayDuration);
        currentPopup.setConfig(options.build());
        currentPopup.show();
        // A new Timer for each show, so cancelling it in the next show stops only that tip's
        // pending hide.
        hideTimer = new Timer();
        TimerTask timerTask = new HideTipTask();
        hideTimer.schedule(timerTask, displayDuration);
        tipIcon.setOnClickListener(new TipClickListener());
    }
}

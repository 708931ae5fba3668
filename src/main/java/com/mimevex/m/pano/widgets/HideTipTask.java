/*
 * Timer task that asks TipHelper's handler to dismiss the current tip.
 */
package com.mimevex.m.pano.widgets;

import java.util.TimerTask;

final class HideTipTask extends TimerTask {
    @Override
    public void run()
    {
        TipHelper.hideHandler.sendEmptyMessage(1);
    }
}

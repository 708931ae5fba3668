/*
 * Handler that dismisses the current TipHelper tip on code 1. This moves the work from the timer
 * thread onto the handler's thread.
 */
package com.mimevex.m.pano.widgets;

import android.os.Handler;
import android.os.Message;

final class TipHandler extends Handler {
    @Override
    public void handleMessage(Message message)
    {
        if(message.what == 1)
            TipHelper.dismiss();
    }
}

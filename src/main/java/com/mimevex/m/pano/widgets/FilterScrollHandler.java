/*
 * Forwards messages to an XFHorizontalScrollViewForFilter on the Looper of the thread that built
 * this handler. Posting here from another thread therefore runs initViews on that thread, and the
 * no-argument Handler constructor throws if that thread has no Looper.
 */
package com.mimevex.m.pano.widgets;

import android.os.Handler;
import android.os.Message;

/**
 * msgInitViews passes arg1 to initViews. Every other code, 0 included, is ignored.
 */
class FilterScrollHandler extends Handler
{
    final XFHorizontalScrollViewForFilter scrollView;

    FilterScrollHandler(XFHorizontalScrollViewForFilter scrollView)
    {
        this.scrollView = scrollView;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
        case XFHorizontalScrollViewForFilter.msgInitViews:
            scrollView.initViews(msg.arg1);
            break;
        default:
            break;
        }
    }
}

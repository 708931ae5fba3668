package com.mimevex.m.pano.widgets;

import android.os.Handler;
import android.os.Message;

/**
 * msgInitViews passes arg1 to initViews and 0 refreshes the views. Any other code is ignored.
 */
class ScrollViewHandler extends Handler
{
    final XFHorizontalScrollView scrollView;

    ScrollViewHandler(XFHorizontalScrollView scrollView)
    {
        this.scrollView = scrollView;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
        case XFHorizontalScrollView.msgInitViews:
            scrollView.initViews(msg.arg1);
            break;
        case 0:
            scrollView.refreshViews();
            break;
        default:
            break;
        }
    }
}

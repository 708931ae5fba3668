package com.mimevex.m.pano.widgets;

import android.os.Handler;
import android.os.Message;

/**
 * msgSetItemCount sets the item count from arg1 and 0 fills the bottom bar. Any other code is ignored.
 */
class ShowScrollHandler extends Handler
{
    final XFHorizontalScrollViewForShow scrollView;

    ShowScrollHandler(XFHorizontalScrollViewForShow scrollView)
    {
        this.scrollView = scrollView;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
        case XFHorizontalScrollViewForShow.msgSetItemCount:
            scrollView.setItemCount(msg.arg1);
            break;
        case 0:
            scrollView.populateBottomBar();
            break;
        default:
            break;
        }
    }
}

/*
 * Click listener that dismisses the current tip through TipHelper.dismiss.
 */
package com.mimevex.m.pano.widgets;

import android.view.View;

final class TipClickListener implements android.view.View.OnClickListener {
    @Override
    public void onClick(View view)
    {
        TipHelper.dismiss();
    }
}

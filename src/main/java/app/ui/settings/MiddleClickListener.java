/*
 * Click listener that dismisses the PortraitSettingDialog given to its constructor; the dialog
 * attaches it to its middle layout.
 */
package app.ui.settings;

import android.view.View;

class MiddleClickListener implements View.OnClickListener {
    final PortraitSettingDialog dialog;

    MiddleClickListener(PortraitSettingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

}

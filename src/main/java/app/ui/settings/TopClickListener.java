/*
 * Click listener that dismisses the PortraitSettingDialog given to its constructor; the dialog
 * attaches it to its top layout.
 */
package app.ui.settings;

import android.view.View;

class TopClickListener implements View.OnClickListener {
    final PortraitSettingDialog dialog;

    TopClickListener(PortraitSettingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

}

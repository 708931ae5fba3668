/*
 * Click listener that dismisses the PortraitSettingDialog given to its constructor; the dialog
 * attaches it to its back button.
 */
package app.ui.settings;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final PortraitSettingDialog dialog;

    BackClickListener(PortraitSettingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

}

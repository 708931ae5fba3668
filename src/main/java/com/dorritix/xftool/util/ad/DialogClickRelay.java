package com.dorritix.xftool.util.ad;

/**
 * Turns dialog clicks into handler messages: MSG_REQUEST_CLICK_LINK for the ad and MSG_DIALOG_CANCEL
 * for cancel.
 */
class DialogClickRelay implements AdLoadingDialog.AdLoadingDialogListener {

    final AdManager manager;

    DialogClickRelay(AdManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAdClick() {
        manager.handler.sendEmptyMessage(AdManager.MSG_REQUEST_CLICK_LINK);

    }


    @Override
    public void onCancelClick() {
        manager.handler.sendEmptyMessage(AdManager.MSG_DIALOG_CANCEL);

    }
}

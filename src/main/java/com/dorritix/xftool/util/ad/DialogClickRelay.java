package com.dorritix.xftool.util.ad;

/**
 * Turns dialog clicks into handler messages: msgRequestClickLink for the ad and msgDialogCancel
 * for cancel.
 */
class DialogClickRelay implements AdLoadingDialog.AdLoadingDialogListener {

    final AdManager manager;

    DialogClickRelay(AdManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAdClick() {
        manager.handler.sendEmptyMessage(40962);

    }


    @Override
    public void onCancelClick() {
        manager.handler.sendEmptyMessage(40964);

    }
}

/*
 * Coordinates one ad display. It opens the loading dialog, requests the ad image for the app, ad
 * name, product id and country, and reacts to clicks. OkHttp callbacks and the dialog's click
 * relay only post messages to the handler, which does all dialog, listener and activity work on
 * one looper. showAd sets adName, activity and repeatEnabled, and the handler reads them later, so
 * showAd must run before any message that needs them.
 */
package com.dorritix.xftool.util.ad;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import app.media.GlobalHelper;
import app.media.util.Logger;
import app.media.util.PrefsHelper;

import com.dorritix.xftool.util.c.CharlesClient;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import com.mimevex.m.pano.R;

import java.util.Locale;

public class AdManager {

    /**
     * Created lazily by getInstance and never cleared, so it keeps the last activity and dialog
     * between uses.
     */
    private static AdManager instance;

    /**
     * Both endpoint URLs are built once from GlobalHelper.serverUrl when the class loads.
     */
    private static final String adImageUrl = GlobalHelper.serverUrl + "/STORM/getAdImage";
    private static final String clickAdUrl = GlobalHelper.serverUrl + "/STORM/clickAdImage";


    /**
     * Used by the handler for the country code, the pid and startActivity; it is null until showAd
     * runs.
     */
    Activity activity;

    String adName = "";

    // 广告刷新设置
    boolean repeatEnabled = false;
    /**
     * The delay in milliseconds before the handler asks for the click link when repeatEnabled is
     * set; 2000 means 2 seconds.
     */
    int refreshInterval = 2000;

    private OkHttpClient client;

    /**
     * Null until showLoadingDialog runs, and null again after dismissDialog closes a showing
     * dialog.
     */
    AdLoadingDialog dialog;

    AdLoadingDialog.AdLoadingDialogListener dialogListener;

    /**
     * The messages AdMessageHandler runs; the dialog relay and the request callbacks send them.
     */
    static final int MSG_IMAGE_LOADED = 40961;
    static final int MSG_REQUEST_CLICK_LINK = 40962;
    static final int MSG_OPEN_AD = 40963;
    static final int MSG_DIALOG_CANCEL = 40964;

    public interface AdManagerListener {
        void onImageReady(String imgUrl);
        void onAdClick(String linkUrl);
        void onCancel();
    }

    /**
     * Created in the constructor, so it binds to the looper of the thread that builds the manager.
     */
    Handler handler;

    /**
     * Optional; every use in AdMessageHandler checks it for null first.
     */
    AdManagerListener listener = null;

    public AdManager() {
        dialogListener = new DialogClickRelay(this);
        handler = new AdMessageHandler(this);
    }

    public void dismissDialog() {
        // Only a showing dialog is dismissed and cleared; a dialog that exists but isn't showing
        // is kept and reused by showLoadingDialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }


    String getCountryCode(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Example: a locale of en_US gives "US". A locale without a country gives an empty string,
        // which is sent as an empty areaCode.
        String code = locale.getCountry().toUpperCase();
        return code;
    }

    private void showAd(Activity act, String adName, boolean repeat, boolean cancelEnabled, boolean adClickEnable) {

        this.adName = adName;
        this.activity = act;
        this.repeatEnabled = repeat;
        // 显示广告Dialog
        showLoadingDialog(act, cancelEnabled, adClickEnable);

        // 请求获取图片
        requestAdImage(adName, getPid(act), getCountryCode(act));
    }

    /**
     * Shows the ad with no repeat, no cancel button and no clickable image.
     */
    public void showLinkShareAd(Activity act) {
        showAd(act, "link_share", false, false, false);
    }


    public AdLoadingDialog getDialog() {
        return dialog;
    }

    private void showLoadingDialog(Context context, boolean cancelEnabled, boolean adClickEnable) {

        // An existing dialog is reused, so the two flags only take effect when a new dialog is
        // built.
        if (dialog == null) {
            dialog = new AdLoadingDialog(context, R.style.downloading_dialog, cancelEnabled, adClickEnable);
            dialog.setCancelable(false);
        }

        if (!dialog.isShowing()) {
            dialog.show();
            // The relay listener is attached only when the dialog wasn't already showing; it turns
            // clicks into handler messages.
            dialog.setListener(dialogListener);
        }
    }

    private void requestAdImage(String fileName, int pid, String areaCode) {
        // The app name is encoded, the other values are concatenated as they are. For example,
        // pid 2 and region US give "&pId=2&areaCode=US".
        String reqURL = adImageUrl + "?appName=" + Uri.encode(GlobalHelper.appName) + "&adName=" + fileName + "&pId=" + pid +
                "&areaCode=" + areaCode;
        Logger.debug("XFStormTool", "getReqAdImageLink --- reqURL:" + reqURL);
        Request.Builder builder = new Request.Builder();
        builder.url(reqURL);
        Request request = builder.build();

        // The client is made on first use and shared by both request methods.
        if (client == null) {
            client = new OkHttpClient();
        }
        // enqueue returns at once; the callback later reports back through the handler.
        client.newCall(request).enqueue(new AdImageLinkCallback(this));
    }

    final int getPid(Context context) {
        int intPid = -1;
        // A product id already set on CharlesClient wins, with -1 there treated as unset.
        // Otherwise the saved "pid" preference is used, with 2 as the default.
        if (CharlesClient.productId != -1)
            intPid = CharlesClient.productId;
        else
            intPid = (int) PrefsHelper.get(context, "pid", 2);

        return intPid;
    }

    public static AdManager getInstance() {
        if (instance == null)
            instance = new AdManager();

        return instance;
    }

    /**
     * The handler calls this on MSG_REQUEST_CLICK_LINK. It builds the URL the same way as
     * requestAdImage but sends it to the click endpoint.
     */
    final void requestClickAdImage(String fileName, int pid, String areaCode) {
        String reqURL = clickAdUrl + "?appName=" + Uri.encode(GlobalHelper.appName) + "&adName=" + fileName + "&pId=" + pid +
                "&areaCode=" + areaCode;
        Logger.debug("XFStormTool", "getReqClickAdImageLink --- reqURL:" + reqURL);
        Request.Builder builder = new Request.Builder();
        builder.url(reqURL);
        Request request = builder.build();

        if (client == null) {
            client = new OkHttpClient();
        }
        client.newCall(request).enqueue(new AdClickLinkCallback(this));
    }

}

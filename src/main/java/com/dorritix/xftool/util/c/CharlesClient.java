package com.dorritix.xftool.util.c;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import app.media.GlobalHelper;
import app.media.util.PrefsHelper;
import app.media.util.Logger;

public class CharlesClient {
    private static CharlesClient instance;
    private static String appSerial = "";
    private static String registerUrl = GlobalHelper.serverUrl + "/CHARLES/register";
    private static String loginUrl = GlobalHelper.serverUrl + "/CHARLES/login";
    private static String saveUserUrl = GlobalHelper.serverUrl + "/CHARLES/saveUser";
    private static String userDataUrl = GlobalHelper.serverUrl + "/CHARLES/getUserData";
    private static String logoutUrl = GlobalHelper.serverUrl + "/CHARLES/logout";
    private static String saveProductStatusUrl = GlobalHelper.serverUrl + "/CHARLES/saveProductStatus";
    public static String specificationUrl = GlobalHelper.serverUrl + "/STORM/getSpecification";

    public static int loginId = -1;
    public static String token = "";
    static int loginStatusId = -1;
    static int userId = -1;
    public static int productId = -1;
    public static boolean loggedIn = false;
    private String email = "tester@mail.example";
    private String password = "PASSWORD_PLACEHOLDER";
    private String gpsLocation = "Unknown";
    private OkHttpClient httpClient;

    public CharlesClient() {
        httpClient = new OkHttpClient();
    }

    private String getAppVersion(Activity activity) {
        String appVersion = "";
        try {
            PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            appVersion = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appVersion;
    }

    public static CharlesClient getInstance() {
        if (instance == null)
            instance = new CharlesClient();
        return instance;
    }

    public void requestLogin(Activity activity) {
        String reqURL = loginUrl + "?email=" + email + "&password=" + password + "&appName=" + GlobalHelper.currentVideoPath + "&phoneSystem=Android " + Build.VERSION.RELEASE
                + "&phoneModel=" + Build.BRAND + " " + Build.MODEL + "&version=" + getAppVersion(activity) + "&gps=" + gpsLocation + "&appSerial=" + appSerial;
        Logger.log("XFCharlesTool", "reqLogin --- reqURL:" + loginUrl);
        final Request.Builder builder = new Request.Builder();
        builder.url(reqURL);
        Request request = builder.build();
        httpClient.newCall(request).enqueue(new LoginCallback(this));
    }

    public void initAppSerial2(Context context) {
        if (PrefsHelper.contains(context, "app_serial")) {
            appSerial = (String) PrefsHelper.get(context, "app_serial", "");
        } else {
            appSerial = GlobalHelper.currentVideoPath + "_" + GlobalHelper.effectName + "_" + GlobalHelper.formatNow("yyyyMMddHHmmsss") + "_" + Build.SERIAL;
            PrefsHelper.put(context, "app_serial", appSerial);
        }
        Logger.log("XFCharlesTool", "initAppSerial() APP_SERIAL:" + appSerial);
    }

    public void saveProductStatus(final String appName, final int productId, final String productSerial) {
        String reqURL = saveProductStatusUrl + "?loginId=" + loginId + "&token=" + token + "&appName=" + appName + "&productId=" + productId
                + "&loginStatusId=" + loginStatusId + "&productSerial=" + productSerial;
        Logger.log("XFCharlesTool", "reqSaveProductStatus --- reqURL:" + saveProductStatusUrl);
        final Request.Builder builder = new Request.Builder();
        builder.url(reqURL);
        Request request = builder.build();
        httpClient.newCall(request).enqueue(new SaveStatusCallback(this));
    }
}

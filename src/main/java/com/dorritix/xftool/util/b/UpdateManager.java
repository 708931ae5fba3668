/*
 * Singleton that checks for an app update and installs it: checkUpdate downloads an xml
 * descriptor, checkUpdateXml compares its version code with the running one, showUpdateTips offers
 * the update, and installOrDownload installs a cached APK or downloads it first. Every step is
 * posted as a message to one UpdateHandler, and the OkHttp callbacks report back through the same
 * handler, so dialog and state changes pass through its message queue. Fields such as context,
 * apkPath and downloadUrl are set by earlier steps and read by later ones, so checkUpdate and a
 * successful xml check must come before showUpdateTips or installOrDownload.
 */
package com.dorritix.xftool.util.b;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import com.mimevex.m.pano.R;
import com.mimevex.m.pano.widgets.LoadingDialog;
import com.mimevex.m.pano.widgets.UpdateDialog;

import app.media.GlobalHelper;
import app.media.util.Logger;

import java.io.File;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class UpdateManager {
    private static UpdateManager instance;
    /**
     * Extension that marks an APK download; onDownloadComplete matches it to know that the APK,
     * not the xml, has finished.
     */
    private final String tmpExtension = "tmp";

    /**
     * context is the application context used for resources; activityContext is the activity
     * passed to showUpdateTips, used to show the progress dialog.
     */
    Context context, activityContext;
    LoadingDialog progressDialog;
    private UpdateDialog updateTipsDialog;
    UpdateListener callback;

    /**
     * Descriptor URL, which can be overridden by the system property pano.otaUrl.
     */
    String otaUrl = System.getProperty("pano.otaUrl", "http://ota.updates.example/Lolly360-ota.xml");
    private OkHttpClient httpClient;
    /**
     * tmpPath and apkPath are derived from the download URL in checkUpdateXml and stay null until
     * an update is found.
     */
    String tmpPath;
    String xmlPath = GlobalHelper.updateDir + File.separator + "update.xml";
    String apkPath;

    private boolean updateAvailable = false;
    private boolean skipUpdate = false;
    private boolean apkReady = false;
    private boolean xmlReady = false;
    private String versionName, downloadUrl, updateLog;

    private final String tagVersionName = "VersionName";
    private final String tagVersionCode = "VersionCode";
    private final String tagVersionUrl = "VersionUrl";
    private final String tagVersionLog = "VersionLog";

    private final int delayMs = 1000;
    static final int msgStart = 1;
    static final int msgInstall = 2;
    static final int msgDownloadXml = 3;
    static final int msgCheckXml = 4;
    static final int msgDownloadDone = 5;
    static final int msgProgress = 6;
    static final int msgDismissTips = 40963;
    static final int msgInstallNow = 40964;
    static final int msgDismissProgress = 40965;

    Handler handler;

    public interface UpdateListener {
        void onDismiss();
    }

    private UpdateManager() {
        handler = new UpdateHandler(this);
        httpClient = new OkHttpClient();
    }

    /**
     * Lazily creates the single instance on the first call; later calls return the same object.
     */
    public static UpdateManager getInstance() {
        if (instance == null)
            instance = new UpdateManager();
        return instance;
    }

    final void checkUpdateXml() {// 检查版本信息
        Logger.log("checkXml--------------------\u68c0\u67e5xml\u6587\u4ef6\u662f\u5426\u9700\u8981\u66f4\u65b0");
        Document xmlDoc;
        SAXReader reader;
        File xmlFile;
        try {
            xmlFile = new File(xmlPath);
            if (xmlFile.exists()) {
                reader = new SAXReader();
                xmlDoc = reader.read(xmlFile);
                List paras;
                // Only the last Version element under the root is read, taking the first match of
                // each of its four child tags.
                paras = xmlDoc.selectNodes("/Lolly360/Version");
                downloadUrl = "";
                Element node;
                String tempCode, strName, tempUrl, tempLog;

                node = (Element) paras.get(paras.size() - 1);
                List childList = node.selectNodes(tagVersionName);
                strName = ((Element) childList.get(0)).getStringValue();

                childList = node.selectNodes(tagVersionCode);
                tempCode = ((Element) childList.get(0)).getStringValue();

                childList = node.selectNodes(tagVersionUrl);
                tempUrl = ((Element) childList.get(0)).getStringValue();

                childList = node.selectNodes(tagVersionLog);
                tempLog = ((Element) childList.get(0)).getStringValue();

                Logger.log("versionName=" + strName + "  versionCode=" + tempCode + "   versionUrl=" + tempUrl + "   versionLog=" + tempLog);

                // Only a version code greater than GlobalHelper.versionCode counts as an update.
                if (Integer.valueOf(tempCode) > GlobalHelper.versionCode) {
                    updateAvailable = true;
                    // Semicolons in the log become line breaks, e.g. a;b gives a and b on separate
                    // lines, each followed by a newline.
                    String log[] = tempLog.split(";");
                    updateLog = "";
                    for (int i = 0; i < log.length; i++) {
                        updateLog += log[i] + "\n";
                    }
                    updateAvailable = true;
                    downloadUrl = tempUrl;
                    versionName = strName;

                    // The last URL path segment without its extension names both files, e.g. a URL
                    // ending in app-2.1.apk gives app-2.1.apk and app-2.1.tmp in updateDir.
                    String fileName = tempUrl.split("/")[tempUrl.split("/").length - 1];
                    String prefix = fileName.substring(0, fileName.lastIndexOf("."));
                    apkPath = GlobalHelper.updateDir + File.separator + prefix + ".apk";
                    tmpPath = GlobalHelper.updateDir + File.separator + prefix + ".tmp";
                }

                // downloadUrl was reset to empty above, so when no newer version is found this
                // clears any flag left from an earlier check.
                if (downloadUrl.equals(""))
                    updateAvailable = false;
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    final void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            progressDialog = null;
        }
    }

    final void dismissTips() {
        if (updateTipsDialog != null) {
            if (updateTipsDialog.isShowing())
                updateTipsDialog.dismiss();
            updateTipsDialog = null;
        }
    }

    /**
     * Shows the failure text in the progress dialog through msgProgress, then closes the dialog
     * after delayMs.
     */
    final void showDownloadFailed() {
        Message msg = handler.obtainMessage();
        msg.what = msgProgress;
        msg.obj = context.getResources().getString(R.string.download_fail);
        handler.sendMessage(msg);
        handler.sendEmptyMessageDelayed(msgDismissProgress, delayMs);
    }

    void onDownloadComplete(String path) {
        Logger.log("onDownload path=" + path);
        // The saved path's extension selects the next step: xml triggers the version check, while
        // tmp renames the file to apkPath and triggers the install.
        String fileExt = path.substring(path.lastIndexOf(".") + 1);
        Message msg = handler.obtainMessage();
        if (fileExt.equals("xml")) {
            msg.what = msgCheckXml;
            xmlReady = true;
        } else if (fileExt.equals(tmpExtension)) {
            msg.what = msgInstall;
            File tmp = new File(tmpPath);
            tmp.renameTo(new File(apkPath));
            apkReady = true;
        }
        handler.sendMessage(msg);
        // The progress dialog, if it is showing, is closed 500 ms later.
        if (progressDialog != null && progressDialog.isShowing()) {
            handler.sendEmptyMessageDelayed(msgDismissProgress, 500);
        }
    }

    /**
     * A cached APK at apkPath is installed directly; otherwise the download starts only if
     * checkUpdateXml found a URL.
     */
    public void installOrDownload() {// 准备下载更新
        File apk = new File(apkPath);
        if (!apk.exists()) {
            if (downloadUrl != null && !downloadUrl.equals("")) {
                Message msg = handler.obtainMessage();
                msg.what = msgStart;
                msg.obj = downloadUrl;
                handler.sendMessage(msg);
            }
        } else {
            apkReady = true;
            handler.sendEmptyMessageDelayed(msgDismissProgress, 500);
            handler.sendEmptyMessage(msgInstall);
        }
    }

    /**
     * Reuses one dialog and sets the loading text only when the dialog was not already showing.
     */
    public void showProgress(Context context) {
        if (progressDialog == null)
            progressDialog = new LoadingDialog(context);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
            progressDialog.setMessage(context.getString(R.string.share_status_loading));
        }
    }

    /** Starts the update check once at app start: the OTA xml download (msgDownloadXml). */
    public void checkUpdate(Context c) {
        // The application context is kept instead of the caller's, so later resource lookups do
        // not depend on the calling activity.
        context = c.getApplicationContext();
        handler.sendEmptyMessage(msgDownloadXml);
    }

    public void setCallback(UpdateListener callback) {
        this.callback = callback;
    }

    public void downloadFile(String url, String path) {
        Logger.log("downloadFile url=" + url + "    path=" + path);
        // Null or empty arguments skip the request and report a failure instead; the call runs
        // asynchronously, and DownloadCallback reports back through the handler.
        if (url != null && !url.equals("") && path != null && !path.equals("")) {
            final Request.Builder builder = new Request.Builder();
            builder.url(url);
            final Request request = builder.build();
            httpClient.newCall(request).enqueue(new DownloadCallback(this, path));
        } else {
            showDownloadFailed();
        }
    }

    public void setSkipUpdate(boolean skipUpdate) {
        this.skipUpdate = skipUpdate;
    }

    public void showUpdateTips(Context context) {
        Logger.log("showUpdateTipsDialog--------\u663e\u793a\u66f4\u65b0\u63d0\u793a\u5bf9\u8bdd\u6846");
        // The dialog is built once with the parsed log and is reused until dismissTips clears it;
        // later calls only show it again.
        if (updateTipsDialog == null) {
            updateTipsDialog = new UpdateDialog(context);
            updateTipsDialog.show();
            activityContext = context;
            String log = updateLog;
            updateTipsDialog.setContent(log);
            updateTipsDialog.setConfirmListener(new InstallClickListener(this));
            updateTipsDialog.setCancelListener(new UpdateDismissClickListener(this));
        }
        if (!updateTipsDialog.isShowing())
            updateTipsDialog.show();
    }

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }

    public boolean isSkipUpdate() {
        return skipUpdate;
    }
}

/*
 * Holds all upload state in package-private fields that the callback classes read and write as
 * each asynchronous step finishes. uploadFile needs init first, because uploadManager and
 * httpClient are created there. It also needs the token reply to have arrived, which hasToken
 * reports. A second uploadFile before the first chain finishes overwrites the shared paths, flags
 * and hashes the callbacks depend on.
 */
package com.dorritix.xftool.util.upload;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;

import app.media.GlobalHelper;
import app.media.util.Logger;

import com.dorritix.xftool.util.c.CharlesClient;

import java.io.File;

/**
 * Singleton. init fetches a token; uploadFile uploads the picture, then the thumbnail, then calls
 * saveUpload. The handler classes change the package-private fields.
 */
public class ShareUploader {
    final private String tag = "XFShareTool";
    private UploadManager uploadManager;
    String uploadToken;
    private OkHttpClient httpClient;
    /**
     * Stays -1 until init; it goes into the token request and into saveUpload.
     */
    int productId = -1;
    private String appName;
    String originalUrl;
    String thumbnailUrl;
    UploadListener listener;
    boolean pictureUploaded = false;
    private String picturePath = "";
    /**
     * Reset by uploadFile and set by ThumbUploadHandler; PictureUploadHandler reads it to choose
     * between uploading the thumbnail and calling saveUpload.
     */
    boolean thumbUploaded = false;
    String thumbPath = "";

    //获取uploadToken
    private static String tokenUrl = GlobalHelper.serverUrl + "/PANO/getToken";
    //上传后需要提交服务器关联用户信息
    private static String saveUrl = GlobalHelper.serverUrl + "/PANO/saveUpload";

    private static ShareUploader instance = null;

    /**
     * Created on first call; every caller then shares the same fields and listener.
     */
    public static ShareUploader getInstance() {
        if (instance == null) {
            instance = new ShareUploader();
        }
        return instance;
    }

    public interface UploadListener {
        void onFailure();

        void onSuccess(String url, String thumbnail);

        void onProgress(double percent);
    }

    void saveUpload(int pid) {
        // thumbnailUrl and originalUrl are the hashes stored by the completion handlers;
        // thumbnailUrl is empty when no thumbnail was uploaded.
        String url = saveUrl + "?loginId=" + CharlesClient.loginId + "&token=" + CharlesClient.token + "&appName=" + appName + "&address=unknown&productId=" + pid + "&uploadTypeId=2&thumbnailurl=" + thumbnailUrl + "&originalurl=" + originalUrl;
        Logger.info(tag, "saveUpload url = " + saveUrl);
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        Request request = builder.build();
        httpClient.newCall(request).enqueue(new SaveUploadCallback(this));
    }


    private void uploadPicture(String picturePath) {
        // UploadOptions carries no extra params, no MIME type and no CRC check, only the picture's
        // progress and cancel handlers; completion goes to PictureUploadHandler.
        uploadManager.put(picturePath, null, uploadToken, new PictureUploadHandler(this), new UploadOptions(null, null, false, new PictureProgressHandler(this), new PictureCancelSignal(this)));
    }

    private void requestUploadToken() {
        String url = tokenUrl + "?loginId=" + CharlesClient.loginId + "&token=" + CharlesClient.token + "&appName=" + appName + "&productId=" + productId;
        Logger.info(tag, "getUploadToken() url:" + tokenUrl);
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        Request request = builder.build();
        // The reply comes back on OkHttp's background thread, and TokenCallback stores the token
        // there.
        httpClient.newCall(request).enqueue(new TokenCallback(this));
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    public void uploadThumb(String pathThumb) {
        Logger.info(tag, "uploadThumbFile() ---- pathThumb:" + pathThumb);
        uploadManager.put(pathThumb, null, uploadToken, new ThumbUploadHandler(this), new UploadOptions(null, null, false, new ThumbProgressHandler(this), new ThumbCancelSignal(this)));
    }

    public void init(String appName, int pid) {
        Logger.info(tag, "initShareTool appName=" + appName + " pid:" + pid);
        this.appName = appName;
        productId = pid;
        // Fallback used when creating the temp file fails; in that case fileRecorder stays null
        // while the key generator still gets this path.
        String dirPath = "/sdcard/Download";
        FileRecorder fileRecorder = null;
        try {
            // A throwaway temp file reveals the system temp directory, which then holds the upload
            // records.
            File f = File.createTempFile("pano", ".tmp");
            dirPath = f.getParent();
            fileRecorder = new FileRecorder(dirPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        KeyGenerator keyGenerator = new RecordKeyGenerator(this, dirPath);
        Configuration config = new Configuration.Builder().recorder(fileRecorder,keyGenerator).zone(Zone.zone0).build();
        uploadManager = new UploadManager(config);
        httpClient = new OkHttpClient();
        requestUploadToken();
    }

    public void uploadFile(String picturePath, String pathThumb) {
        Logger.info(tag, "uploadFile() ---- picturePath:" + picturePath + " pathThumb:" + pathThumb);
        pictureUploaded = false;
        thumbUploaded = false;

        this.picturePath = picturePath;
        this.thumbPath = pathThumb;
        // Calling equals on a null pathThumb throws NullPointerException, so callers pass "" when
        // there is no thumbnail.
        if (thumbPath.equals("")) {//不存在缩略图路径，不上传
            thumbUploaded = true;
            Logger.warn(tag, "uploadFile() ---- paththumb null");
        }
        uploadPicture(this.picturePath);
    }

    public boolean hasToken() {
        return (uploadToken != null) && (uploadToken.length() > 0);
    }
}

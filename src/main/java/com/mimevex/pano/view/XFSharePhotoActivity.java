/*
 * Previews a panoramic photo through a VR renderer and shares it to the platform named in the
 * launching intent. The user can switch between a planet view, whose surface ratio cycles through
 * 1:1, 4:3 and 16:9, and a 360 view. Pressing share shows a loading dialog. Planet mode captures
 * the rendered frame and saves it on a worker thread, while 360 mode runs a media transfer with
 * the chosen filter and beauty level. Later steps are posted as message codes to ShareHandler, and
 * the helper and listener classes call back into the package-visible methods such as startUpload
 * and shareToPlatform. The fields pathShare, pathCrop, linkShare and linkCrop are shared along
 * this chain. They hold the files passed to the uploader and the links the share methods send.
 */
package com.mimevex.pano.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarilor.dwpanolib.vrlib.MDVRLibrary;
import com.drarilor.dwpanolib.vrlib.filters.helper.MagicFilterType;
import com.drarilor.dwpanolib.vrlib.texture.MD360BitmapTexture;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.MemoryPolicy;
import app.media.GlobalHelper;
import app.media.util.Logger;
import com.dorritix.xftool.util.CameraServerHandler;
import com.dorritix.xftool.util.ImageUtils;
import com.dorritix.xftool.util.upload.ShareUploader;
import com.dorritix.xftool.util.transtool.FileDataManager;
import com.dorritix.xftool.util.transtool.MediaTransTool;
import com.dorritix.xftool.util.transtool.TransTask;
import com.dorritix.xftool.util.transtool.VideoTaskListener;
import com.mimevex.m.pano.R;
import com.mimevex.m.pano.widgets.LoadingDialog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

/**
 * Every clickable view is wired to this activity in initViews, so all button handling goes through
 * onClick's switch on the view id.
 */
public class XFSharePhotoActivity extends Activity implements View.OnClickListener{
    MDVRLibrary vrLibrary;
    private Context context;
    private GLSurfaceView glView;
    private Button returnButton,planetButton,btn360,ratioButton;
    private ImageView shareIcon;
    private Button shareOutButton;

    /**
     * These defaults are replaced in onCreate from the intent extras. platform is compared with
     * localized string resources, so the extra must match one of those strings exactly.
     */
    private String name="";
    private String path="";
    String platform="";
    int beautyLevel=0;
    MagicFilterType filterType=MagicFilterType.NONE;

    private View btn360Bottom;
    private RelativeLayout glViewBg;
    private View planetBottom;
    private TextView midTips;
    private LinearLayout part360;
    private RelativeLayout partPlanet;
    private EditText descriptionEdit;

    /**
     * Kept in a field because Picasso holds its Target only weakly; a Target held in a local
     * variable could be collected before the image arrives.
     */
    private Target picassoTarget;

    String linkShare="";
    String linkCrop="";
    String shareMessageText="";
    /**
     * Overwritten by the "pid" extra, which also defaults to 2, and passed to ShareUploader.init
     * when no upload token exists yet.
     */
    private int pid = 2;

    /**
     * Starts true to match onCreate, which switches the renderer to the planet projection and a
     * square surface; the local platform clears it.
     */
    private boolean isPlanetMode = true;
    private IWXAPI api;
    private Tencent mTencent;

    /**
     * The same callback is registered both with the share dialog and with LoginManager, so login
     * and share results reach one handler.
     */
    private FacebookCallback loginCallback= new SharePhotoFacebookLoginCallback(this);

    private ShareDialog mshareDialog;
    private CallbackManager mcallbackManager;
    private boolean shareFlag = false;
    ShareUploader.UploadListener uploadListener = new SharePhotoShareCallback(this);

    String pathShare="";
    String pathCrop="";

    VideoTaskListener transferListener = new ShareTransferListener(this);


    /**
     * A null prefix gives the current milliseconds alone; otherwise the prefix comes first, so
     * "webpage" yields "webpage" followed by the millisecond digits. This is used as the WeChat
     * transaction id.
     */
    private String stamp(String prefix){
        if(prefix == null)return (System.currentTimeMillis()+"");
        return  prefix+System.currentTimeMillis();
    }

    /**
     * Height follows the display width and the ratio. A 1080-pixel width at 4:3 gives 1080*3/4 =
     * 810. At 16:9 the float result 607.5 is truncated to 607.
     */
    private void fitSurface(float ratioW,float ratioH){
        int width=getWindowManager().getDefaultDisplay().getWidth();
        int height = (int)(width*ratioH/ratioW);
        Logger.log("XFSharePhotoActivity","fitSurface() --- width:"+width+" height:"+height);
        LinearLayout.LayoutParams sdParams = new LinearLayout.LayoutParams(width, height);
        glViewBg.setLayoutParams(sdParams);
    }

    /**
     * Message codes for the what field of messages sent to ShareHandler.
     */
    static final int MSG_RATIO = 40961;
    static final int MSG_SHOW_TEXT = 40962;
    static final int MSG_LOADING_TEXT = 40963;
    static final int MSG_SHARE_TO_PLATFORM = 40964;
    static final int MSG_START_UPLOAD = 40965;
    static final int MSG_DISMISS_LOADING = 40966;
    static final int MSG_FINISH = 40967;
    static final int MSG_PICTURE_SAVED = 40968;
    static final int MSG_START_TRANSFER = 40969;
    static final int MSG_LOGIN_FACEBOOK = 40970;
    static final int MSG_SHARE_LINK = 15;
    static final int MSG_LOCAL_SAVE_RESULT = 14;

    /**
     * The scene argument picks the target; shareToPlatform passes the timeline scene for moments
     * and the session scene for chats. The API object is created lazily and registered on every
     * call.
     */
    private void shareToWeChat(int scene){
        if(api==null) {
            api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        }
        api.registerApp("YOUR_WECHAT_APP_ID");

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = linkShare;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title =getResources().getString(R.string.share_msg_title);
        msg.description = shareMessageText;
        Bitmap thumb = null;
        // If the crop file is missing or fails to decode, the bundled logo is used instead, so the
        // scaling step below still receives a bitmap.
        if(new File(pathCrop).exists()){
            thumb= BitmapFactory.decodeFile(pathCrop);
        }
        if(thumb==null){
            thumb= BitmapFactory.decodeResource(getResources(), R.drawable.lolly360_logo);
        }
        // The thumbnail is scaled to 150 by 150 pixels with filtering before being turned into
        // bytes for the message.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 150, 150, true);
        msg.thumbData = ImageUtils.bitmapToBytes(thumbBmp,true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = stamp("webpage");
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
        Logger.log("XFSharePhotoActivity","shareToWeChat  sence="+scene);
        // After one second, MSG_FINISH is posted to the handler.
        handler.sendEmptyMessageDelayed(MSG_FINISH,1000);
    }

    /**
     * Only a completed share closes the activity; cancel and error leave the screen open.
     */
    private class QqShareListener implements IUiListener {

        @Override
        public void onCancel() {}

        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onComplete(Object response) {
            finish();
        }
    }

    /**
     * Each call starts its own thread, so repeated share presses can run several saves at once.
     */
    private void saveBitmapAsync(final Bitmap bitmap,final String targetPath){
        Thread t = new Thread(new SaveBitmapTask(this,targetPath, bitmap));
        t.start();
    }

    /**
     * The image is fitted inside a 3008 by 1504 box with its aspect kept, and it skips Picasso's
     * memory cache both for reading and storing, so every load decodes again.
     */
    void loadTexture(Uri imageUri, final MD360BitmapTexture.Callback callback) {
        picassoTarget = new SharePhotoTextureCallback(this,callback);
        RequestCreator request = Picasso.with(getApplicationContext()).load(imageUri);
        request.resize(3008,1504);
        request.centerInside();
        request.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
        request.into(picassoTarget);
    }

    /**
     * Reads the file in 1024-byte chunks. A missing file prints a stack trace and returns null. A
     * read error part way through returns only the bytes read so far. Closing the input in finally
     * can still throw IOException to the caller.
     */
    final byte[] readFileBytes(String filePath)throws IOException{
        BufferedInputStream in = null;
        ByteArrayOutputStream out = null;
        byte[] retBytes=null;
        try {
            in = new BufferedInputStream(new FileInputStream(filePath));
            out = new ByteArrayOutputStream(1024);
            byte[] temp=new byte[1024];
            int size=0;
            try {
                while((size=in.read(temp))!=-1){
                    out.write(temp,0,size);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            retBytes=out.toByteArray();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }finally {
            if (in != null) {
                in.close();
            }
        }
        return retBytes;
    }

    /**
     * Toggles only when exactly one of the two panels is visible. When both are hidden, as the
     * local platform sets them in onCreate, nothing changes.
     */
    private void changeShareMode(){
        Logger.log("XFSharePhotoActivity","changeShareMode()");
        if(part360.getVisibility()==View.GONE && partPlanet.getVisibility()!=View.GONE){
            partPlanet.setVisibility(View.GONE);
            part360.setVisibility(View.VISIBLE);
            planetBottom.setVisibility(View.GONE);
            btn360Bottom.setVisibility(View.VISIBLE);
            midTips.setText(getResources().getString(R.string.sharephoto_tips));
            fitSurface(4,3);
            vrLibrary.switchProjectionMode(this,201);
            isPlanetMode = false;
        }else if(part360.getVisibility()!=View.GONE && partPlanet.getVisibility()==View.GONE){
            part360.setVisibility(View.GONE);
            partPlanet.setVisibility(View.VISIBLE);
            btn360Bottom.setVisibility(View.GONE);
            planetBottom.setVisibility(View.VISIBLE);
            midTips.setText(getResources().getString(R.string.sharephoto_tips_shotcut));
            fitSurface(1,1);
            // Resetting the label matters because switchRatio derives the next ratio from this
            // text, so the cycle restarts at 1:1 after returning to planet mode.
            ratioButton.setText("1:1");
            vrLibrary.switchProjectionMode(this,214);
            isPlanetMode = true;
        }
    }

    LoadingDialog loadingDialog;
    /**
     * The dialog reference is dropped, so the next showLoading builds a new dialog.
     */
    final void dismissLoading(){
        if(loadingDialog!=null){
            if(loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
            loadingDialog=null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_show_return:
                finish();break;
            case R.id.iv_show_share:
            case R.id.bt_share_out:
                // The loading dialog opened here is closed in shareToPlatform. In planet mode the
                // rendered frame is captured and saved to tmp.jpg off the UI thread; 360 mode
                // posts MSG_START_TRANSFER directly. The capture is handed to the save task, which
                // recycles it.
                showLoading();
                if(isPlanetMode) {
                    saveBitmapAsync(vrLibrary.getRenderer().captureStillPicture(), GlobalHelper.tmpDir + File.separator + "tmp.jpg");
                }else{
                    //360模式
                    handler.sendEmptyMessage(MSG_START_TRANSFER);
                }
                break;
            case R.id.btn_planet:
                // Ignored for the link platform, and only acts when the planet panel is hidden, so
                // pressing it in planet mode does nothing.
                if(!platform.equals(getResources().getString(R.string.share_link)) && partPlanet.getVisibility() == View.GONE) {
                    changeShareMode();
                }
                break;
            case R.id.btn_360:
                // Acts only when the 360 panel is hidden.
                if(part360.getVisibility()==View.GONE){
                    changeShareMode();
                }
                break;
            case R.id.btn_ratio:
                // The ratio change is posted to ShareHandler instead of being applied inside the
                // click.
                handler.sendEmptyMessage(MSG_RATIO);
                break;
            default:break;
        }
    }

    /**
     * Cycles on the first number of the button text: 1:1 becomes 4:3, 4:3 becomes 16:9, and 16:9
     * becomes 1:1. For "4:3", split gives ["4","3"] and w=4 selects 16:9. The text must start with
     * an integer before the colon, or parseInt throws.
     */
    final void switchRatio(){
        String currentRatio = ratioButton.getText().toString();
        String[] ratio = currentRatio.split(":");
        int w = Integer.parseInt(ratio[0]),h =0;
        if (w == 1) {
            w = 4;
            h = 3;
        }else if(w == 4){
            w = 16;
            h = 9;
        }else if(w==16){
            w= 1;
            h = 1;
        }
        ratioButton.setText(w + ":" + h);
        fitSurface(w, h);
    }

    /**
     * The destination is tmpDir joined with the file name minus its extension. The filter type is
     * sent as its string form together with the beauty level.
     */
    final void startTransfer(){
        TransTask task = new TransTask(
                this,
                name,
                path,
                "",
                GlobalHelper.tmpDir + File.separator+ GlobalHelper.stripExtension(name),
                "",
                "",
                "");
        // The listener is set on the shared MediaTransTool instance before the transfer starts, so
        // this activity's listener receives its progress.
        MediaTransTool.getInstance().setListener(transferListener);
        MediaTransTool.getInstance().transPicFile(task, FileDataManager.getInstance().filterTypeToString(filterType),beautyLevel, true);
    }

    /**
     * Built when the field initialises, so it exists before onCreate and before any click can post
     * to it.
     */
    Handler handler = new ShareHandler(this);

    /**
     * Must run after setContentView, because every lookup reads the inflated layout.
     */
    private void initViews(){
        context = this;
        returnButton = (Button) findViewById(R.id.bt_show_return);
        returnButton.setOnClickListener(this);
        shareIcon = (ImageView) findViewById(R.id.iv_show_share);
        shareIcon.setOnClickListener(this);
        shareOutButton = (Button) findViewById(R.id.bt_share_out);
        shareOutButton.setOnClickListener(this);
        btn360 = (Button) findViewById(R.id.btn_360);
        btn360.setOnClickListener(this);
        btn360Bottom = findViewById(R.id.btn_360_btmview);
        planetButton = (Button) findViewById(R.id.btn_planet);
        planetButton.setOnClickListener(this);
        planetBottom=findViewById(R.id.btn_planet_btmview);
        midTips = (TextView) findViewById(R.id.tv_mid_tips);
        part360 = (LinearLayout) findViewById(R.id.part_360);
        partPlanet = (RelativeLayout) findViewById(R.id.part_planet);
        ratioButton = (Button) findViewById(R.id.btn_ratio);
        ratioButton.setOnClickListener(this);
        glViewBg = (RelativeLayout) findViewById(R.id.gl_view_bg);
        glView = (GLSurfaceView) findViewById(R.id.gl_view);
        descriptionEdit = (EditText) findViewById(R.id.ed_description);

    }

    /**
     * The listener is set before either branch so upload callbacks reach this activity. With no
     * token, the uploader is initialised and the upload is retried through MSG_START_UPLOAD after
     * one second.
     */
    final void startUpload(){
        Logger.log("XFSharePhotoActivity","shareStartUpload() -- pathShare:"+pathShare+" pathCrop:"+pathCrop);
        ShareUploader.getInstance().setListener(uploadListener);
        if(ShareUploader.getInstance().hasToken()){
            Logger.log("XFSharePhotoActivity","shareStartUpload() -- isinit ok start upload!");
            ShareUploader.getInstance().uploadFile(pathShare, pathCrop);
        }else{
            Logger.log("XFSharePhotoActivity","shareStartUpload() -- not init ok wait 1000");
            ShareUploader.getInstance().init(GlobalHelper.appName, pid);
            handler.sendEmptyMessageDelayed(MSG_START_UPLOAD, 1000);
        }
    }

    /**
     * A new dialog and callback manager are made on each call. Results come back through
     * onActivityResult, which forwards them to mcallbackManager. If link content cannot be shown,
     * nothing happens, and the loading dialog is already closed by then.
     */
    private void shareToFacebook(){
        mshareDialog = new ShareDialog(this);
        mcallbackManager = CallbackManager.Factory.create();
        mshareDialog.registerCallback(mcallbackManager, loginCallback, 10010);
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(getResources().getString(R.string.share_msg_title))
                    .setContentDescription(shareMessageText)
                    .setContentUrl(Uri.parse(linkShare))
                    .setImageUrl(Uri.parse(linkCrop))
                    .build();
            mshareDialog.show(linkContent);
        }
    }

    /**
     * An empty description falls back to the default message text. The loading dialog is closed
     * before dispatch. The local platform and any unmatched name do nothing further here.
     */
    final void shareToPlatform(){
        Logger.log("XFSharePhotoActivity", "shareToPlatForm() -- platform:" + platform + " linkShare:" + linkShare + " linkCrop:" + linkCrop);
        shareMessageText = descriptionEdit.getText().toString();
        if(shareMessageText == null || "".equals(shareMessageText)){
            shareMessageText = getResources().getString(R.string.share_msg_content);
        }
        dismissLoading();
        if(platform.equals(getResources().getString(R.string.share_facebook))) {
            shareToFacebook();
        }else if(platform.equals(getResources().getString(R.string.share_moment))) {
            shareToWeChat(SendMessageToWX.Req.WXSceneTimeline);
        }else if(platform.equals(getResources().getString(R.string.share_wechat))) {
            shareToWeChat(SendMessageToWX.Req.WXSceneSession);
        }else if(platform.equals(getResources().getString(R.string.share_qq))) {
            shareToQQ(false);
        }else if(platform.equals(getResources().getString(R.string.share_qzone))) {
            shareToQQ(true);
        }else if(platform.equals(getResources().getString(R.string.share_link))) {
            handler.sendEmptyMessage(MSG_SHARE_LINK);
        }
    }

    /**
     * An existing dialog is reused, and the message is set only when it is newly shown.
     */
    private void showLoading(){
        if(loadingDialog==null){
            loadingDialog = new LoadingDialog(this);
        }
        if(!loadingDialog.isShowing()){
            loadingDialog.show();
            loadingDialog.setMessage(getResources().getString(R.string.share_status_loading));
        }
    }

    /**
     * The bitmap provider supplies the image, and the view is bound to gl_view. onCreate switches
     * the projection right after building.
     */
    protected MDVRLibrary createVrLibrary() {
        return MDVRLibrary.with(this)
                .displayMode(101)
                .lensInfo(CameraServerHandler.defaultLensInfo)
                .interactiveMode(2)
                .asBitmap(new SharePhotoBitmapProvider(this))
                .pinchEnabled(true)
                .stitchEnabled(false)
                .projectionMode(201)
                .build(R.id.gl_view);
    }
    /**
     * mTencent is created in onCreate only when the platform is QQ or Qzone, and shareToPlatform
     * calls this only for those two. The cflag entry is added only when sharing to the zone.
     */
    public void shareToQQ(boolean toZone) {
        Logger.log("XFSharePhotoActivity", "shareToQQ() --- ");
        Bundle bundle = new Bundle();
        bundle.putString("title", getResources().getString(R.string.share_msg_title));
        bundle.putString("targetUrl", linkShare);
        bundle.putString("summary", shareMessageText);
        bundle.putString("appName", GlobalHelper.appName);
        bundle.putInt("req_type", 1);
        bundle.putString("imageUrl", linkCrop);
        if (toZone) {
            bundle.putInt("cflag", 1);
            // 分享到qzone
        }
        mTencent.shareToQQ(this,bundle, new QqShareListener());
    }

    /**
     * Labels the return button by platform, using fixed texts for link and local and the platform
     * name appended otherwise, then turns path into a file URI.
     */
    protected Uri buildFileUri() {
        if(platform.equals(getResources().getString(R.string.share_link))) {
            returnButton.setText(getResources().getString(R.string.share_photo_link));
        }else if(platform.equals(getResources().getString(R.string.share_local))) {
            returnButton.setText(getResources().getString(R.string.share_photo_local));
        }else {
            returnButton.setText(getResources().getString(R.string.share_to)+platform);
        }
        return Uri.parse("file:///" + path);
    }

    /**
     * A callback manager is created if none exists, so the login result can be routed through
     * onActivityResult.
     */
    public void loginFacebook() {
        Logger.log("XFSharePhotoActivity", "loginup()");
        if (mcallbackManager == null) {
            mcallbackManager = CallbackManager.Factory.create();
        }
        LoginManager.getInstance().registerCallback(mcallbackManager, loginCallback);
        LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList("publish_actions"));
    }

    /**
     * Forwarding the result is what lets the Facebook share dialog and login deliver their
     * callbacks.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mcallbackManager != null) {
            mcallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this activity is shown.
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_sharephoto);
        // Registers in the global activity list; onDestroy removes it.
        GlobalHelper.activities.add(this);
        initViews();
        Intent it = getIntent();
        if (it != null) {
            name = it.getStringExtra("name");
            platform = it.getStringExtra("platform");
            path = it.getStringExtra("path");
            beautyLevel = it.getIntExtra("beauty", 0);
            pid = it.getIntExtra("pid",2);
            String filterIndex = it.getStringExtra("filter");
            filterType = FileDataManager.getInstance().stringToFilterType(filterIndex);
        }
        // Extras are read before the library is built, and the renderer then starts in the planet
        // projection with a square surface to match isPlanetMode.
        vrLibrary = createVrLibrary();
        vrLibrary.switchProjectionMode(this,214);
        fitSurface(1,1);
        // The application id is set and the SDK initialised before the callback manager is
        // created.
        FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
        FacebookSdk.sdkInitialize(getApplicationContext());
        mcallbackManager = CallbackManager.Factory.create();
        if(platform.equals(getResources().getString(R.string.share_qzone)) || platform.equals(getResources().getString(R.string.share_qq))) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        }
        // Local saving hides both panels and the mode buttons, so changeShareMode can no longer
        // toggle, and it shows the 4:3 view in 360 projection.
        if(platform.equals(getResources().getString(R.string.share_local))) {
            shareOutButton.setVisibility(View.VISIBLE);
            shareIcon.setVisibility(View.GONE);
            partPlanet.setVisibility(View.GONE);
            part360.setVisibility(View.GONE);
            planetBottom.setVisibility(View.GONE);
            btn360Bottom.setVisibility(View.GONE);
            midTips.setText(getResources().getString(R.string.sharephoto_tips));
            planetButton.setText(getResources().getString(R.string.sharephoto_360));
            fitSurface(4, 3);
            vrLibrary.switchProjectionMode(this,201);
            isPlanetMode = false;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobalHelper.activities.remove(this);
        // The last still captured in planet mode is left to its save task, which may still be
        // writing it and recycles it when done.
        vrLibrary.onDestroy();
        // Clearing the singleton uploader's listener stops later upload callbacks from reaching
        // this destroyed activity.
        ShareUploader.getInstance().setListener(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The renderer is paused and resumed together with the activity.
        vrLibrary.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        vrLibrary.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}

/*
 * Login screen that sends account requests to the server through OkHttp: register, login, logout,
 * save-user and get-user-data. onCreate binds the text fields, the captcha image and the buttons,
 * and the button listeners call the request methods. Each request method first reads the three
 * fields through checkInput, then builds a form or query request and enqueues it with its own
 * callback, so every reply arrives asynchronously. The static loginId, token, loginStatusId and
 * userId are shared across instances and are sent by the logout, save-user and user-data requests.
 */
package com.mimevex.pano.view;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.mimevex.m.pano.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.media.util.CaptchaGenerator;
import app.media.GlobalHelper;
import app.media.util.Logger;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

public class LoginActivity extends Activity  {

    ImageView verifyImage ;
    Handler handler = new LoginHandler(this);

    /**
     * Assigned in onCreate; every request method dereferences it, so no request may run before
     * onCreate.
     */
    private OkHttpClient httpClient;

    /**
     * Each endpoint is concatenated once, when the class is initialized, from
     * GlobalHelper.serverUrl, so a later change to serverUrl does not reach these strings.
     */
    private static String registerUrl = GlobalHelper.serverUrl + "/api/register";
    private static String loginUrl = GlobalHelper.serverUrl + "/api/login";
    private static String saveUserUrl = GlobalHelper.serverUrl + "/api/saveUser";
    private static String getUserDataUrl = GlobalHelper.serverUrl + "/api/getUserData";
    private static String logoutUrl = GlobalHelper.serverUrl + "/api/logout";

    /**
     * Session values start at -1 or empty. Requests send whatever they hold at call time,
     * converting the ints to decimal text with +"".
     */
    public static int loginId = -1;
    public static String token = "";
    public static int loginStatusId = -1;
    public static int userId = -1;

    private EditText accountEdit;
    private EditText passwordEdit;
    private EditText codeEdit;
    private Button loginButton;
    private Button registerButton;
    private Button saveUserButton;

    private String account;
    private String password;
    private String code;

    /**
     * Copies the trimmed text of the account, password and code fields into the matching fields,
     * which the request methods then read instead of the views. It always returns true, so the
     * early returns in its callers never trigger.
     */
    private boolean checkInput() {
        account = accountEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();
        code = codeEdit.getText().toString().trim();
        return true;
    }

    /**
     * Looks up this package's versionName. Any lookup exception prints its stack trace and yields
     * an empty string, so the login URL then carries an empty version value instead of failing.
     */
    private String getAppVersion() {
        PackageInfo pInfo = null;
        try {
            pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return pInfo.versionName;
    }

    // Encodes a value for use as a URL query parameter
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run; if it
            // did, the value would be sent unencoded.
            return value;
        }
    }

    /**
     * Posts loginId, token and userId as a form body to the user-data endpoint. The reply is
     * handled asynchronously by LoginUserDataCallback.
     */
    final void requestUserData() {
        if (!checkInput()) {
            return;
        }
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("loginId", loginId+"");
        builder.add("token", token);
        builder.add("userId", userId+"");

        RequestBody body = builder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(getUserDataUrl);
        //-- 将编码加到POST方法中
        requestBuilder.post(body);

        Request requestDone = requestBuilder.build();
        httpClient.newCall(requestDone).enqueue(new LoginUserDataCallback(this));
    }

    final void requestLogin() {
        if (!checkInput()) {
            return;
        }
        String reqURL = loginUrl
                + "?email=" + encodeParam(account)
                + "&appName=" + GlobalHelper.getAppName(this)
                + "&phoneSystem=" + "Android " + Build.VERSION.RELEASE
                + "&phoneModel=" + Build.BRAND + " " + Build.MODEL
                + "&version=" + getAppVersion()
                + "&gps=115.33N 43.44E";
        // Logs the base endpoint, not the full URL with its query.
        Logger.debug("LoginActivity", "reqLogin --- reqURL:" + loginUrl);
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(reqURL);
        // The password goes in the POST body, not in the URL.
        requestBuilder.post(new FormEncodingBuilder().add("password", password).build());
        Request requestDone = requestBuilder.build();
        httpClient.newCall(requestDone).enqueue(new LoginResponseCallback(this));
    }


    /**
     * Posts loginId, token and loginStatusId to the logout endpoint; LogoutCallback handles the
     * reply.
     */
    final void requestLogout() {
        if (!checkInput()) {
            return;
        }
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("loginId", loginId+"");
        builder.add("token", token);
        builder.add("loginStatusId", loginStatusId+"");


        RequestBody body = builder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(logoutUrl);
        //-- 将编码加到POST方法中
        requestBuilder.post(body);

        Request requestDone = requestBuilder.build();
        httpClient.newCall(requestDone).enqueue(new LogoutCallback(this));
    }

    /**
     * Sends the trimmed account as email and the password as form fields; RegisterResponseCallback
     * handles the reply.
     */
    final void requestRegister() {
        if (!checkInput()) {
            return;
        }
        Logger.info("LoginActivity", "reqRegister() ---- count:" + account);
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("email", account);
        builder.add("password", password);


        RequestBody body = builder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(registerUrl);
        //-- 将编码加到POST方法中
        requestBuilder.post(body);

        Request requestDone = requestBuilder.build();
        httpClient.newCall(requestDone).enqueue(new RegisterResponseCallback(this));
    }



    /**
     * Sends the session ids together with fixed profile values for nickname, sex, address and
     * birthday, not anything typed on screen. SaveUserResponseCallback handles the reply.
     */
    final void requestSaveUser() {
        if (!checkInput()) {
            return;
        }
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("loginId", loginId+"");
        builder.add("token", token);
        builder.add("nickname", "TestUser");
        builder.add("sex", "1");
        builder.add("address", "testaddress");
        builder.add("birthday", "2017-05-09");
        builder.add("userId", userId+"");

        RequestBody body = builder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(saveUserUrl);
        //-- 将编码加到POST方法中
        requestBuilder.post(body);

        Request requestDone = requestBuilder.build();
        httpClient.newCall(requestDone).enqueue(new SaveUserResponseCallback(this));
    }

    /**
     * httpClient and the three edit fields are all assigned here, before the screen takes input,
     * because the click listeners reach code that uses them. The captcha view starts with a newly
     * generated bitmap and gets a CaptchaRefreshClickListener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        verifyImage = (ImageView) findViewById(R.id.verify);
        verifyImage.setOnClickListener(new CaptchaRefreshClickListener(this));
        verifyImage.setImageBitmap(CaptchaGenerator.getInstance().createBitmap());
        httpClient = new OkHttpClient();//-- 创建一个HttpClient服务

        //-- 登陆按钮初始化
        loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(new LoginClickListener(this));

        //-- 注册按钮初始化
        registerButton = (Button) findViewById(R.id.btn_register);
        registerButton.setOnClickListener(new LoginRegisterClickListener(this));

        saveUserButton = (Button) findViewById(R.id.btn_saveUser);
        saveUserButton.setOnClickListener(new LoginSaveUserClickListener(this));

        Button getUserButton = (Button) findViewById(R.id.btn_getuser);
        getUserButton.setOnClickListener(new LoginUserDataClickListener(this));

        Button logoutButton = (Button) findViewById(R.id.btn_logout);
        logoutButton.setOnClickListener(new LoginLogoutClickListener(this));

        //-- 查找到对应的Count和Password输入框
        accountEdit = (EditText) findViewById(R.id.ed_count);
        passwordEdit = (EditText) findViewById(R.id.ed_pwd);
        codeEdit = (EditText) findViewById(R.id.ed_code);
        Logger.debug("LoginActivity", "Product Model: " +Build.MODEL+","+ Build.VERSION.SDK+","+ Build.VERSION.RELEASE+","+ Build.BRAND);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}

/*
 * Runs an OAuth login through AppAuth and then creates, starts and ends a YouTube live broadcast,
 * with small task and callback classes that each call back into this object. The AuthStateStore
 * holds the login state. The client id, the built request and the custom tab intent sit in atomic
 * references because the executor thread, the UI thread and a separate thread all touch them. The
 * authorized flag gates createLiveEvent, login and startLiveEvent. YouTubeSetupTask fills youtube
 * and resultBundle, which the start and end broadcast tasks then read, so those tasks rely on
 * createLiveEvent having run first.
 */
package youtube.auth;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.text.TextUtils;

import com.google.api.services.youtube.YouTube;
import com.live.youtube.utils.AuthStateStore;
import com.live.youtube.utils.ConfigStore;
import com.dorritix.xftool.util.CameraController;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ClientAuthentication;
import net.openid.appauth.RegistrationRequest;
import net.openid.appauth.RegistrationResponse;
import net.openid.appauth.browser.AnyBrowserMatcher;
import net.openid.appauth.browser.BrowserMatcher;

import org.json.JSONObject;

import app.media.util.Logger;

/**
 * Singleton that drives AppAuth login and the YouTube broadcast. Tasks other than AuthorizeTask go
 * to a single-thread executor and run in submission order. The flow is init, then
 * initAuthService, then ensureRegistered, then startAuthorization; AuthorizeTask opens authReady,
 * then awaitAndStartAuthIntent launches the browser, and the result arrives through
 * handleAuthResult.
 */
public class AuthManager
{

    /**
     * initAuthService replaces this on each run and disposes the old one. It serves registration,
     * the token exchange and the custom tab builder.
     */
    AuthorizationService authService;
    /**
     * Assigned in init. Every callback reads and updates the current AuthState through it.
     */
    AuthStateStore authStateStore;
    private ConfigStore configStore;
    /**
     * Single-threaded, so queued tasks never overlap. init creates it, and handleAuthResult
     * creates it again when it finds it shut down.
     */
    ExecutorService executor;
    /**
     * Filled by ensureRegistered or RegistrationCallback before startAuthorization reads it.
     */
    final AtomicReference<String> clientId = new AtomicReference<>();
    /**
     * startAuthorization sets this before AuthorizeTask starts. AuthorizeTask and
     * awaitAndStartAuthIntent read it, and initAuthService clears it.
     */
    final AtomicReference<AuthorizationRequest> authRequest = new AtomicReference<>();
    /**
     * AuthorizeTask sets this before it opens authReady.
     */
    final AtomicReference<CustomTabsIntent> customTabsSession = new AtomicReference<>();
    /**
     * Opened by AuthorizeTask once the custom tab intent is built. initAuthService replaces it for
     * each run, before any login queued behind it waits.
     */
    CountDownLatch authReady = new CountDownLatch(1);
    private final AtomicReference<JSONObject> lastConfigJson = new AtomicReference<>();
    /**
     * AnyBrowserMatcher lets AppAuth use any installed browser for the login page.
     */
    private BrowserMatcher browserMatcher = AnyBrowserMatcher.INSTANCE;
    /**
     * Set on a non-cancelled activity result that carries an authorization code (or when the state
     * already holds tokens), before the token exchange finishes. Cleared by refreshAuthState.
     */
    private boolean authorized = false;
    /**
     * Built by YouTubeSetupTask and reused by StartBroadcastTask and EndBroadcastTask.
     */
    YouTube youtube;
    /**
     * Holds the result of creating the broadcast. startLiveEvent and the broadcast tasks read its
     * keys "isSuccess", "broadcastId" and "steam_url". EndBroadcastTask sets it to null after
     * completing the broadcast.
     */
    Bundle resultBundle;
    /**
     * May be null; each call site checks it first.
     */
    public AuthStateListener listener;

    /**
     * Activity.getColor exists only from API 23, so older devices go through Resources.getColor.
     */
    @TargetApi(Build.VERSION_CODES.M)
    int colorFor(Activity activity, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return activity.getColor(id);
        } else {
            return activity.getResources().getColor(id);
        }
    }

    private static AuthManager instance;

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static  AuthManager getInstance(){
        if(instance==null){
            instance = new AuthManager();
        }
        return instance;
    }
    /**
     * Queued behind any task already on the executor, so the setup's network calls run off the
     * calling thread and in order.
     */
    final void setupYouTubeAsync(Activity activity,String accessToken,String title,String description)
    {
        executor.submit(new YouTubeSetupTask(this,accessToken,activity,title,description));
    }

    final void awaitAndStartAuthIntent(Activity activity)
    {
        try
        {
            // Blocks the calling thread until AuthorizeTask counts down, so the UI thread must not
            // call this. An interrupt (shutdown) ends the wait without starting the intent.
            authReady.await();
        } catch (InterruptedException ex)
        {
            Logger.log("YoutubeLiveTool","Interrupted while waiting for auth intent");
            Thread.currentThread().interrupt();
            return;
        }
        // Both values were stored before the latch opened, so they belong to the current request.
        // The activity receives the outcome under request code 41728.
        activity.startActivityForResult(
                authService.getAuthorizationRequestIntent(
                        authRequest.get(),
                        customTabsSession.get()),
                41728);
    }
    /**
     * Builds a fresh authorization service, then gets a service configuration in one of three
     * ways: the one already in the AuthState, one built from configured endpoints, or one fetched
     * from the discovery document. Each way leads to ensureRegistered.
     */
    final void initAuthService(Activity activity)
    {
        // Releases the previous service before it is replaced.
        if(this.authService!=null)
        {
            authService.dispose();
        }

        AppAuthConfiguration appAuthConfiguration = new AppAuthConfiguration.Builder()
                .setBrowserMatcher(browserMatcher)
                .setConnectionBuilder(configStore.getConnectionBuilder())
                .build();
        this.authService = new AuthorizationService(activity,appAuthConfiguration);
        // Clearing the request and the tab intent and making a new latch keeps a waiting login
        // from starting with the values of an earlier run.
        authRequest.set(null);
        customTabsSession.set(null);
        authReady = new CountDownLatch(1);

        // Check whether the AuthState already holds a service configuration
        if(authStateStore.getCurrent().getAuthorizationServiceConfiguration()!=null)
        {
            ensureRegistered(activity);
            return;
        }

        if(configStore.getDiscoveryUri()==null)
        {
          // With no discovery URI, the configuration comes straight from the three configured
          // endpoint URIs and starts a new AuthState.
          AuthorizationServiceConfiguration serviceConfiguration = new
                  AuthorizationServiceConfiguration(configStore.getAuthEndpointUri(),configStore.getTokenEndpointUri(),configStore.getRegistrationEndpointUri());
            authStateStore.replace(new AuthState(serviceConfiguration));
            ensureRegistered(activity);
            return;
        }

        // The fetch completes asynchronously. ConfigCallback stores the result and queues
        // ApplyConfigTask; a failed fetch ends the flow there.
        AuthorizationServiceConfiguration.fetchFromUrl(configStore.getDiscoveryUri(),new ConfigCallback(this,activity),configStore.getConnectionBuilder());
    }

    /**
     * Builds an authorization code request from the stored service configuration, the client id,
     * the redirect URI and the scope, so the configuration and clientId must both be set first.
     */
    final void startAuthorization(Activity activity)
    {
        AuthorizationRequest.Builder requestBuilder =
                new AuthorizationRequest.Builder(
                        authStateStore.getCurrent().getAuthorizationServiceConfiguration(),
                        clientId.get(),
                        "code",
                        configStore.getRedirectUri())
                        .setScope(configStore.getScope());
        String loginHint = "";
        if (!TextUtils.isEmpty(loginHint))
        {
            requestBuilder.setLoginHint(loginHint);
        }
        // Stored before AuthorizeTask starts, because that thread reads it straight away.
        authRequest.set(requestBuilder.build());
        // Not on the executor: a login queued before it holds the executor thread until it runs.
        new Thread(new AuthorizeTask(this,activity)).start();
    }

    /**
     * Settles the client id and then starts authorization, using the first source that applies.
     */
    final void ensureRegistered(Activity activity)
    {
        // A configured client id needs no registration
        if(configStore.getClientId()!=null)
        {
            clientId.set(configStore.getClientId());
            // Hands startAuthorization to the UI thread; this method returns before it runs.
            activity.runOnUiThread(new ResumeAuthTask(this,activity));
            return;
        }

        // Reuse the client id of an earlier registration
        RegistrationResponse lastResponse = authStateStore.getCurrent().getLastRegistrationResponse();
        if (lastResponse != null) {
            clientId.set(lastResponse.clientId);
            activity.runOnUiThread(new ResumeAuthUiTask(this,activity));
            return;
        }

        // Dynamic registration sends the single redirect URI and asks for client_secret_basic
        // token endpoint authentication. RegistrationCallback continues once the server answers.
        RegistrationRequest registrationRequest = new RegistrationRequest.Builder(
                authStateStore.getCurrent().getAuthorizationServiceConfiguration(),
                Collections.singletonList(configStore.getRedirectUri()))
                .setTokenEndpointAuthenticationMethod(
                        "client_secret_basic")
                .build();

        authService.performRegistrationRequest(
                registrationRequest,
                new RegistrationCallback(this,activity));
    }

    /**
     * Keeps only the service configuration and the last registration. Tokens are dropped, but the
     * next login skips discovery and registration. When the state has no configuration, nothing
     * changes and the listener is not called.
     */
    private void refreshAuthState(){
        AuthState authState = authStateStore.getCurrent();
        if(authState.getAuthorizationServiceConfiguration()!=null) {
            AuthState state = new AuthState(authState.getAuthorizationServiceConfiguration());
            if (authState.getLastRegistrationResponse() != null) {
                state.update(authState.getLastRegistrationResponse());
            }
            authStateStore.replace(state);

            authorized = false;
            if(null!=listener) {
                listener.onAuthorizedChanged(authorized);
            }
        }
    }


    /**
     * A result other than RESULT_CANCELED is reported at once: authorized when it carries an
     * authorization code or the state already holds tokens, else not authorized.
     */
    public void handleAuthResult(int resultCode,Intent data){
        // For example, RESULT_OK with a code and no stored tokens sets authorized to true, reports
        // it, records the response and sends the token exchange. RESULT_OK whose intent has
        // neither a response nor an error reports false and logs the reauthorization message.
        if(resultCode!= Activity.RESULT_CANCELED){
            AuthorizationResponse authorizationResponse = AuthorizationResponse.fromIntent(data);
            authorized = authStateStore.getCurrent().isAuthorized()
                    || (authorizationResponse != null && authorizationResponse.authorizationCode != null);
            if(listener!=null) {
                listener.onAuthorizedChanged(authorized);
            }
            // A shut-down executor rejects new tasks, so a new one is made for the calls that
            // follow.
            if (executor.isShutdown())
            {
                executor = Executors.newSingleThreadExecutor();
            }
            AuthState authState = authStateStore.getCurrent();
            // A state that already holds tokens needs no exchange.
            if (authState.isAuthorized())
            {
                Logger.log("YoutubeLiveTool","response != null || ex != null");
                return;
            }
            AuthorizationException authorizationException = AuthorizationException.fromIntent(data);
            // Records the response or the error in the stored state before any exchange is built
            // from it.
            if (authorizationResponse != null || authorizationException != null)
            {
                authStateStore.updateAfterAuthorization(authorizationResponse, authorizationException);
            }
            if (authorizationResponse != null && authorizationResponse.authorizationCode != null)
            {
                authStateStore.updateAfterAuthorization(authorizationResponse, authorizationException);
                // The exchange completes asynchronously in TokenCallback, which stores the tokens.
                // By this point the authorized flag has already been set.
                try
                {
                    //perform authorization token exchange!
                    authService.performTokenRequest(
                            authorizationResponse.createTokenExchangeRequest(),
                            authStateStore.getCurrent().getClientAuthentication(),
                            new TokenCallback(this));
                }
                catch (ClientAuthentication.UnsupportedAuthenticationMethod method)
                {
                    // When the state's client authentication method is unsupported, only the stack
                    // trace is printed and no token request is sent.
                    method.printStackTrace();
                }
                return;
            }else{
                String errorString = (authorizationException != null ? "Authorization flow failed: " + authorizationException.getMessage() : "No authorization state retained - reauthorization required");
                Logger.log("YoutubeLiveTool",errorString);
            }
        }
    }


    /**
     * Must run before any other method, because it assigns the executor and both stores. The login
     * setup then starts through InitAuthTask on the executor.
     */
    public void init(Activity activity){
        this.executor = Executors.newSingleThreadExecutor();
        this.authStateStore = AuthStateStore.getInstance(activity);
        this.configStore = ConfigStore.getInstance(activity);

        // A changed configuration discards the stored AuthState, tokens and registration included,
        // and marks the new configuration as accepted.
        if (configStore.hasConfigurationChanged()){
            Logger.log("YoutubeLiveTool","Configuration change detected, discarding old state");
            authStateStore.replace(new AuthState());
            configStore.acceptConfiguration();
        }

        this.executor.submit(new InitAuthTask(this,activity));

        if (ConfigStore.getInstance(activity)
                .hasConfigurationChanged()) {
            Logger.log("YoutubeLiveTool","Configuration change detected");
            refreshAuthState();
        }
    }

    /**
     * Does nothing unless authorized. performActionWithFreshTokens refreshes the access token when
     * needed, and then AuthActionTask queues the YouTube setup.
     */
    public void createLiveEvent(Activity activity,String title,String description){
        if(authorized) {
            authStateStore.getCurrent().performActionWithFreshTokens(authService, new AuthActionTask(this, activity, title, description));
        }
    }

    public void setListener(AuthStateListener listener){
        this.listener = listener;
    }

    /**
     * Does nothing once authorized. The queued AuthStartTask holds the executor thread until
     * AuthorizeTask opens authReady.
     */
    public void login(Activity activity){
        if(!authorized){
            executor.submit(new AuthStartTask(this,activity));
        }
    }

    public boolean isLoggedIn(){
        return authorized;
    }

    /**
     * Starts only when authorized and a broadcast was created with "isSuccess" true. With no
     * bundle or a false flag, it does nothing.
     */
    public void startLiveEvent(){
        if (authorized) {
            if(resultBundle!=null ){
                if(resultBundle.getBoolean("isSuccess")) {
                    // Log only the keys, the stream URL is not written to the log
                    Logger.log("startLiveEvent bundle_return"+resultBundle.keySet());
                    executor.submit(new StartBroadcastTask(this));
                }
            }
        }

    }

    /**
     * Delegates to refreshAuthState, so it has no effect when the state has no service
     * configuration.
     */
    public void logout(){
        refreshAuthState();
    }

    /**
     * Unlike startLiveEvent, this checks neither authorized nor resultBundle.
     */
    public void endLiveEvent(){
        executor.submit(new EndBroadcastTask(this));
        // Streaming stops right away, while ending the broadcast runs later on the executor.
        CameraController.getInstance().stopStreaming();
    }

    /**
     * shutdownNow interrupts the running task. Submits made afterwards are rejected until
     * handleAuthResult makes a new executor.
     */
    public  void shutdown(){
        if(executor!=null){
            executor.shutdownNow();
        }
    }





    /**
     * onLiveEventCreated receives the "isSuccess" value from YouTube setup.
     */
    public interface AuthStateListener{
        /**
         * Called from handleAuthResult and refreshAuthState, on whichever thread runs them.
         */
        void onAuthorizedChanged(boolean authorized);
        /**
         * YouTubeSetupTask calls this on the executor thread.
         */
        void onLiveEventCreated(boolean created);
    }
}

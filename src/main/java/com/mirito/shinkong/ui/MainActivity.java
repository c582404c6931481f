/*
 * Hosts the app's bottom tab bar and runs the checks that must happen whenever the main screen
 * starts or returns. onCreate builds the tabs, opens the first one, routes any URI in the launch
 * intent, checks for an update, connects the Huawei push client on Huawei devices and fetches the
 * app configuration. onResume then re-applies the per-shop tab visibility and runs the profile,
 * session and push-message checks. Tabs are switched through TabManager, keyed by fragment class
 * name. The throttled prompts keep their last-shown times in PrefsStore, so the throttling
 * survives restarts.
 */
package com.mirito.shinkong.ui;

import retrofit2.Callback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.allenliu.versionchecklib.v2.builder.UIData;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixnelio.framework.util.PrefsStore;
import com.ixnelio.framework.log.Logger;
import com.ixnelio.framework.ui.ToastUtils;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;
import com.mirito.shinkong.MyApplication;
import com.mirito.shinkong.R;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.api.ApiClient;
import com.mirito.shinkong.event.LoginEvent;
import com.mirito.shinkong.event.ShopChangedEvent;
import com.mirito.shinkong.bean.AppConfig;
import com.mirito.shinkong.bean.LatestVersion;
import com.mirito.shinkong.bean.PushMessageStatus;
import com.mirito.shinkong.bean.Shop;
import com.mirito.shinkong.bean.SkmResult;
import com.mirito.shinkong.bean.User;
import com.mirito.shinkong.url.UserApi;
import com.mirito.shinkong.util.TabManager;
import com.mirito.shinkong.util.DeviceUtil;
import com.mirito.shinkong.util.StatusBarUtil;
import com.mirito.shinkong.ui.brand.BrandFragment;
import com.mirito.shinkong.ui.home.HomeFragment;
import com.mirito.shinkong.ui.member.ChangePhoneActivity;
import com.mirito.shinkong.ui.member.LoginActivity;
import com.mirito.shinkong.ui.member.MemberEditActivity;
import com.mirito.shinkong.ui.member.MemberFragment;
import com.mirito.shinkong.ui.news.NewsDetailActivity;
import com.mirito.shinkong.ui.news.SpaceMineActivity;
import com.mirito.shinkong.ui.park.ParkFragment;
import com.mirito.shinkong.ui.shop.YouZanActivity;
import com.mirito.shinkong.ui.ticket.TicketFragment;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Type;

// 主页面。采用Fragment实现Tab页面
public class MainActivity extends AnalysisActivity implements
        HuaweiApiClient.ConnectionCallbacks
        , HuaweiApiClient.OnConnectionFailedListener {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Time of the last back press that only showed the exit hint. It starts at 0, so the first
     * press always shows the hint.
     */
    private long lastBackPressTime = 0;
    /**
     * The tab view now shown. It is kept disabled so tapping it again does nothing, and
     * setSelectedTab re-enables it when another tab takes over.
     */
    View selectedTab;
    View mainTab1, mainTab2, mainTab3, mainTab4, mainTab5, mainTab6;
    TabManager tabManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must run before showFirstTab, because tabClick uses tabManager and the tab views set up
        // here.
        initViews();
        showFirstTab();
        // Only the launch intent is routed here; intents that arrive while the activity exists
        // come through onNewIntent.
        handleIntent(getIntent());
        // The "index" type keeps this prompt's throttling separate from the one the park tab
        // triggers with "park".
        checkAppVersion("index");
        initHuaweiClient();
        fetchAppConfig();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // The extras are tested in this order and only the first match acts. Both re-login
            // flags first return to the home tab; only flag_re_login asks before opening the login
            // screen.
            if (intent.hasExtra("flag_re_login")) {
                showFirstTab();
                showReloginDialog();
            } else if (intent.hasExtra("flag_re_login_without_alert")) {
                showFirstTab();
                // 跳转登录
                LoginActivity.start(this);
            } else if (intent.hasExtra("show_kzhd")) {
                // Opens SpaceMineActivity on top without changing the selected tab or routing the
                // intent's URI.
                startActivity(new Intent(MainActivity.this, SpaceMineActivity.class));
            } else {
                //自定义协议跳转
                handleIntent(intent);
            }
        }
    }


    private void initViews() {
        // Fragments are placed into main_container, and each tab is identified by the tag passed
        // to showTab.
        tabManager = new TabManager(this,
                getSupportFragmentManager(), R.id.main_container);
        mainTab1 = findViewById(R.id.main_tab_1);
        mainTab2 = findViewById(R.id.main_tab_2);
        mainTab3 = findViewById(R.id.main_tab_3);
        mainTab4 = findViewById(R.id.main_tab_4);
        mainTab5 = findViewById(R.id.main_tab_5);
        mainTab6 = findViewById(R.id.main_tab_6);
    }

    /**
     * 协议方式跳转
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Uri uri = intent.getData();
        // Without a data URI there is nothing to route, which covers ordinary launches from the
        // launcher.
        if (uri == null) {
            return;
        }
        //通过自定义协议跳转H5
        if (getString(R.string.schema_app).equals(uri.getScheme())
                && "launchWebview".equals(uri.getHost())) {
            String url = uri.getQueryParameter("url");
            WebBrowserActivity.launch(this, url);
        }
        // Runs independently of the launchWebview check above. For the push-message host,
        // activity_id wins over link: a URI with activity_id=12 and a link opens the news detail
        // for "12" and ignores the link. If both are empty, nothing opens.
        String scheme = intent.getScheme();
        if (getString(R.string.schema_app).equals(scheme)) {
            String host = intent.getData().getHost();
            if (getString(R.string.host_open_push_message).equals(host)) {
                String activityId = intent.getData().getQueryParameter("activity_id");
                String link = intent.getData().getQueryParameter("link");
                if (!TextUtils.isEmpty(activityId)) {
                    Intent newsIntent = new Intent(this, NewsDetailActivity.class);
                    // NEW_TASK with CLEAR_TOP brings an existing instance of the target screen to
                    // the top instead of stacking another one.
                    newsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    newsIntent.putExtra("EXTRA_NEWS_ID", activityId);
                    startActivity(newsIntent);
                } else if (!TextUtils.isEmpty(link)) {
                    Intent webIntent = new Intent(this, WebBrowserActivity.class);
                    webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    webIntent.setData(Uri.parse(link));
                    webIntent.putExtra("mode", WebBrowserActivity.Mode.MODE_SIMPLE);
                    startActivity(webIntent);
                }
            }
        }
    }

    /**
     * Built on first use and then reused, so repeated re-login intents show the same dialog
     * instead of creating new ones.
     */
    AlertDialog reloginDialog;

    private void showReloginDialog() {
        if (reloginDialog == null) {
            reloginDialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.error_relogin_need)
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LoginActivity.start(MainActivity.this);
                        }
                    })
                    .create();
        }
        reloginDialog.show();
    }

    /**
     * Maps a tab view to a fragment class name, used as the TabManager tag, and to an Intent
     * naming that class; each branch also sets the status bar colour. Tab 3 opens YouZanActivity
     * instead and returns early, so the shown fragment and the selection stay as they were. An
     * unknown id leaves intent null and changes nothing.
     */
    public void tabClick(View v) {
        Intent intent = null;
        String tag = null;
        switch (v.getId()) {
            case R.id.main_tab_1:
                tag = HomeFragment.class.getName();
                intent = new Intent(getApplicationContext(),
                        HomeFragment.class);
                StatusBarUtil.setColor(this, getResources().getColor(R.color.red));
                break;
            case R.id.main_tab_2:
                tag = TicketFragment.class.getName();
                intent = new Intent(getApplicationContext(),
                        TicketFragment.class);
                StatusBarUtil.setColor(this, getResources().getColor(R.color.red));
                break;
            case R.id.main_tab_3:
                startActivity(new Intent(getApplicationContext(), YouZanActivity.class));
                return;
            case R.id.main_tab_4:
                tag = ParkFragment.class.getName();
                intent = new Intent(getApplicationContext(), ParkFragment.class);
                StatusBarUtil.setColor(this, getResources().getColor(R.color.red));
                // The park tab also runs its own update check, throttled separately under the
                // "park" type.
                checkAppVersion("park");
                break;
            case R.id.main_tab_5:
                tag = MemberFragment.class.getName();
                intent = new Intent(getApplicationContext(), MemberFragment.class);
                StatusBarUtil.setColor(this, getResources().getColor(R.color.black));
                break;
            case R.id.main_tab_6:
                tag = BrandFragment.class.getName();
                intent = new Intent(getApplicationContext(), BrandFragment.class);
                StatusBarUtil.setColor(this, getResources().getColor(R.color.red));

                break;
            default:
                break;
        }
        // Selection follows only a real tab switch, so the highlighted tab always matches the
        // fragment TabManager shows.
        if (intent != null) {
            tabManager.showTab(tag, intent);
            setSelectedTab(v);
        }
    }


    private void setSelectedTab(View v) {
        // Comparing ids keeps a tab disabled when it is selected again, instead of re-enabling it
        // and then disabling it.
        if (selectedTab != null && selectedTab.getId() != v.getId()) {
            selectedTab.setEnabled(true);
        }
        v.setEnabled(false);
        selectedTab = v;
    }


    public void showFirstTab() {
        // Goes through the same path as a tap, so the status bar colour and the selected-tab state
        // are updated as well.
        tabClick(findViewById(R.id.main_tab_1));
    }


    @Override
    public void onBackPressed() {
        // With a first press at t=10000 ms, a second press at 11500 ms is within 2000 ms and
        // exits. A press at 12500 ms instead shows the hint again and restarts the window.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            ToastUtils.show("再按一次退出程序");
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
            System.exit(0);
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //设置Tab显示
        updateTabVisibility();
        // The profile, session and push checks each return at once when no user is logged in,
        // except that fetchPushStatus first posts LoginEvent(false).
        checkUserProfile();
        checkSession();
        fetchPushStatus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShopChangedEvent event) {
        updateTabVisibility();
    }

    /**
     * 设置底部Tab按钮的显示和隐藏
     */
    private void updateTabVisibility() {
        // With no current shop, the visibility from the layout is left untouched. Shop id "2"
        // shows tabs 1, 4, 5 and 6; "4" shows tabs 1 to 5; any other id shows tabs 1, 5 and 6.
        // Tabs 1 and 5 are visible in every case. Only visibility changes; the fragment now shown
        // stays as it is.
        Shop currentShop = UserSession.getCurrentShop();
        if (currentShop != null) {
            if ("2".equals(currentShop.getId())) {
                mainTab1.setVisibility(View.VISIBLE);
                mainTab2.setVisibility(View.GONE);
                mainTab3.setVisibility(View.GONE);
                mainTab4.setVisibility(View.VISIBLE);
                mainTab5.setVisibility(View.VISIBLE);
                mainTab6.setVisibility(View.VISIBLE);
            } else if ("4".equals(currentShop.getId())) {
                mainTab1.setVisibility(View.VISIBLE);
                mainTab2.setVisibility(View.VISIBLE);
                mainTab3.setVisibility(View.VISIBLE);
                mainTab4.setVisibility(View.VISIBLE);
                mainTab5.setVisibility(View.VISIBLE);
                mainTab6.setVisibility(View.GONE);
            } else {
                mainTab1.setVisibility(View.VISIBLE);
                mainTab2.setVisibility(View.GONE);
                mainTab3.setVisibility(View.GONE);
                mainTab4.setVisibility(View.GONE);
                mainTab5.setVisibility(View.VISIBLE);
                mainTab6.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shared by checkSession, which reads it, and SessionCheckTask, which writes it after each
     * check completes.
     */
    private static final String sessionTimeKey = "LastCheckSessionTime";

    /**
     * 以一定时间间隔检查当前session是否已经过期
     */
    private void checkSession() {
        if (UserSession.getUser() == null) {
            return;
        }
        // With a last check at 100000 ms and now at 120000 ms, the gap of 20000 ms is under the
        // 30000 ms span, so no request is made. The time is written only when a check finishes, so
        // a check still in flight does not hold back the next resume.
        long lastCheckTime = PrefsStore.getLong(this, sessionTimeKey, 0L);
        long now = System.currentTimeMillis();
        long span = 30 * 1000L;
        if (now - lastCheckTime < span) { // 30秒钟内不需要重复检查
            return;
        }
        // Cancels a check still in flight so that only the newest task's result is applied.
        if (sessionCheckTask != null) {
            sessionCheckTask.cancel(true);
        }
        sessionCheckTask = new SessionCheckTask();
        sessionCheckTask.execute(new Void[0]);
    }

    SessionCheckTask sessionCheckTask;

    /**
     * Re-runs password login in the background with the stored card number and encoded password;
     * the response shows whether the server still accepts the session.
     */
    class SessionCheckTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                Logger.debug("", "-- check session info --");
                return UserApi.loginWithPassword(
                        UserSession.getUser().getMembershipCardNumber(),
                        UserSession.getUser().getPasswordEncode());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            onSessionChecked((User) o);
        }

        /**
         * The check time is saved even when the result is null, so a failed request also waits the
         * full 30 seconds before it is retried. A timed-out session sends the user to re-login. On
         * success, the stored encoded password is copied onto the returned user before saving, so
         * the next check can still log in.
         */
        protected void onSessionChecked(User user) {
            super.onPostExecute(user);
            PrefsStore.putLong(MainActivity.this, sessionTimeKey,
                    System.currentTimeMillis());
            if (user != null) {
                if (user.isSessionTimeout()) {
                    LoginActivity.startReLogin(MainActivity.this);
                } else if (user.isSuceed()) {
                    user.setPasswordEncode(UserSession.getUser().getPasswordEncode());
                    UserSession.saveUser(user);
                }
            }
        }
    }

    private void fetchPushStatus() {
        // With no user, posting LoginEvent(false) gives subscribers a "no new message" state
        // without a request.
        if (UserSession.getUser() == null) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new LoginEvent(false));
            return;
        }
        ApiClient.getApiService().checkPushMessage(UserSession.getUser().getId())
                .enqueue(new Callback<SkmResult<PushMessageStatus>>() {
                    @Override
                    public void onResponse(retrofit2.Call<SkmResult<PushMessageStatus>> call,
                                  retrofit2.Response<SkmResult<PushMessageStatus>> response) {
                        // Only a successful response updates the flag and posts the event;
                        // failures leave the previous hasNewMessage value in place.
                        if (response.isSuccessful() && response.body().isSuceed()) {
                            UserSession
                                    .setHasNewMessage(response.body().getData().isHasNewMessage());
                            org.greenrobot.eventbus.EventBus.getDefault().post(
                                    new LoginEvent(response.body().getData().isHasNewMessage()));
                        }
                    }

                    @Override
                    public void onFailure(
                            retrofit2.Call<SkmResult<PushMessageStatus>> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
    }

    private void fetchAppConfig() {
        // The config is stored in UserSession and later read by checkUserProfile. Because the call
        // is asynchronous, the first onResume can run before it arrives and take the 14-day prompt
        // path.
        ApiClient.getApiService().getAppConfig("").enqueue(new Callback<SkmResult<AppConfig>>() {
            @Override
            public void onResponse(retrofit2.Call<SkmResult<AppConfig>> call,
                                   retrofit2.Response<SkmResult<AppConfig>> response) {
                if (response.isSuccessful() && response.body().isSuceed()) {
                    UserSession.setAppConfig(response.body().getData());
                }
            }

            @Override
            public void onFailure(retrofit2.Call<SkmResult<AppConfig>> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /********************
     * For HMS Push
     ********************/
    HuaweiApiClient apiClient;

    @Override
    public void onConnected() {
        Logger.info(TAG, "HuaweiApiClient 连接成功");
        requestPushToken(apiClient);
    }

    private void initHuaweiClient() {
        // apiClient stays null on other devices, which is why onDestroy and requestPushToken test
        // it for null.
        if (DeviceUtil.isHuaweiDevice()) {
            apiClient = new HuaweiApiClient.Builder(this).addApi(HuaweiPush.PUSH_API)
                    .addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
            apiClient.connect();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects automatically unless the activity is closing, so a suspended connection does
        // not outlive the screen.
        if (!isFinishing()) {
            apiClient.connect();
        }
        Logger.info(TAG, "HuaweiApiClient 连接断开");
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Logger.info(TAG, "HuaweiApiClient连接失败，错误码：" + result.getErrorCode());
        // Only errors the HMS library reports as user-resolvable get a resolution screen, started
        // on the main looper with request code 1000; all other errors are only logged.
        if (HuaweiApiAvailability.getInstance()
                .isUserResolvableError(result.getErrorCode())) {
            final int errorCode = result.getErrorCode();
            final Activity activity = this;
            Handler mainHandler = new Handler(activity.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    HuaweiApiAvailability.getInstance()
                            .resolveError(activity, errorCode, 1000);
                }
            });

        }
    }

    //连接上Hms成功后获取Push Token，开发者可通过接口异步获取PushToken。
    private void requestPushToken(HuaweiApiClient client) {
        // A missing client is ignored. A disconnected one is asked to connect, and onConnected
        // then calls back here, so the token is requested once the connection is up.
        if (client == null) {
            return;
        }
        if (!client.isConnected()) {
            Logger.info(TAG, "获取token失败，原因：HuaweiApiClient未连接");
            client.connect();
            return;
        }
        Logger.info(TAG, "异步接口获取push token");
        //执行异步获取PushToken接口，获取结果通过TokenResult回调返回
        HuaweiPush.HuaweiPushApi.getToken(client).setResultCallback(new ResultCallback<TokenResult>() {
            @Override
            public void onResult(TokenResult result) {
            }
        });
    }


    /******************************
     * Check user profile
     *******************************/
    private void checkUserProfile() {
        // A first login without a phone number leads to phone verification, which takes precedence
        // over the profile prompt. Otherwise, an incomplete profile is prompted on every resume
        // when the app config enables it. Without that setting, it is prompted at most once per 14
        // days (1209600000 ms).
        User user = UserSession.getUser();
        if (user == null) {
            return;
        }
        if (user.isFirstLogin() && TextUtils.isEmpty(user.getPhone())) {
            ChangePhoneActivity.launchWithSource(this, "手机号验证",
                    getClass().getSimpleName(), false);
        } else if (MemberEditActivity.needsPerfectInfo()) {
            if (UserSession.getAppConfig() != null && UserSession.getAppConfig().isPerfect_information_on_start()) {
                MemberEditActivity.promptPerfectInfo(this, false);
            } else {
                long lastPerfectInfoPromptTime = PrefsStore.getLong(getApplicationContext(),
                        "PREFERENCE_PERFECT_USER_INFO_TIME", 0L);
                if (System.currentTimeMillis() - lastPerfectInfoPromptTime > 14 * 24 * 60 * 60 * 1000L) {
                    // The time is stored before the prompt opens, so returning from the prompt
                    // does not trigger it again within the window.
                    PrefsStore.putLong(getApplicationContext(),
                            "PREFERENCE_PERFECT_USER_INFO_TIME", System.currentTimeMillis());
                    MemberEditActivity.promptPerfectInfo(this, true);
                }
            }
        }
    }

    /**
     * VersionCheckLib更新检查
     */
    private void checkAppVersion(final String type) {
        // The listener turns the raw server response into UIData for the update dialog, or into
        // null when no prompt should appear. A parse error or an unsuccessful result also yields
        // null.
        com.mirito.shinkong.url.ApiClient.checkAppVersion(this, type, new RequestVersionListener() {
            @Override
            public UIData onRequestVersionSuccess(String result) {
                try {
                    //判断是否要更新
                    Type resultType = new TypeToken<SkmResult<LatestVersion>>() {
                    }.getType();
                    SkmResult<LatestVersion> skmResult = new Gson().fromJson(result, resultType);
                    if (!skmResult.isSuceed() || skmResult.getData() == null) {
                        return null;
                    }
                    LatestVersion latestVersion = skmResult.getData();
                    int versionCode = MyApplication.getInstance().getVersionCode();
                    // Only a server version code above the installed one counts as an update;
                    // equal or lower codes never prompt.
                    if (versionCode < latestVersion.getVersionCode()) {
                        boolean willShowMessage = true;
                        // Forced updates bypass the 14-day throttle and are prompted on every
                        // check.
                        if (!latestVersion.isForce_update()) {
                            // The key combines type and target version, for example
                            // LATEST_TIME_park_57. A prompt shown for "index" therefore does not
                            // silence the "park" one, and a newer release prompts at once.
                            String key = "LATEST_TIME_" + type + "_" + latestVersion.getVersionCode();
                            long lastPromptTime = PrefsStore.getLong(getApplicationContext(),
                                    key, 0L);
                            if (System.currentTimeMillis() - lastPromptTime > 14 * 24 * 60 * 60 * 1000L) {
                                PrefsStore.putLong(getApplicationContext(), key, System.currentTimeMillis());
                            } else {
                                willShowMessage = false;
                            }
                        }
                        if (willShowMessage) {
                            UIData uiData = UIData.create();
                            uiData.setDownloadUrl(latestVersion.getDownloadUrl());
                            uiData.setTitle(latestVersion.getTitle());
                            uiData.setContent(latestVersion.getContent());
                            Bundle bundle = uiData.getVersionBundle();
                            // The force flag is passed to the update dialog through the version
                            // bundle.
                            bundle.putBoolean("forceUpdate", latestVersion.isForce_update());
                            return uiData;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onRequestVersionFailure(String message) {
                Logger.debug("", message);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disconnects only when a client was created, which happens only on Huawei devices.
        if (apiClient != null) {
            apiClient.disconnect();
        }
    }
}

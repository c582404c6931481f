/*
 * Hosts an in-app web browser. onCreate reads the intent (a url extra or the data URI, plus mode
 * and header_mode), wires the views and then loads the URL. Mode shapes the bottom toolbar:
 * MODE_SHARE turns the close button into open-in-external-app, the simple modes hide the toolbar,
 * and MODE_SIMPLE_TRANSPARENT also hides the header. The web client updates progress, back/forward
 * state and page share info after each load. HeaderMode.MODE_SWITCH_SHOP adds a shop picker to the
 * header. Event subscribers reload the page on shop, login or user changes, and replace this
 * screen with an order page on payment results. launch and launchWithMode build the intent that
 * starts it.
 */
package com.mirito.shinkong.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.ixnelio.framework.util.DensityUtils;
import com.ixnelio.framework.util.StringUtil;
import com.ixnelio.framework.log.Logger;
import com.ixnelio.framework.ui.ToastUtils;
import com.mirito.shinkong.MyApplication;
import com.mirito.shinkong.R;
import com.mirito.shinkong.event.AlipayResultEvent;
import com.mirito.shinkong.event.LoginStateEvent;
import com.mirito.shinkong.event.ResultEvent;
import com.mirito.shinkong.event.ShopChangedEvent;
import com.mirito.shinkong.event.UserUpdatedEvent;
import com.mirito.shinkong.bean.ShareInfo;
import com.mirito.shinkong.bean.Shop;
import com.mirito.shinkong.format.ShareUtils;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.ui.home.CityAdapter;
import com.mirito.shinkong.url.WebUrls;
import com.mirito.shinkong.view.CommonWebView;
import com.mirito.shinkong.view.LinkWebViewClient;

import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebBrowserActivity extends BaseActivity {
    public static final String TAG = WebBrowserActivity.class.getSimpleName();

    public enum Mode implements Serializable {
        MODE_CLOSE,
        MODE_SHARE,
        MODE_SIMPLE,
        MODE_SIMPLE_TRANSPARENT
    }

    public enum HeaderMode implements Serializable {
        MODE_DEFAULT,
        MODE_SWITCH_SHOP
    }

    private LinearLayout bottomBar;

    private ImageButton backButton;

    private ImageButton forwardButton;

    private ImageButton refreshButton;

    private ImageButton closeButton;

    private CommonWebView webView;

    private ProgressBar progressBar;

    private ShareInfo shareInfo;

    /**
     * This is the default when no mode extra is given: the bottom bar is shown with a quit button.
     */
    private Mode mode = Mode.MODE_CLOSE;

    private HeaderMode headerMode = HeaderMode.MODE_DEFAULT;

    /**
     * It stays null if parsing throws, and then onCreate loads nothing.
     */
    private Uri url = null;

    CityAdapter shopAdapter;
    PopupWindow popupWindow = null;
    /**
     * The width is in dp. It sets both the popup's size and the x offset in showShopPopup, so one
     * change keeps them aligned.
     */
    int popupWidth = 100;

    private LinkWebViewClient webViewClient = new LinkWebViewClient(this) {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);

            // Google Play links are handed to an external app instead of the WebView
            if (url.contains("play.google.com")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                view.stopLoading();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            progressBar.setVisibility(View.GONE);
            // Share info is fetched again after every finished load, because each page can carry
            // its own settings.
            updateShareButton();

            // Back and forward are refreshed only when a page finishes; initViews starts both
            // disabled.
            if (view.canGoBack()) {
                backButton.setEnabled(true);
            } else {
                backButton.setEnabled(false);
            }

            if (view.canGoForward()) {
                forwardButton.setEnabled(true);
            } else {
                forwardButton.setEnabled(false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.lib_web_browser_activity);

        // The extra is read directly because parseIntent, which sets the mode field, has not run
        // yet at this point.
        if (getIntent().hasExtra("mode") && getIntent().getSerializableExtra("mode") == Mode.MODE_SIMPLE_TRANSPARENT) {
            hideHeader();
        }

        parseIntent();
        initViews();

        Logger.debug(TAG, "URI: " + url);

        if (url != null) {
            webView.loadUrl(url.toString());
        }
    }

    private void parseIntent() {
        try {
            // A non-blank url extra wins; otherwise the intent's data string is used, which is
            // where launchWithMode puts the URL. Any exception is logged and url stays null.
            String value = getIntent().getStringExtra("url");
            url = Uri.parse(StringUtil.isBlank(value) ? getIntent().getDataString() : value);
        } catch (Exception ex) {
            Logger.error(TAG, "", ex);
        }

        try {
            // Each extra is parsed in its own try block. A wrong type causes a ClassCastException
            // that is logged, keeping the default without blocking the next extra.
            Serializable serializable = getIntent().getSerializableExtra("mode");
            if (serializable != null) {
                mode = (Mode) serializable;
            }
        } catch (Exception ex) {
            Logger.error(TAG, "", ex);
        }

        try {
            Serializable serializable = getIntent().getSerializableExtra("header_mode");
            if (serializable != null) {
                headerMode = (HeaderMode) serializable;
            }
        } catch (Exception ex) {
            Logger.error(TAG, "", ex);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history and only leaves the activity when there is no
        // earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.webbrowser_proress);
        webView = (CommonWebView) findViewById(R.id.webbrowser_webview);
        // A wide viewport with overview mode lays a desktop-width page out zoomed out to fit the
        // screen width.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page's title becomes the header title, so the header follows navigation.
                setTitleText(title);
            }
        });

        getRightButton1().setImageResource(R.drawable.icon_head_share);
        getRightButton1().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String title = webView.getTitle();
                    // Sharing defaults to the page title, empty content, no icon and the current
                    // URL. Share info sent by the page replaces all four values.
                    String content = "";
                    String iconLink = null;
                    String link = webView.getUrl();
                    if (shareInfo != null) {
                        title = shareInfo.getShareTitle();
                        content = shareInfo.getShareContent();
                        iconLink = shareInfo.getShareIcon();
                        link = shareInfo.getShareLink();
                    }
                    ShareUtils.share(WebBrowserActivity.this, title, content, link, iconLink);
                } catch (Exception ex) {
                    ToastUtils.show("无法唤起分享");
                    ex.printStackTrace();
                }
            }
        });

        bottomBar = (LinearLayout) findViewById(R.id.webbrowser_bottom_bar);
        backButton = (ImageButton) findViewById(R.id.webbrowser_back);
        // Both buttons stay disabled until onPageFinished reports history in that direction.
        backButton.setEnabled(false);
        forwardButton = (ImageButton) findViewById(R.id.webbrowser_forward);
        forwardButton.setEnabled(false);
        refreshButton = (ImageButton) findViewById(R.id.webbrowser_refresh);
        closeButton = (ImageButton) findViewById(R.id.webbrowser_close);

        if (mode == Mode.MODE_SHARE) {
            closeButton.setImageResource(R.drawable.lib_web_btn_share_bg);
        } else {
            closeButton.setImageResource(R.drawable.lib_web_btn_quit_bg);
        }

        if (mode == Mode.MODE_SIMPLE || mode == Mode.MODE_SIMPLE_TRANSPARENT) {
            bottomBar.setVisibility(View.GONE);
        }

        // The picker is set up only when a current shop exists; otherwise the right header text is
        // left as it is.
        if (headerMode == HeaderMode.MODE_SWITCH_SHOP) {
            if (UserSession.getCurrentShop() != null) {
                getRightText1().setText(UserSession.getCurrentShop().getName());
                getRightText1().setVisibility(View.VISIBLE);
                // The popup and its list are built once here, so the list holds the shop list as
                // it was at this moment.
                initShopPopup();
                getRightText1().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showShopPopup();
                    }
                });
            }
        }
    }

    private void initShopPopup() {
        View popView = LayoutInflater.from(this).inflate(R.layout.pop_menus, null);
        ListView listView = (ListView) popView.findViewById(R.id.pop_listview);
        shopAdapter = new CityAdapter(this);
        listView.setAdapter(shopAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The popup is dismissed before the item is read, so it closes even if the
                    // cast below fails and the error is only logged.
                    dismissShopPopup();

                    Object object = parent.getItemAtPosition(position);
                    if (object != null) {
                        Shop shop = (Shop) object;
                        switchShop(shop);
                    }
                } catch (Exception e) {
                    Logger.error("", "", e);
                }
            }
        });
        // The width is converted from dp to pixels; the height wraps the list.
        popupWindow = new PopupWindow(popView, DensityUtils.dip2px(this, popupWidth),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable lets a tap outside the popup dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        if (UserSession.getShopList() != null) {
            shopAdapter.clear();
            shopAdapter.addAll(UserSession.getShopList());
            shopAdapter.notifyDataSetChanged();
        }
    }

    private void showShopPopup() {
        if (popupWindow != null) {
            int[] location = new int[2];
            getRightText1().getLocationOnScreen(location);
            // Align the popup's right edge with the shop label, just below it
            int x = location[0] + getRightText1().getWidth()
                    - DensityUtils.dip2px(this, popupWidth + 4);
            int y = location[1] + getRightText1().getHeight()
                    - DensityUtils.dip2px(this, 2.0F);

            popupWindow.showAtLocation(getRightText1(), Gravity.NO_GRAVITY, x,
                    y);
        }
    }

    private void dismissShopPopup() {
        if (popupWindow != null)
            popupWindow.dismiss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShopChangedEvent event) {
        // The label and page are refreshed for every ShopChangedEvent, including the one
        // switchShop posts from this screen.
        if (UserSession.getCurrentShop() != null && UserSession.getCurrentShop().getName() != null)
            getRightText1().setText(UserSession.getCurrentShop().getName());
        if (webView != null) {
            webView.reload();
        }
    }

    private void switchShop(Shop shop) {
        if (shop == null) {
            return;
        }

        Shop currentShop = UserSession.getCurrentShop();
        // Choosing the shop that is already current posts no event, so the page does not reload.
        if (currentShop != null && currentShop.getId().equals(shop.getId())) {
            return;
        }

        UserSession.setCurrentShop(shop);
        EventBus.getDefault().post(new ShopChangedEvent());
    }

    public void onButtonClick(View view) {
        // Dispatches by view id to the four bottom-bar buttons; any other id does nothing.
        int buttonId = view.getId();
        if (buttonId == R.id.webbrowser_back) {
            webView.goBack();
        } else if (buttonId == R.id.webbrowser_forward) {
            webView.goForward();
        } else if (buttonId == R.id.webbrowser_refresh) {
            webView.reload();
        } else if (buttonId == R.id.webbrowser_close) {
            // In MODE_SHARE the close button opens the current URL in an external handler instead
            // of closing. Failures, such as no matching app, are only logged.
            if (mode == Mode.MODE_SHARE) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webView.getUrl())));
                } catch (Exception ex) {
                    Logger.error(TAG, "", ex);
                }
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (webView != null) {
                // Pausing the WebView along with the activity stops its processing while it is not
                // visible; onResume restarts it.
                webView.onPause();
            }
        } catch (Exception ex) {
            Logger.error(TAG, "", ex);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (webView != null) {
                webView.onResume();
            }
        } catch (Exception ex) {
            Logger.error(TAG, "", ex);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (webView != null) {
                // The WebView is destroyed after the activity's own teardown, and any error is
                // logged.
                webView.destroy();
            }
        } catch (Exception ex) {
            Logger.error(TAG, "", ex);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginStateEvent loginStateEvent) {
        webView.reload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UserUpdatedEvent userUpdatedEvent) {
        webView.reload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AlipayResultEvent result) {
        // Either result opens a new browser in MODE_SIMPLE, showing the success page or the order
        // page for the event's order id, and this browser closes.
        if (result != null) {
            if (result.isSuccess()) {
                launch(this, WebUrls.ordersSuccessUrl(result.getOrderId()));
                finish();
            } else {
                launch(this, WebUrls.ordersUrl(result.getOrderId()));
                finish();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResultEvent result) {
        if (result != null) {
            if (result.isSuccess()) {
                // This event carries no order id, so the order number is taken from
                // MyApplication.payOrderNo.
                launch(this, WebUrls.ordersSuccessUrl(MyApplication.payOrderNo));
                finish();
            } else {
                launch(this, WebUrls.ordersUrl(MyApplication.payOrderNo));
                finish();
            }
        }
    }

    private void updateShareButton() {

        // The page's share settings decide whether the share button is shown
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            webView.fetchShareInfo(new ValueCallback() {
                @Override
                public void onReceiveValue(Object value) {
                    applyShareInfo((ShareInfo) value);
                }

                public void applyShareInfo(ShareInfo value) {
                    shareInfo = value;
                    // The button is hidden only when the page explicitly turns sharing off; null
                    // info shows it. INVISIBLE keeps the header layout from shifting.
                    if (shareInfo != null && !shareInfo.isShareSwitch()) {
                        getRightButton1().setVisibility(View.INVISIBLE);
                    } else {
                        getRightButton1().setVisibility(View.VISIBLE);
                    }
                }
            });
        }

    }

    public static void launch(Context context, String url) {
        // launch always uses MODE_SIMPLE, so the opened page has no bottom toolbar and a default
        // header.
        launchWithMode(context, Mode.MODE_SIMPLE, HeaderMode.MODE_DEFAULT, url);
    }

    public static void launchWithMode(Context context, Mode mode,
                                      HeaderMode headerMode, String url) {
        try {
            Intent intent = new Intent(context, WebBrowserActivity.class);
            // The URL travels as the intent data, not the url extra, and parseIntent falls back to
            // it.
            intent.setData(Uri.parse(url));
            intent.putExtra("mode", mode);
            intent.putExtra("header_mode", headerMode);
            context.startActivity(intent);
        } catch (Exception ex) {
            // A failure to start the activity is only printed, so the caller gets no sign that
            // nothing opened.
            ex.printStackTrace();
        }
    }
}

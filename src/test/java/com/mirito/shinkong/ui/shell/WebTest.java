/*
 * Exercises WebBrowserActivity and the screens its pages lead to. No page ever loads, so visit and
 * follow hand links straight to the browser's WebViewClient. follow also returns any Intent that
 * was started, taken from the activity or else from the application. The tests cover the browser
 * modes and the header's mall switch, links to native screens, the image viewer, Alipay and WeChat
 * payments that end on order pages, sharing, signing in to the shop, and the cookies and HTTP
 * credentials given to mall pages. setUp selects mall "2" before every test.
 */
package com.mirito.shinkong.ui.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.zxing.client.android.CaptureActivity;
import com.mirito.shinkong.R;
import com.mirito.shinkong.TestMall;
import com.mirito.shinkong.api.ApiClient;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.ui.AlbumActivity;
import com.mirito.shinkong.ui.MainActivity;
import com.mirito.shinkong.ui.WebBrowserActivity;
import com.mirito.shinkong.ui.WebBrowserActivity.HeaderMode;
import com.mirito.shinkong.ui.WebBrowserActivity.Mode;
import com.mirito.shinkong.ui.brand.BrandActivity;
import com.mirito.shinkong.ui.floor.FloorActivity;
import com.mirito.shinkong.ui.member.ChangePhoneActivity;
import com.mirito.shinkong.ui.member.LoginActivity;
import com.mirito.shinkong.ui.member.MemberEditActivity;
import com.mirito.shinkong.ui.member.PayOnlineActivity;
import com.mirito.shinkong.ui.member.PayOnlineV2Activity;
import com.mirito.shinkong.ui.news.CalendarActivity;
import com.mirito.shinkong.ui.news.ClassroomActivity;
import com.mirito.shinkong.ui.news.NewsDetailActivity;
import com.mirito.shinkong.ui.news.NewsMineFragmentActivity;
import com.mirito.shinkong.ui.news.SpaceActivity;
import com.mirito.shinkong.ui.search.SearchActivity;
import com.mirito.shinkong.ui.shop.YouZanActivity;
import com.mirito.shinkong.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The in-app browser and what its pages ask for. A WebView loads no page here, so
 * the test hands the browser's LinkWebViewClient the links a page would follow.
 */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

    /**
     * The member_id of 2 matches the mall selected in setUp and the member_id cookie checked
     * later.
     */
    private static final String PAGE = "https://www.mall.example/mobile/home/new?member_id=2";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestMall.mall("2");
    }

    @Test
    public void browserModesShowTheirBarsAndTheMallSwitchPostsTheNewMall() throws Exception {
        // MODE_CLOSE shows the bottom bar and starts with back disabled, because the WebView has
        // no history yet. Its close button finishes the browser.
        WebBrowserActivity browser = browse(Mode.MODE_CLOSE, HeaderMode.MODE_DEFAULT);
        assertEquals(View.VISIBLE, browser.findViewById(R.id.webbrowser_bottom_bar).getVisibility());
        assertFalse(browser.findViewById(R.id.webbrowser_back).isEnabled());
        assertEquals(PAGE, shadowOf(webView(browser)).getLastLoadedUrl());
        browser.findViewById(R.id.webbrowser_close).performClick();
        assertTrue(browser.isFinishing());

        // In MODE_SHARE the same button starts an Intent that carries the page's URL instead.
        browser = browse(Mode.MODE_SHARE, HeaderMode.MODE_DEFAULT);
        browser.findViewById(R.id.webbrowser_close).performClick();
        assertEquals(PAGE, shadowOf(browser).getNextStartedActivity().getDataString());
        assertEquals(View.GONE, browse(Mode.MODE_SIMPLE, HeaderMode.MODE_DEFAULT)
                .findViewById(R.id.webbrowser_bottom_bar).getVisibility());
        assertEquals(View.GONE, browse(Mode.MODE_SIMPLE_TRANSPARENT, HeaderMode.MODE_DEFAULT)
                .findViewById(R.id.header_bar).getVisibility());

        // The shop list is fetched synchronously from the test server, so the mall switch has
        // malls to offer.
        UserSession.setShopList(ApiClient.getApiService().getMembers("").execute().body().getData());
        browser = browse(Mode.MODE_SIMPLE, HeaderMode.MODE_SWITCH_SHOP);
        TextView mall = browser.findViewById(R.id.header_text_right1);
        assertEquals("星光购物中心", mall.getText().toString());
        // The popup lists four malls. Picking the item at index 3 makes mall "4" current and
        // renames the header.
        mall.performClick();
        ListView malls = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_listview);
        assertEquals(4, malls.getAdapter().getCount());
        shadowOf(malls).performItemClick(3);
        assertEquals("4", UserSession.getCurrentShop().getId());
        assertEquals("星光重庆店", mall.getText().toString());
    }

    @Test
    public void pageLinksOpenTheirScreens() {
        WebBrowserActivity browser = browse(Mode.MODE_SIMPLE, HeaderMode.MODE_DEFAULT);
        // Each gotoNative action name maps to the native screen that should start for it.
        Object[][] actions = {{"SearchBrand", BrandActivity.class}, {"usePointOrCash", PayOnlineV2Activity.class},
                {"mxjs", ClassroomActivity.class}, {"hdyl", CalendarActivity.class},
                {"bmjl", NewsMineFragmentActivity.class}, {"kzhd", SpaceActivity.class},
                {"scan", CaptureActivity.class}, {"login", LoginActivity.class}, {"search", SearchActivity.class},
                {"floorGuide", FloorActivity.class}, {"perfectInformation", MemberEditActivity.class}};
        for (Object[] action : actions) {
            assertEquals(((Class<?>) action[1]).getName(),
                    follow(browser, "shinkong://gotoNative?action=" + action[0]).getComponent().getClassName());
        }
        Intent phone = follow(browser, "shinkong://gotoNative?action=perfectPhone");
        assertEquals(ChangePhoneActivity.class.getName(), phone.getComponent().getClassName());
        assertEquals("手机号验证", phone.getStringExtra(Intent.EXTRA_TITLE));
        // The target url is passed as the "url" extra, and style=transparent selects
        // MODE_SIMPLE_TRANSPARENT. The event id and name are not asserted.
        Intent page = follow(browser, "shinkong://gotoWebview?style=transparent&url="
                + Uri.encode("https://www.mall.example/mobile/coupons") + "&eventId=E1&eventName=" + Uri.encode("券"));
        assertEquals("https://www.mall.example/mobile/coupons", page.getStringExtra("url"));
        assertEquals(Mode.MODE_SIMPLE_TRANSPARENT, page.getSerializableExtra("mode"));
        // A gotoWebview link to the shop's host opens YouZanActivity instead of another browser.
        assertEquals(YouZanActivity.class.getName(), follow(browser, "shinkong://gotoWebview?url="
                + Uri.encode("https://shop.youzan.com/v2/showcase")).getComponent().getClassName());
        // Without a url parameter, gotoWebview starts nothing.
        assertNull(follow(browser, "shinkong://gotoWebview"));
        Intent news = follow(browser, "shinkong://gotoActivity?activity_id=a1");
        assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("a1", news.getStringExtra("EXTRA_NEWS_ID"));
        // The usePointOrCash host opens PayOnlineActivity, while the gotoNative action of the same
        // name opens PayOnlineV2Activity.
        assertEquals(PayOnlineActivity.class.getName(),
                follow(browser, "shinkong://usePointOrCash").getComponent().getClassName());
        // tel: links open the dialer with the same data, and market links are passed on unchanged.
        Intent dial = follow(browser, "tel:02150000002");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02150000002", dial.getDataString());
        assertEquals("market://details?id=x", follow(browser, "market://details?id=x").getDataString());

        WebView web = webView(browser);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // An ordinary link to the mall's site loads in the same WebView.
        client.shouldOverrideUrlLoading(web, "https://www.mall.example/mobile/brands/info?brand_id=b1");
        assertEquals("https://www.mall.example/mobile/brands/info?brand_id=b1", shadowOf(web).getLastLoadedUrl());
        // A load error replaces the page with the bundled 404 page.
        client.onReceivedError(web, -2, "host lookup", "https://www.mall.example/mobile/x");
        assertEquals("file:///android_asset/404.html", shadowOf(web).getLastLoadedUrl());
        // After a page has finished loading, a shop link leaves the browser open. Its started
        // Intent is not checked here.
        client.onPageFinished(web, "file:///android_asset/404.html");
        follow(browser, "https://shop.youzan.com/v2/showcase");
        assertFalse(browser.isFinishing());
        // The close action finishes the browser.
        follow(browser, "shinkong://gotoNative?action=close");
        assertTrue(browser.isFinishing());

        // A shop link followed while the page still loads hands the page over to the shop.
        browser = browse(Mode.MODE_SIMPLE, HeaderMode.MODE_DEFAULT);
        // In a fresh browser no page has finished yet, so the same shop link starts YouZanActivity
        // and closes the browser.
        assertEquals(YouZanActivity.class.getName(),
                follow(browser, "https://shop.youzan.com/v2/showcase").getComponent().getClassName());
        assertTrue(browser.isFinishing());
    }

    @Test
    public void theImageViewerShowsAPagesImages() {
        WebBrowserActivity browser = browse(Mode.MODE_SIMPLE, HeaderMode.MODE_DEFAULT);
        // The images parameter is a JSON array of paths, and position picks the first image shown.
        Intent show = follow(browser, "shinkong://gotoNative?action=showImage&position=2&images="
                + Uri.encode("[\"/uploads/a.jpg\",\"/uploads/b.jpg\",\"/uploads/c.jpg\"]"));
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, show).setup().get();
        ViewPager pager = album.findViewById(R.id.sightimage_viewpager);
        // Position 2 of 3 images shows as "3 / 3", that is, one-based position over image count.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertEquals("3 / 3", ((TextView) album.findViewById(R.id.sightimage_count_text)).getText().toString());
        // Tapping a page hides the bottom bar.
        pager.getChildAt(0).performClick();
        assertEquals(View.INVISIBLE, album.findViewById(R.id.sightimage_bottom).getVisibility());
        album.findViewById(R.id.sightimage_back).performClick();
        assertTrue(album.isFinishing());

        // An empty image list opens no viewer.
        follow(browser, "shinkong://gotoNative?action=showImage&position=0&images=" + Uri.encode("[]"));
        assertNull(shadowOf(browser).getNextStartedActivity());
        // A viewer started directly with an empty picture list shows the load failure toast.
        Robolectric.buildActivity(AlbumActivity.class, new Intent().putExtra("EXTRA_PICTURE_LIST", new String[0]))
                .setup();
        assertEquals(app.getString(R.string.image_load_failure), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pagePaymentsEndOnTheOrderPage() throws Exception {
        final WebBrowserActivity browser = browse(Mode.MODE_SIMPLE, HeaderMode.MODE_DEFAULT);
        // No Alipay result is queued, so the payment is not paid. The browser finishes and opens
        // the plain order page for the trade number.
        visit(browser, "shinkong://gotoAlipay?out_trade_no=P100&data=" + Uri.encode("app_id=1&biz_content={}"));
        TestMall.await(browser::isFinishing);
        assertEquals("https://www.mall.example/mobile/orders/P100",
                shadowOf(browser).getNextStartedActivity().getDataString());

        final WebBrowserActivity paid = browse(Mode.MODE_SIMPLE, HeaderMode.MODE_DEFAULT);
        // With the queued result the same flow ends on the orders_success page instead.
        PayTask.setNextResultForTest("9000", "", "");
        visit(paid, "shinkong://gotoAlipay?out_trade_no=P101&data=" + Uri.encode("app_id=1&biz_content={}"));
        TestMall.await(paid::isFinishing);
        assertEquals("https://www.mall.example/mobile/orders_success/P101",
                shadowOf(paid).getNextStartedActivity().getDataString());

        // A cancelled WeChat payment ends on the order page, and a successful one ends on the
        // success page.
        assertEquals("https://www.mall.example/mobile/orders/W100", payWithWechat("W100", BaseResp.ErrCode.ERR_USER_CANCEL));
        assertEquals("https://www.mall.example/mobile/orders_success/W101", payWithWechat("W101", BaseResp.ErrCode.ERR_OK));
    }

    /** A page starts a WeChat payment; WeChat answers through WXPayEntryActivity. */
    private String payWithWechat(String orderNo, int errCode) {
        WebBrowserActivity wechat = browse(Mode.MODE_SIMPLE, HeaderMode.MODE_DEFAULT);
        // The data parameter carries the WeChat pay request as JSON.
        visit(wechat, "shinkong://gotoWechatPay?out_trade_no=" + orderNo + "&data=" + Uri.encode(
                "{\"appid\":\"wx1\",\"partnerid\":\"p1\",\"prepayid\":\"pp1\",\"package\":\"Sign=WXPay\","
                        + "\"noncestr\":\"n1\",\"timestamp\":\"1\",\"sign\":\"s1\"}"));
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.prepayId = "pp1";
        Bundle extras = new Bundle();
        // The response is written into a Bundle the way WeChat sends it, and that Bundle becomes
        // WXPayEntryActivity's Intent extras.
        resp.toBundle(extras);
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class,
                new Intent().putExtras(extras)).setup().get();
        if (!entry.isFinishing()) { // the SDK takes no Intent without WeChat's checksum
            entry.onResp(resp);
        }
        // Both the entry screen and the paying browser must finish. The browser's last started
        // Intent holds the order page it moved to.
        assertTrue(entry.isFinishing());
        assertTrue(wechat.isFinishing());
        return shadowOf(wechat).getNextStartedActivity().getDataString();
    }

    @Test
    public void pagesAndTheHeaderShareThroughShareSdk() {
        WebBrowserActivity browser = browse(Mode.MODE_SIMPLE, HeaderMode.MODE_DEFAULT);
        // In tests the share attempt ends with the share failure toast.
        follow(browser, "shinkong://gotoShare?shareTitle=T&shareContent=C&shareIcon=I&shareLink=L");
        assertEquals(app.getString(R.string.share_failure), ShadowToast.getTextOfLatestToast());
        // The recommend parameters are Base64 JSON with '+', '/' and '=' replaced by '*', '-' and
        // '.', the form the recommend link reads.
        String params = Base64.encodeToString("{\"url\":\"u\",\"title\":\"t\",\"abstract\":\"a\",\"image\":\"i\"}"
                .getBytes(), Base64.NO_WRAP).replace('+', '*').replace('/', '-').replace('=', '.');
        // Valid parameters raise exactly one toast. The next two links, one with a readable
        // encoding and one that is not Base64, raise none.
        int shown = ShadowToast.shownToastCount();
        follow(browser, "shinkong://recommend?params=" + params);
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        follow(browser, "shinkong://recommend?params=bm90IGpzb24.");
        follow(browser, "shinkong://recommend?params=not!base64");
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        // The header's right button shares as well and adds one more toast.
        browser.getRightButton1().performClick();
        assertEquals(shown + 2, ShadowToast.shownToastCount());
    }

    @Test
    public void theShopSignsTheMemberInAfterLoginIfNeeded() throws Exception {
        String shopPage = "https://shop.youzan.com/v2/showcase";
        // A member who is not signed in is sent to LoginActivity when the shop opens, and no shop
        // cookie exists yet.
        YouZanActivity shop = Robolectric.buildActivity(YouZanActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(shopPage))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(shop).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertNull(CookieManager.getInstance().getCookie(shopPage));
        TestMall.signIn();
        // After the member signs in and the login returns RESULT_OK, a shop cookie named for
        // member 10001 is set in the background.
        shadowOf(shop).receiveResult(login, Activity.RESULT_OK, null);
        TestMall.await(() -> CookieManager.getInstance().getCookie(shopPage) != null);
        assertTrue(CookieManager.getInstance().getCookie(shopPage).startsWith("open_cookie_10001="));

        // Mall "4" shows the shop tab. Because the member is already signed in, the shop opened
        // from that tab starts no login screen.
        TestMall.mall("4");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_3).performClick();
        Intent tab = shadowOf(main).getNextStartedActivity();
        assertEquals(YouZanActivity.class.getName(), tab.getComponent().getClassName());
        shop = Robolectric.buildActivity(YouZanActivity.class, tab).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(shop).getNextStartedActivity());
    }

    @Test
    public void pagesGetTheMallTheAppAndTheMembersAccount() throws Exception {
        TestMall.signIn();
        WebView web = webView(browse(Mode.MODE_SIMPLE, HeaderMode.MODE_DEFAULT));
        // Mall pages may not load insecure content inside a secure page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // A page on another host gets no cookies.
        web.loadUrl("https://other.example/page");
        assertNull(CookieManager.getInstance().getCookie("https://other.example/page"));
        List<String> signIns = new ArrayList<>();
        HttpAuthHandler handler = new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                signIns.add(username);
            }
        };
        // HTTP credentials go only to the mall's host; for any other host the handler's proceed is
        // never called.
        shadowOf(web).getWebViewClient().onReceivedHttpAuthRequest(web, handler, "other.example", "r");
        assertTrue(signIns.isEmpty());
        shadowOf(web).getWebViewClient().onReceivedHttpAuthRequest(web, handler, "www.mall.example", "r");
        assertEquals(1, signIns.size());
        // The cookies for PAGE carry the member id, the system, the app version code and flags for
        // both payment methods.
        String cookies = CookieManager.getInstance().getCookie(PAGE);
        for (String cookie : new String[] {"member_id=2", "sys=Android", "app_version_code=1", "support_alipay=true",
                "support_wxpay=true"}) {
            assertTrue(cookie, cookies.contains(cookie));
        }
        // Takes the value of the info cookie, stopping at the next ';'.
        String info = cookies.replaceAll(".*info=([^;]*).*", "$1");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key string's bytes are copied into exactly 16 bytes, cut or zero-padded by
        // Arrays.copyOf, for an AES-128 key. The cookie value is Base64 without line wrapping.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf("YOUR_INFO_KEY".getBytes("UTF-8"), 16), "AES"));
        String account = new String(cipher.doFinal(Base64.decode(info, Base64.NO_WRAP)), "UTF-8");
        // The plaintext must begin with the T0200 and T0232 pairs, and T0232 carries the signed-in
        // member's stored password hash.
        assertTrue(account, account.startsWith("T0200=8800000001&T0232=" + UserSession.getUser().getPasswordEncode()));

        // Once the user is cleared, a new browser leaves the info cookie empty, either at the end
        // or followed by ';'.
        UserSession.clearUser();
        browse(Mode.MODE_SIMPLE, HeaderMode.MODE_DEFAULT);
        assertTrue(CookieManager.getInstance().getCookie(PAGE).matches(".*info=(;.*)?$"));
    }

    /**
     * Every browser opens PAGE with the given mode and header mode extras, and setup() runs
     * create, start and resume before it is returned.
     */
    private static WebBrowserActivity browse(Mode mode, HeaderMode headerMode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebBrowserActivity.class)
                .setData(Uri.parse(PAGE)).putExtra("mode", mode).putExtra("header_mode", headerMode);
        return Robolectric.buildActivity(WebBrowserActivity.class, intent).setup().get();
    }

    private static WebView webView(Activity browser) {
        return browser.findViewById(R.id.webbrowser_webview);
    }

    /** The browser's page follows the link. */
    private static void visit(Activity browser, String link) {
        WebView web = webView(browser);
        // The link must be taken by the client, which returns true. A link the client left for the
        // WebView to load fails here.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
    }

    /** The browser's page follows the link; returns the Intent it started, if any. */
    private static Intent follow(Activity browser, String link) {
        visit(browser, link);
        // Idling runs work the link posted to the main looper before any started Intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(browser).getNextStartedActivity();
        // Screens started through the application context land in the application's queue, so that
        // queue is read when the activity's queue is empty.
        return started != null ? started : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}

package com.mirito.shinkong.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.PayTask;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.zxing.client.android.CaptureActivity;
import com.ixnelio.framework.log.Logger;
import com.mirito.shinkong.MyApplication;
import com.mirito.shinkong.bean.WechatPayInfo;
import com.mirito.shinkong.event.AlipayResultEvent;
import com.mirito.shinkong.format.ShareUtils;
import com.mirito.shinkong.ui.AlbumActivity;
import com.mirito.shinkong.ui.WebBrowserActivity;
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
import com.mirito.shinkong.url.WebUrls;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义 link 点击处理规则
 * <p/>
 * 页面协议规范：shinkong://{command}?{command params}
 * {command} 指令名称
 * {command params} 指令参数
 */
public class LinkWebViewClient extends WebViewClient {

    public static final String TAG = WebBrowserActivity.class.getSimpleName();

    /**
     * True until the first onPageFinished and never set back to true, so it marks only the first
     * page load in this client's lifetime.
     */
    boolean pageLoading = true;

    /**
     * Null when the no-arg constructor is used; then "close", Alipay payment and the YouZan finish
     * step all do nothing.
     */
    Activity activity;

    public LinkWebViewClient() {
    }

    public LinkWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        // Only challenges from WebUrls.HOST are answered with the fixed user name and password;
        // other hosts get the default WebViewClient handling.
        if (WebUrls.HOST.equals(host)) {
            handler.proceed("HTTP_AUTH_USER", "HTTP_AUTH_PASSWORD");
        } else {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        pageLoading = false;
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        // The user decides for each error: the negative button cancels the load, and the positive
        // one proceeds with it. The dialog is built on the WebView's context, so that context must
        // be able to show a window.
        new AlertDialog.Builder(view.getContext())
                .setMessage("该网站的安全证书不受信任，是否继续访问？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.proceed();
                    }
                })
                .show();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Every path returns true, so WebView never follows a URL on its own; plain web URLs are
        // loaded explicitly by the last branch. The scheme checks come before the YouZan substring
        // check, so a shinkong link whose query contains that domain is still dispatched by its
        // host. Unknown shinkong hosts are consumed and nothing happens.
        Uri uri = Uri.parse(url);
        if ("tel".equals(uri.getScheme())) {
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            view.getContext().startActivity(intent);

        } else if ("shinkong".equals(uri.getScheme())) {   //程序内部跳转
            if ("gotoNative".equals(uri.getHost())) {
                handleNativeLink(view.getContext(), uri);

            } else if ("gotoWebview".equals(uri.getHost())) {
                handleWebLink(view.getContext(), uri);

            } else if ("gotoActivity".equals(uri.getHost())) {   //跳转到活动详情
                // Passed through as is, including null when the parameter is absent.
                String activityId = uri.getQueryParameter("activity_id");
                NewsDetailActivity.openNewsDetail(view.getContext(), activityId);

            } else if ("gotoAlipay".equals(uri.getHost())) {     //调起支付宝支付
                startAlipay(uri);

            } else if ("gotoWechatPay".equals(uri.getHost())) {  //调起微信支付
                startWechatPay(view.getContext(), uri);

            } else if ("gotoShare".equals(uri.getHost())) {     //分享信息
                shareLink(view.getContext(), uri);
            } else if ("usePointOrCash".equals(uri.getHost())) {
                Intent intent = new Intent(view.getContext(), PayOnlineActivity.class);
                view.getContext().startActivity(intent);
            } else if ("recommend".equals(uri.getHost())) { //分享推荐内容
                // The page swaps the Base64 characters + / = for * - . so they survive in a query
                // string, and the three replaces below reverse that. For example, "ab*c-d.."
                // becomes "ab+c/d==" before decoding. An empty or absent params value makes the
                // link do nothing.
                String params = uri.getQueryParameter("params");
                if (!TextUtils.isEmpty(params)) {
                    //将 * - . 还原成 Base64 的 + / =
                    if (params.contains("*")) {
                        params = params.replace("*", "+");
                    }
                    if (params.contains("-")) {
                        params = params.replace("-", "/");
                    }
                    if (params.contains(".")) {
                        params = params.replace(".", "=");
                    }
                    byte[] bytes;
                    try {
                        // Malformed Base64 throws IllegalArgumentException; the link is then
                        // consumed without sharing anything.
                        bytes = Base64.decode(params, Base64.NO_WRAP);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        return true;
                    }
                    // Decodes the bytes with the platform default charset.
                    String jsonStr = new String(bytes);
                    if (!TextUtils.isEmpty(jsonStr)) {
                        try {
                            JSONObject obj = new JSONObject(jsonStr);
                            // optString returns "" for missing keys, so absent fields reach
                            // ShareUtils as empty strings, not null.
                            String shareUrl = obj.optString("url");
                            String sTitle = obj.optString("title");
                            String sContent = obj.optString("abstract");
                            String sIcon = obj.optString("image");
                            ShareUtils.share(view.getContext(), sTitle, sContent, shareUrl, sIcon);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        } else if ("market".equals(uri.getScheme())) {  //跳转市场
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            view.getContext().startActivity(intent);

        } else if (url.indexOf(YouZanActivity.domain) != -1) {//有赞页面，交给 YouZanActivity 打开
            YouZanActivity.start(view.getContext(), url);
            // The host activity is finished only while its first page is still loading. After
            // onPageFinished, the current page stays open under the YouZan screen.
            if (pageLoading && activity != null) {
                activity.finish();
            }
        } else {
            // Covers http(s) and any scheme not matched above, keeping the navigation inside this
            // WebView.
            view.loadUrl(url);
        }
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        Logger.error(TAG, String.format("URL: %s\nInfo: %s", failingUrl, description));
        //load error page html
        view.loadUrl("file:///android_asset/404.html");
    }

    /**
     * 处理原生功能指令，拼接命令格式：shinkong://gotoNative?action={action}&key=value
     */
    private void handleNativeLink(Context context, Uri uri) {
        // A missing action is null and matches no branch, so nothing happens; unknown actions are
        // ignored the same way.
        String action = uri.getQueryParameter("action");
        //打开品牌列表
        if ("SearchBrand".equals(action)) {
            // Three branches, brand, search and floor guide, record a StatService event with count
            // 1 before opening their screen.
            StatService.onEvent(context, "HOME-BRAND", "首页 - 品牌", 1);
            Intent brandIntent = new Intent(context, BrandActivity.class);
            context.startActivity(brandIntent);
        } else if ("usePointOrCash".equals(action)) {//打开在线买单
            Intent intent = new Intent(context, PayOnlineV2Activity.class);
            context.startActivity(intent);
        } else if ("mxjs".equals(action)) {
            Intent intent = new Intent(context, ClassroomActivity.class);
            context.startActivity(intent);
        } else if ("hdyl".equals(action)) {
            Intent intent = new Intent(context, CalendarActivity.class);
            context.startActivity(intent);

        } else if ("bmjl".equals(action)) {
            Intent intent = new Intent(context, NewsMineFragmentActivity.class);
            context.startActivity(intent);
        } else if ("kzhd".equals(action)) {
            Intent intent = new Intent(context, SpaceActivity.class);
            context.startActivity(intent);
        } else if ("scan".equals(action)) {
            Intent intent = new Intent(context, CaptureActivity.class);
            context.startActivity(intent);
        } else if ("login".equals(action)) {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        } else if ("search".equals(action)) { //打开搜索
            StatService.onEvent(context, "HOME-SEARCH", "首页 - 搜索", 1);
            Intent intent = new Intent(context, SearchActivity.class);
            context.startActivity(intent);
        } else if ("floorGuide".equals(action)) { //楼层导览
            StatService.onEvent(context, "HOME-FLOOR-GUIDE", "首页 - 楼层导览", 1);
            Intent intent = new Intent(context, FloorActivity.class);
            context.startActivity(intent);
        } else if ("close".equals(action)) { //关闭当前界面
            // Works only when the client was built with an Activity.
            if (null != activity) {
                activity.finish();
            }
        } else if ("perfectInformation".equals(action)) {
            Intent intent = new Intent(context, MemberEditActivity.class);
            context.startActivity(intent);
        } else if ("perfectPhone".equals(action)) {
            ChangePhoneActivity.launch(context, "手机号验证");
        } else if ("showImage".equals(action)) {
            try {
                String images = uri.getQueryParameter("images");
                String positionPara = uri.getQueryParameter("position");
                // A missing or non-numeric position throws NumberFormatException, and bad JSON
                // throws from Gson. Both are caught below, so no album opens. images must be a
                // JSON string array: images=["a.jpg","b.jpg"]&position=1 opens at the second
                // image.
                int position = Integer.parseInt(positionPara);
                AlbumActivity.start(context, new Gson().fromJson(images, String[].class), position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 处理WebView跳转，拼接命令格式：shinkong://gotoWebview?url=xxx
     */
    private void handleWebLink(Context context, Uri uri) {
        String pageUri = uri.getQueryParameter("url");
        String style = uri.getQueryParameter("style");
        String eventId = uri.getQueryParameter("eventId");
        String eventName = uri.getQueryParameter("eventName");
        // The event is logged only when both values are non-empty, and it is logged even when url
        // is missing.
        if (!TextUtils.isEmpty(eventId) && !TextUtils.isEmpty(eventName)) {
            StatService.onEvent(context, eventId, eventName, 1);
        }
        if (TextUtils.isEmpty(pageUri)) {
            return;
        }
        // Same substring rule as in shouldOverrideUrlLoading, but the host activity is never
        // finished here.
        if (pageUri.indexOf(YouZanActivity.domain) != -1) {
            YouZanActivity.start(context, pageUri);
        } else {
            Intent intent = new Intent(context, WebBrowserActivity.class);
            intent.putExtra("url", pageUri);
            // Any style other than "transparent", including none, gives MODE_SIMPLE.
            if ("transparent".equals(style)) {
                intent.putExtra("mode", WebBrowserActivity.Mode.MODE_SIMPLE_TRANSPARENT);
            } else {
                intent.putExtra("mode", WebBrowserActivity.Mode.MODE_SIMPLE);
            }
            context.startActivity(intent);
        }
    }

    /**
     * 支付宝支付,拼接命令格式：shinkong://gotoAlipay?data={orderInfo}&out_trade_no=xxx
     */
    private void startAlipay(Uri uri) {
        try {
            String data = uri.getQueryParameter("data");
            final String outTradeNo = uri.getQueryParameter("out_trade_no");
            // Uses the activity field, not the WebView context; without a host activity
            // payWithAlipay returns at once.
            payWithAlipay(activity, data, outTradeNo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 微信支付,拼接命令格式：shinkong://gotoWechatPay?data={json}&out_trade_no=xxx
     */
    private void startWechatPay(final Context context, Uri uri) {
        try {
            String data = uri.getQueryParameter("data");
            final String orderNo = uri.getQueryParameter("out_trade_no");
            // Gson returns null for a missing data value, and payWithWechat then returns at once.
            // Malformed JSON throws and is caught below.
            WechatPayInfo wechatPayInfo = new Gson().fromJson(data, WechatPayInfo.class);
            payWithWechat(context, wechatPayInfo, orderNo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 调用支付宝支付
     */
    public static void payWithAlipay(final Activity activity, final String orderInfo, final String outTradeNo) {
        // Returns without posting any event, so subscribers hear nothing when a value is missing.
        if (activity == null || TextUtils.isEmpty(outTradeNo) || TextUtils.isEmpty(orderInfo)) {
            return;
        }
        // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread. The result
        // map is posted together with outTradeNo on EventBus from that thread, so subscribers
        // choose their own thread mode.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());
                EventBus.getDefault().post(new AlipayResultEvent(outTradeNo,result));
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 调用微信支付
     */
    public static void payWithWechat(Context context, WechatPayInfo wechatPayInfo, String outTradeNo) {
        if (context == null || wechatPayInfo == null || TextUtils.isEmpty(outTradeNo)) {
            return;
        }
        try {
            // Both statics are cleared before the request is built, so a failure while copying
            // fields leaves them empty rather than holding the previous order.
            MyApplication.wechatAppId = "";
            MyApplication.payOrderNo = "";

            PayReq req = new PayReq();
            req.appId = wechatPayInfo.getAppId();
            req.partnerId = wechatPayInfo.getPartnerId();
            req.prepayId = wechatPayInfo.getPrepayId();
            req.packageValue = wechatPayInfo.getPackageValue();
            req.nonceStr = wechatPayInfo.getNonceStr();
            req.timeStamp = wechatPayInfo.getTimeStamp();
            req.sign = wechatPayInfo.getSign();

            // These are set only after every field has been copied, and they are the only state
            // this method leaves behind for code that reads MyApplication after WeChat returns.
            MyApplication.wechatAppId = req.appId;
            MyApplication.payOrderNo = outTradeNo;

            // The API is created without an app id and then registered with the id from the server
            // response before sendReq.
            IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
            msgApi.registerApp(req.appId);
            msgApi.sendReq(req);

        } catch (Exception e) {
            // Any exception resets both statics, so no order number from a failed request stays
            // behind.
            MyApplication.wechatAppId = "";
            MyApplication.payOrderNo = "";
            e.printStackTrace();
        }
    }

    /**
     * 分享
     */
    private void shareLink(Context context, Uri uri) {
        try {
            // Missing parameters reach ShareUtils as null, unlike the recommend path, which passes
            // empty strings.
            String sTitle = uri.getQueryParameter("shareTitle");
            String sContent = uri.getQueryParameter("shareContent");
            String sIcon = uri.getQueryParameter("shareIcon");
            String shareLink = uri.getQueryParameter("shareLink");
            ShareUtils.share(context, sTitle, sContent, shareLink, sIcon);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Shows a parking fee passed in by the launching screen and lets the user pay it through an order
 * created by the server, then records the payment and closes with RESULT_OK. onCreate sets this
 * activity as the UnifyPayPlugin listener, builds the views, then reads the intent extras. Those
 * extras fill the car number, the fee in hundredths and the discount fields that every order
 * request sends. Each pay method asks ApiClient for an order, replaces money with the server's
 * amount and hands the order to Alipay, WeChat or UnifyPayPlugin. Outcomes arrive as
 * AlipayResultEvent or ResultEvent on EventBus, and onResult posts a ResultEvent itself. A
 * successful event runs finishWithSuccess, which saves a ParkPayHistory before finishing.
 */
package com.mirito.shinkong.ui.park;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.chinaums.pppay.unify.UnifyPayListener;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.chinaums.pppay.unify.UnifyPayRequest;
import com.ixnelio.framework.ui.ToastUtils;
import com.mirito.shinkong.R;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.api.ApiClient;
import com.mirito.shinkong.event.AlipayResultEvent;
import com.mirito.shinkong.event.ResultEvent;
import com.mirito.shinkong.bean.ParkPayHistory;
import com.mirito.shinkong.bean.PayInfo;
import com.mirito.shinkong.bean.WechatPayInfo;
import com.mirito.shinkong.bean.YinLianPayInfo;
import com.mirito.shinkong.ui.BaseActivity;
import com.mirito.shinkong.view.LinkWebViewClient;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.NumberFormat;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 支付
 */
public class ParkPayActivity extends BaseActivity implements UnifyPayListener {

    private TextView shouldPayView;
    private View alipayButton;
    private View wechatButton;

    /**
     * Stays empty until readIntentExtras copies EXTRA_CAR_NUMBER; it is sent with every order
     * request and stored in the history entry.
     */
    String carNumber = "";

    /**
     * Fee in hundredths of a yuan, first taken from EXTRA_MONEY and then overwritten by the amount
     * in each created order, so a saved history entry holds the last order's amount.
     */
    int money = 0;

    /**
     * Sent unchanged to all three order endpoints; it stays false unless the extra is present.
     */
    boolean shoppingDiscount = false;

    boolean pointDiscount = false;

    /**
     * Stays 0 when EXTRA_POINT_NUMBER is absent.
     */
    int pointNumber;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_park_pay);
        setTitle(R.string.park_action_pay);
        // Set before any pay button can be clicked, so onResult receives the result of every
        // request sent by startUnifyPay.
        UnifyPayPlugin.getInstance(this).setListener(this);
        initViews();
        // Must run after initViews, because showMoney writes into shouldPayView, which is null
        // until findViewById has run.
        readIntentExtras();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        shouldPayView = (TextView) findViewById(R.id.park_should_pay);

        alipayButton = findViewById(R.id.park_action_alipay);
        alipayButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Both pay buttons branch on the current shop's id, and for any id other than "2"
                // or "4" a click does nothing. On this button both ids lead to Alipay.
                if ("2".equals(UserSession.getCurrentShop().getId())) {
                    payWithAlipay();
                } else if ("4".equals(UserSession.getCurrentShop().getId())) {
                    payWithAlipay();
                }
            }
        });

        wechatButton = findViewById(R.id.park_action_wechat);
        wechatButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Shop "2" pays through the WeChat SDK directly, while shop "4" pays through
                // UnifyPayPlugin's WeChat channel.
                if ("2".equals(UserSession.getCurrentShop().getId())) {
                    payWithWechat();
                } else if ("4".equals(UserSession.getCurrentShop().getId())) {
                    payWithUnionPay();
                }
            }
        });

        TextView tips = (TextView) findViewById(R.id.park_tips);
        tips.setText(ParkTips.getOvertimeTip());
    }

    /**
     * Fields keep their declared defaults when an extra is absent. The method ends by showing the
     * fee, so a missing EXTRA_MONEY shows a formatted zero.
     */
    private void readIntentExtras() {
        if (getIntent().hasExtra("EXTRA_CAR_NUMBER")) {
            carNumber = getIntent().getStringExtra("EXTRA_CAR_NUMBER");
        }

        if (getIntent().hasExtra("EXTRA_MONEY")) {
            money = getIntent().getIntExtra("EXTRA_MONEY", 0);
        }

        if (getIntent().hasExtra("EXTRA_SHOPPING_DISCOUNT")) {
            shoppingDiscount = getIntent().getBooleanExtra("EXTRA_SHOPPING_DISCOUNT", false);
        }

        if (getIntent().hasExtra("EXTRA_POINT_DISCOUNT")) {
            pointDiscount = getIntent().getBooleanExtra("EXTRA_POINT_DISCOUNT", false);
        }

        if (getIntent().hasExtra("EXTRA_POINT_NUMBER")) {
            pointNumber = getIntent().getIntExtra("EXTRA_POINT_NUMBER", 0);
        }

        showMoney();
    }

    private void showMoney() {
        NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.CHINA);
        // money is divided by 100 before formatting, so 1250 is shown as 12.50 with the China
        // currency symbol.
        shouldPayView.setText(formatter.format(money / 100D));
    }

    private void payWithAlipay() {
        // Returns silently, with no message, when nobody is logged in.
        if (UserSession.getUser() == null) {
            return;
        }

        String membershipCardNumber = UserSession.getUser().getMembershipCardNumber();

        showLoading();
        // Order request with pay type 2; the response carries the amount that the screen then
        // shows.
        ApiClient.getApiService().createParkingOrder(carNumber, 2, shoppingDiscount, pointDiscount, membershipCardNumber, pointNumber)
                .enqueue(new Callback<PayInfo<String>>() {
                    @Override
                    public void onResponse(Call<PayInfo<String>> call, Response<PayInfo<String>> response) {
                        hideLoading();
                        // Failures are handled at three levels: an HTTP error gives the generic
                        // failure toast, a body not marked succeeded shows its error message, and
                        // a succeeded body with null data shows its plain message.
                        if (response.isSuccessful()) {
                            if (response.body().isSuceed()) {
                                String orderInfo = response.body().getData();
                                if (orderInfo != null) {
                                    String orderNo = response.body().getOut_trade_no();
                                    // The displayed fee is replaced by the server's amount before
                                    // Alipay starts, so the saved history uses that amount.
                                    money = response.body().getMoney();
                                    showMoney();
                                    LinkWebViewClient.payWithAlipay(ParkPayActivity.this, orderInfo, orderNo);
                                } else {
                                    ToastUtils.show(response.body().getMessage());
                                }
                            } else {
                                ToastUtils.show(response.body().getErrorMessage());
                            }
                        } else {
                            ToastUtils.show(R.string.park_action_pay_failure);
                        }
                    }

                    @Override
                    public void onFailure(Call<PayInfo<String>> call, Throwable t) {
                        // On a network or parsing failure, the loading indicator is cleared and
                        // the generic failure toast is shown.
                        t.printStackTrace();
                        hideLoading();
                        ToastUtils.show(R.string.park_action_pay_failure);
                    }
                });
    }

    private void payWithWechat() {
        // Checked before the login check, so a missing WeChat app is reported even to a logged-out
        // user.
        if (!isWechatInstalled()) {
            ToastUtils.show(R.string.message_wechat_not_install);
            return;
        }

        if (UserSession.getUser() == null) {
            return;
        }
        String membershipCardNumber = UserSession.getUser().getMembershipCardNumber();

        showLoading();
        // Same flow as payWithAlipay, but with pay type 1 and a WechatPayInfo payload passed to
        // LinkWebViewClient.payWithWechat.
        ApiClient.getApiService().createWechatParkingOrder(carNumber, 1, shoppingDiscount, pointDiscount, membershipCardNumber, pointNumber)
                .enqueue(new Callback<PayInfo<WechatPayInfo>>() {
                    @Override
                    public void onResponse(Call<PayInfo<WechatPayInfo>> call, Response<PayInfo<WechatPayInfo>> response) {
                        hideLoading();
                        if (response.isSuccessful()) {
                            if (response.body().isSuceed()) {
                                WechatPayInfo data = response.body().getData();
                                if (data != null) {
                                    String outTradeNo = response.body().getOut_trade_no();
                                    money = response.body().getMoney();
                                    showMoney();
                                    LinkWebViewClient.payWithWechat(ParkPayActivity.this, data, outTradeNo);
                                } else {
                                    ToastUtils.show(response.body().getMessage());
                                }
                            } else {
                                ToastUtils.show(response.body().getErrorMessage());
                            }
                        } else {
                            ToastUtils.show(R.string.park_action_pay_failure);
                        }
                    }

                    @Override
                    public void onFailure(Call<PayInfo<WechatPayInfo>> call, Throwable t) {
                        t.printStackTrace();
                        hideLoading();
                        ToastUtils.show(R.string.park_action_pay_failure);
                    }
                });
    }

    private void payWithUnionPay() {
        // Also requires the WeChat app, because startUnifyPay sends the request on
        // UnifyPayPlugin's WeChat channel.
        if (!isWechatInstalled()) {
            ToastUtils.show(R.string.message_wechat_not_install);
            return;
        }

        if (UserSession.getUser() == null) {
            return;
        }
        String membershipCardNumber = UserSession.getUser().getMembershipCardNumber();

        showLoading();
        // Also sends pay type 1. The response nests the WechatPayInfo inside a YinLianPayInfo,
        // whose app pay request is passed on as a string.
        ApiClient.getApiService().createYinLianParkingOrder(carNumber, 1, shoppingDiscount, pointDiscount, membershipCardNumber, pointNumber)
                .enqueue(new Callback<PayInfo<YinLianPayInfo<WechatPayInfo>>>() {
                    @Override
                    public void onResponse(Call<PayInfo<YinLianPayInfo<WechatPayInfo>>> call, Response<PayInfo<YinLianPayInfo<WechatPayInfo>>> response) {
                        hideLoading();
                        if (response.isSuccessful()) {
                            if (response.body().isSuceed()) {
                                YinLianPayInfo<WechatPayInfo> data = response.body().getData();
                                // Both the data and its app pay request must be present, and no
                                // out_trade_no is read on this path.
                                if (data != null && data.getAppPayRequest() != null) {
                                    money = response.body().getMoney();
                                    showMoney();
                                    startUnifyPay(data.getAppPayRequest().toString());
                                } else {
                                    ToastUtils.show(response.body().getMessage());
                                }
                            } else {
                                ToastUtils.show(response.body().getErrorMessage());
                            }
                        } else {
                            ToastUtils.show(R.string.park_action_pay_failure);
                        }
                    }

                    @Override
                    public void onFailure(Call<PayInfo<YinLianPayInfo<WechatPayInfo>>> call, Throwable t) {
                        t.printStackTrace();
                        hideLoading();
                        ToastUtils.show(R.string.park_action_pay_failure);
                    }
                });
    }

    private boolean isWechatInstalled() {
        // Builds an IWXAPI with no app id only to ask whether WeChat is installed.
        IWXAPI api = WXAPIFactory.createWXAPI(this, null);
        return api.isWXAppInstalled();
    }

    private void startUnifyPay(String data) {
        UnifyPayRequest request = new UnifyPayRequest();
        request.payChannel = UnifyPayRequest.CHANNEL_WEIXIN;
        request.payData = data;
        // The outcome arrives later in onResult, through the listener set in onCreate.
        UnifyPayPlugin.getInstance(this).sendPayRequest(request);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AlipayResultEvent event) {
        // Only a succeeded event saves history and finishes. A failed event or any other state
        // shows a toast and leaves the screen open for another attempt.
        if (event != null) {
            if (event.isSucceeded()) {
                ToastUtils.show("");
                finishWithSuccess();
            } else if (event.isFailed()) {
                ToastUtils.show("");
            } else {
                ToastUtils.show("");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResultEvent event) {
        if (event != null) {
            // A false event is ignored here, because onResult has already shown its toast before
            // posting it.
            if (event.isSuccess()) {
                finishWithSuccess();
            }
        }
    }

    private void finishWithSuccess() {
        // History is saved before setResult and finish, so the caller receives RESULT_OK only
        // after the session already holds the entry.
        saveParkPayHistory();

        setResult(Activity.RESULT_OK);
        finish();
    }

    private void saveParkPayHistory() {
        // Any exception while building or storing the entry is printed and swallowed, so the
        // activity still finishes with RESULT_OK.
        try {
            ParkPayHistory payHistory = new ParkPayHistory();
            // Records the local clock time of completion and the current money value, which is the
            // server's amount whenever an order was created.
            payHistory.setPayTime(System.currentTimeMillis());
            payHistory.setCarNumber(carNumber);
            payHistory.setPayAmount(money);
            UserSession.setParkPayHistory(payHistory);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(String resultCode, String resultInfo) {
        Log.d("", "onResult resultCode=" + resultCode + ", resultInfo=" + resultInfo);
        // Only code "0000" posts a succeeded ResultEvent, while "1000" and every other code post a
        // failed one. So onMessageEvent(ResultEvent) finishes the screen only for "0000".
        if ("0000".equals(resultCode)) {
            ToastUtils.show("");
            EventBus.getDefault().post(new ResultEvent(true));
        } else if ("1000".equals(resultCode)) {
            ToastUtils.show("");
            EventBus.getDefault().post(new ResultEvent(false));
        } else {
            ToastUtils.show("");
            EventBus.getDefault().post(new ResultEvent(false));
        }
    }
}

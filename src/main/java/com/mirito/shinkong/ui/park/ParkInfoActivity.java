/*
 * Shows one car's parking session, looked up by plate number: where it is parked, when it entered,
 * how long it has stayed and the fee, with amounts in cents shown as yuan. Control runs from
 * onCreate through loadCarParkInfo to showCarParkInfo, which starts loadParkDiscount when a fee is
 * due. loadParkDiscount offers shopping-minute and point discounts, and each toggle or point
 * choice calls refreshPayable, so the server recomputes the amount due. paymentRecharge holds the
 * latest amount due, and onPayClicked uses it to either create a free order or open
 * ParkPayActivity. The find-car flow goes out to ParkFindActivity, and its result comes back
 * through onActivityResult to a floor check and a route page.
 */
package com.mirito.shinkong.ui.park;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnelio.framework.ui.ToastUtils;
import com.mirito.shinkong.R;
import com.mirito.shinkong.api.ApiClient;
import com.mirito.shinkong.bean.CarParkInfo;
import com.mirito.shinkong.bean.ParkDiscount;
import com.mirito.shinkong.bean.ParkPayHistory;
import com.mirito.shinkong.bean.PayInfo;
import com.mirito.shinkong.bean.PaymentRecharge;
import com.mirito.shinkong.bean.SkmResult;
import com.mirito.shinkong.event.MemberChangedEvent;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.ui.BaseActivity;
import com.mirito.shinkong.ui.WebBrowserActivity;
import com.mirito.shinkong.ui.member.LoginActivity;
import com.mirito.shinkong.ui.member.MemberEditActivity;
import com.mirito.shinkong.url.WebUrls;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ParkInfoActivity extends BaseActivity {
    /**
     * Set only by a successful loadCarParkInfo response and null until then. The discount load,
     * the point picker, find-car and goToPay all read it.
     */
    CarParkInfo carParkInfo;
    /**
     * Holds the current amount due in cents. showCarParkInfo seeds it from the full fee only while
     * it is null, and each refreshPayable response then replaces it. onPayClicked does nothing
     * while it is null.
     */
    PaymentRecharge paymentRecharge;
    /**
     * Discount settings from the server. It also stores the chosen number of point steps through
     * setPoint_use_number, which refreshPayable, goToPay and payDirectly read back.
     */
    ParkDiscount parkDiscount;
    private TextView parkNumber, parkFloor, parkInTime, parkTime, parkPay, payHistory, shouldPay;

    private View actionLookup, actionPay, shouldPayContainer;

    private LinearLayout jifenDiscountLayout, jifenDiscountBottom, canExchangeLayout, discountLayout;
    private CheckBox jifenDiscountCheck, canExchangeCheck;
    private TextView jifenNumber, jifenMoney;

    private View payResultContainer;
    private TextView payResultTips;
    private View payResultClose;

    /**
     * These two codes tell the find-car result apart from the payment result in onActivityResult.
     */
    private final int requestCodeFind = 330;
    private final int requestCodePay = 440;

    /**
     * Plate number from the launching intent. While it is empty, the parking, discount and payable
     * loaders all return without a request.
     */
    String carNumber = "";
    /**
     * Zero-based index into the point picker list, where index i means i + 1 steps. It preselects
     * the previous choice when the picker reopens.
     */
    int selectedPointIndex = 0;
    /**
     * -1 means the user has not tapped any row in the picker that is currently open.
     */
    int pendingPointIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initViews must run before readIntentExtras, which writes the plate
        // into parkNumber, and loadCarParkInfo needs the carNumber that readIntentExtras sets.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_park_info);
        setTitle(R.string.title_park_info);
        initViews();
        readIntentExtras();
        loadCarParkInfo();
    }

    private void initViews() {
        parkNumber = (TextView) findViewById(R.id.park_number);
        parkFloor = (TextView) findViewById(R.id.park_floor);
        parkInTime = (TextView) findViewById(R.id.park_in_time);
        parkTime = (TextView) findViewById(R.id.park_time);
        parkPay = (TextView) findViewById(R.id.park_pay);
        // Tapping the fee row opens the parking rules page instead of changing any state.
        View payContainer = findViewById(R.id.park_pay_container);
        payContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebBrowserActivity.launch(ParkInfoActivity.this, WebUrls.parkingRuleUrl());
            }
        });
        payHistory = (TextView) findViewById(R.id.park_pay_history);

        shouldPay = (TextView) findViewById(R.id.park_should_pay);
        shouldPayContainer = findViewById(R.id.park_should_pay_container);

        jifenDiscountLayout = (LinearLayout) findViewById(R.id.ll_jifen_discount);
        jifenDiscountCheck = (CheckBox) findViewById(R.id.cb_jifen_discount);
        jifenDiscountBottom = (LinearLayout) findViewById(R.id.ll_jifen_discount_bottom);
        jifenNumber = (TextView) findViewById(R.id.tv_jifen_number);
        jifenNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guards stop the division by getPer_point below from running before discounts
                // load or when no step size is set.
                if (parkDiscount == null) {
                    ToastUtils.show("未找到折扣信息");
                    return;
                }
                if (parkDiscount.getPer_point() == 0) {
                    ToastUtils.show("未设置积分折抵");
                    return;
                }

                // The largest number of steps is bounded both by the points the member holds and
                // by the fee. For example, 250 points with 100 points per step gives floor(2.5) =
                // 2, and a 1500-cent fee with 500 cents per step gives ceil(3.0) = 3, so the limit
                // is 2. Ceil lets a last step cover a remainder of the fee smaller than one step.
                int maxCount = Math.min((int) Math.floor(parkDiscount.getPoint() * 1.0f / parkDiscount.getPer_point()),
                        (int) Math.ceil(carParkInfo.getPay() * 1.0f / parkDiscount.getPer_point_money()));
                String[] pointStr = new String[maxCount];
                for (int i = 0; i < maxCount; i++) {
                    // Labels show point totals for 1 to maxCount steps, for example "100" and
                    // "200".
                    pointStr[i] = String.valueOf(parkDiscount.getPer_point() * (i + 1));
                }
                // Reset so that only a tap in this dialog counts as a change.
                pendingPointIndex = -1;
                AlertDialog.Builder builder = new AlertDialog.Builder(ParkInfoActivity.this);
                builder.setTitle("使用积分数")
                        .setSingleChoiceItems(pointStr, selectedPointIndex, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                pendingPointIndex = which;
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming without tapping a row keeps the earlier choice and
                                // sends no request.
                                if (pendingPointIndex != -1) { //用户有修改
                                    selectedPointIndex = pendingPointIndex;
                                    // Adds one to turn the zero-based list index into a step
                                    // count.
                                    applyPointUse(selectedPointIndex + 1);
                                }
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        });

        jifenMoney = (TextView) findViewById(R.id.tv_jifen_money);

        canExchangeLayout = (LinearLayout) findViewById(R.id.ll_can_exchange);
        canExchangeCheck = (CheckBox) findViewById(R.id.cb_can_exchange);

        discountLayout = (LinearLayout) findViewById(R.id.ll_discount);
        actionLookup = findViewById(R.id.park_action_lookup);
        actionLookup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // An empty space number or the server's not-found text means there is no
                    // location to search, so find-car does not open.
                    if (TextUtils.isEmpty(carParkInfo.getSpaceNo()) || "未查到".equals(carParkInfo.getSpaceNo())) {
                        ToastUtils.show("未查到您的停车位置");
                        return;
                    }
                    //找车
                    Intent intent = new Intent(ParkInfoActivity.this, ParkFindActivity.class);
                    // Passing the whole record as an extra requires CarParkInfo to be Serializable
                    // or Parcelable.
                    intent.putExtra("park_info", carParkInfo);
                    // The finder returns a park_id string, which onActivityResult checks against
                    // the car's floor.
                    startActivityForResult(intent, requestCodeFind);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //缴费
        actionPay = findViewById(R.id.park_action_pay);
        actionPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPayClicked();
            }
        });
        //支付成功提示语
        payResultContainer = findViewById(R.id.pay_result_container);
        payResultTips = (TextView) findViewById(R.id.pay_result_tips);
        // The success tip text is set once here. The container stays hidden until a payment
        // completes.
        payResultTips.setText(ParkTips.getParkTip());
        payResultClose = findViewById(R.id.pay_result_close);
        payResultClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payResultContainer.setVisibility(View.GONE);
            }
        });
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_PARK_INFO)) {
            carNumber = intent.getStringExtra(EXTRA_PARK_INFO);
            if (!TextUtils.isEmpty(carNumber)) {
                // Only the displayed plate is uppercased. carNumber keeps its original case for
                // every request and for the comparison in showPayHistory.
                parkNumber.setText(carNumber.toUpperCase());
            }
        }
    }

    /**
     * The same key is written by start and read by readIntentExtras.
     */
    private static final String EXTRA_PARK_INFO = "EXTRA_PARK_INFO";

    private void showCarParkInfo(CarParkInfo carParkInfo) {
        // Amounts are in cents and are formatted as CNY, so a pay value of 1500 shows as ¥15.00.
        if (carParkInfo == null) return;
        try {
            parkFloor.setText(carParkInfo.getSpaceNo());
            parkInTime.setText(carParkInfo.getEntryTime());
            parkTime.setText(carParkInfo.getElapsedTime());
            NumberFormat format = NumberFormat.getCurrencyInstance(Locale.CHINA);
            parkPay.setText(format.format(carParkInfo.getPay() / 100d));
            // Seeded only while it is null. After a refresh or a payment, reloading the parking
            // info keeps the last server amount due instead of resetting it to the new fee.
            if (paymentRecharge == null) {
                paymentRecharge = new PaymentRecharge();
                paymentRecharge.setPayable(carParkInfo.getPay());
            }
            // The full fee is shown as the amount due until refreshPayable replaces it with the
            // discounted amount.
            shouldPay.setText(format.format(carParkInfo.getPay() / 100d));
            shouldPayContainer.setVisibility(View.VISIBLE);
            // With nothing to pay, the pay button is disabled and no discount request is made. Any
            // nonzero fee goes on to the discount load.
            if (carParkInfo.getPay() == 0) {
                actionPay.setEnabled(false);
                discountLayout.setVisibility(View.GONE);
            } else {
                actionPay.setEnabled(true);
                loadParkDiscount();
            }
            // This runs on every reload, so a recent payment line appears after paying.
            showPayHistory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //加载停车场信息
    private void loadCarParkInfo() {
        if (TextUtils.isEmpty(carNumber)) return;
        showLoading();
        Call<SkmResult<CarParkInfo>> call = ApiClient.getApiService().getCarPayment(carNumber);

        call.enqueue(new Callback<SkmResult<CarParkInfo>>() {
            @Override
            public void onResponse(Call<SkmResult<CarParkInfo>> call, Response<SkmResult<CarParkInfo>> response) {
                hideLoading();
                // If either the HTTP call or the server result fails, the screen is left as it was
                // and no message is shown.
                if (response.isSuccessful() && response.body().isSuceed()) {
                    carParkInfo = response.body().getData();
                    showCarParkInfo(carParkInfo);
                    // Find-car becomes available only after a record has loaded.
                    actionLookup.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<SkmResult<CarParkInfo>> call, Throwable t) {
                t.printStackTrace();
                hideLoading();
            }
        });
    }

    //加载折扣设置
    private void loadParkDiscount() {
        if (TextUtils.isEmpty(carNumber)) return;
        // Logged-out users get no discount request. onMessageEvent retries the load after a member
        // change while parkDiscount is still null.
        if (UserSession.getUser() == null) return;
        String membershipCardNumber = UserSession.getUser().getMembershipCardNumber();
        showLoading();
        // It reads carParkInfo's entry time. This works because the only caller is
        // showCarParkInfo, after its null check.
        Call<SkmResult<ParkDiscount>> call = ApiClient.getApiService().getParkDiscount(carNumber, carParkInfo.getEntryTime(), membershipCardNumber);
        call.enqueue(new Callback<SkmResult<ParkDiscount>>() {
            @Override
            public void onResponse(Call<SkmResult<ParkDiscount>> call, Response<SkmResult<ParkDiscount>> response) {
                hideLoading();
                if (response.isSuccessful() && response.body().isSuceed()) {
                    parkDiscount = response.body().getData();
                    if (parkDiscount.isShoppingSwitch()) {
                        canExchangeCheck.setText(parkDiscount.getShopping() + "分钟");

                        // Default state: checked when the profile is complete. When the profile is
                        // incomplete, it is unchecked only if the app config demands a complete
                        // profile for parking discounts.
                        if (MemberEditActivity.needsPerfectInfo()) {
                            //开关打开时,会员资料不完整时，默认状态是关闭
                            if (UserSession.getAppConfig().isPerfect_information_on_use_parking_discount()) {
                                // On the first load the listener is not yet attached, so setting
                                // this default sends no request. The refreshPayable call at the
                                // end of this method covers it.
                                canExchangeCheck.setChecked(false);
                            } else {
                                canExchangeCheck.setChecked(true);
                            }
                        } else {
                            //开关打开时,会员资料已完整时，默认状态是打开
                            canExchangeCheck.setChecked(true);
                        }
                        // The same listener instance is attached on every load.
                        canExchangeCheck.setOnCheckedChangeListener(shoppingSwitchListener);
                        canExchangeLayout.setVisibility(View.VISIBLE);
                    } else {
                        canExchangeCheck.setChecked(false);
                    }
                    if (parkDiscount.isPointSwitch()) {
                        // A zero in any of the three values disables the toggle. The label says
                        // "no points" when the balance is zero and "unavailable" otherwise, and no
                        // division is attempted.
                        if (parkDiscount.getPoint() == 0 || parkDiscount.getPer_point() == 0 || parkDiscount.getPer_point_money() == 0) {
                            if (parkDiscount.getPoint() == 0) {
                                jifenDiscountCheck.setText("无积分");
                            } else {
                                jifenDiscountCheck.setText("不可用");
                            }
                            jifenDiscountCheck.setEnabled(false);
                        } else {
                            // This is the same step limit the picker uses, so the label and the
                            // picker's longest option agree.
                            int maxCount = Math.min((int) Math.floor(parkDiscount.getPoint() * 1.0f / parkDiscount.getPer_point()),
                                    (int) Math.ceil(carParkInfo.getPay() * 1.0f / parkDiscount.getPer_point_money()));

                            // Continuing the earlier example, 2 steps give 200 points and 1000
                            // cents, so the label reads 200 points for ¥10.00.
                            int pointNumber = maxCount * parkDiscount.getPer_point();
                            int canDiscountNumber = maxCount * parkDiscount.getPer_point_money();
                            NumberFormat format = NumberFormat.getCurrencyInstance(Locale.CHINA);
                            jifenDiscountCheck.setText(String.format("可用%d积分，抵%s元", pointNumber, format.format(canDiscountNumber / 100f)));
                            // Points short of one step leave nothing to spend.
                            jifenDiscountCheck.setEnabled(maxCount > 0);
                        }
                        // The point discount starts unchecked after each load, so the user must
                        // opt in.
                        jifenDiscountCheck.setChecked(false);

                        jifenDiscountCheck.setOnCheckedChangeListener(pointSwitchListener);
                        jifenDiscountLayout.setVisibility(View.VISIBLE);
                    } else {
                        jifenDiscountCheck.setChecked(false);
                        jifenDiscountLayout.setVisibility(View.GONE);
                    }

                    // The whole discount section is hidden only when the server offers neither
                    // kind.
                    if (!parkDiscount.isShoppingSwitch()
                            && !parkDiscount.isPointSwitch()) {
                        discountLayout.setVisibility(View.GONE);
                    } else {
                        discountLayout.setVisibility(View.VISIBLE);
                    }

                    // The amount due is recomputed only if a discount is already on. Points were
                    // just unchecked, so this in practice follows the shopping default.
                    if (canExchangeCheck.isChecked()
                            || jifenDiscountCheck.isChecked()) {
                        refreshPayable();
                    }
                }
            }

            @Override
            public void onFailure(Call<SkmResult<ParkDiscount>> call, Throwable t) {
                t.printStackTrace();
                hideLoading();
            }
        });
    }


    //购物折抵开关
    CompoundButton.OnCheckedChangeListener shoppingSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {

            // The gate applies only when the profile is incomplete and the config also requires a
            // complete profile.
            boolean needsPerfectInfo = MemberEditActivity.needsPerfectInfo() && UserSession.getAppConfig().isPerfect_information_on_use_parking_discount();
            if (needsPerfectInfo) {
                // Detaching first stops setChecked from re-entering this listener, which would
                // open a second dialog. Reattaching keeps later taps working.
                buttonView.setOnCheckedChangeListener(null);
                buttonView.setChecked(!isChecked);
                buttonView.setOnCheckedChangeListener(this);
                new AlertDialog.Builder(ParkInfoActivity.this)
                        .setMessage("请先完善个人资料，仅需简单几步，即享停车优惠")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("去完善", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The switch is not changed here. onMessageEvent turns it on after
                                // a MemberChangedEvent if the profile is complete by then.
                                MemberEditActivity.start(ParkInfoActivity.this);
                            }
                        })
                        .show();
            } else {
                // Any allowed change, on or off, asks the server for a new amount due.
                refreshPayable();
            }
        }
    };

    //积分折抵开关
    CompoundButton.OnCheckedChangeListener pointSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // Turning points on starts at one step and shows the row that opens the picker.
                // Turning them off stores zero steps before refreshing.
                applyPointUse(1);
                jifenDiscountBottom.setVisibility(View.VISIBLE);
            } else {
                applyPointUse(0);
                jifenDiscountBottom.setVisibility(View.GONE);
            }
        }
    };

    //应用用户选择
    private void applyPointUse(int pointUseNumber) {
        // It stores the step count where refreshPayable and goToPay read it, then shows totals.
        // For example, 2 steps at 100 points and 500 cents per step show "200" and ¥10.00.
        if (parkDiscount == null) return;
        parkDiscount.setPoint_use_number(pointUseNumber);
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.CHINA);
        jifenNumber.setText(String.valueOf(parkDiscount.getPer_point() * pointUseNumber));
        jifenMoney.setText(format.format(parkDiscount.getPer_point_money() * pointUseNumber / 100f));
        refreshPayable();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MemberChangedEvent messageEvent) {
        // With discounts not yet loaded, the whole display is re-run, which retries the discount
        // load for a user who is now logged in.
        if (parkDiscount == null) {
            // No discounts have loaded yet, as for a member who logged in from this screen.
            showCarParkInfo(carParkInfo);
        } else if (parkDiscount.isShoppingSwitch() && !MemberEditActivity.needsPerfectInfo()) {
            // Checking the switch goes through shoppingSwitchListener, which now passes the
            // profile gate and refreshes the amount due.
            canExchangeCheck.setChecked(true);
        }
    }

    //刷新当前应付金额
    private void refreshPayable() {
        if (TextUtils.isEmpty(carNumber)) return;
        if (UserSession.getUser() == null) return;
        String membershipCardNumber = UserSession.getUser().getMembershipCardNumber();
        // This requires parkDiscount to be non-null. Each caller reaches here only after a
        // discount load, either through the listeners attached in loadParkDiscount or through
        // applyPointUse's null check.
        int pointUseNumber = parkDiscount.getPoint_use_number();
        boolean shoppingDiscount = canExchangeCheck.isChecked();
        boolean pointDiscount = jifenDiscountCheck.isChecked();
        showLoading();
        Call<SkmResult<PaymentRecharge>> call = ApiClient.getApiService()
                .getPaymentRecharge(carNumber, shoppingDiscount, pointDiscount, membershipCardNumber, pointUseNumber);
        call.enqueue(new Callback<SkmResult<PaymentRecharge>>() {
            @Override
            public void onResponse(Call<SkmResult<PaymentRecharge>> call, Response<SkmResult<PaymentRecharge>> response) {
                hideLoading();
                if (response.isSuccessful() && response.body().isSuceed()) {
                    // This response becomes the amount due that onPayClicked uses to pick the
                    // free-order path or the pay screen.
                    paymentRecharge = response.body().getData();
                    NumberFormat format = NumberFormat.getCurrencyInstance(Locale.CHINA);
                    shouldPay.setText(format.format(paymentRecharge.getPayable() / 100.0));
                    shouldPayContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<SkmResult<PaymentRecharge>> call, Throwable t) {
                t.printStackTrace();
                hideLoading();
            }
        });
    }

    //按车位查询页面地址并在浏览器中打开
    private void openCarRoute(String parkId) {
        try {
            showLoading();
            // parkId is split on "-": the part after the first dash is the zone and the part
            // before it is the floor, as checkFloorMismatch reads it. An id with no dash throws,
            // and the catch below hides the loading view.
            String zoneId = parkId.split("-")[1];
            String space = carParkInfo.getSpaceNo();
            Call<SkmResult<String>> call = ApiClient.getApiService()
                    .getCarRoute(zoneId, space);
            call.enqueue(new Callback<SkmResult<String>>() {
                @Override
                public void onResponse(Call<SkmResult<String>> call, Response<SkmResult<String>> response) {
                    hideLoading();
                    if (response.isSuccessful() && response.body().isSuceed()) {
                        // The returned data is opened as a web page address.
                        WebBrowserActivity.launch(ParkInfoActivity.this, response.body().getData());
                    }
                }

                @Override
                public void onFailure(Call<SkmResult<String>> call, Throwable t) {
                    t.printStackTrace();
                    hideLoading();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            hideLoading();
        }
    }

    //检查用户停车楼层是否一致
    private boolean checkFloorMismatch(String parkId) {
        // Returning true means the mismatch dialog is showing and the route is not opened.
        try {
            String floor = parkId.split("-")[0];
            String carFloor = carParkInfo.getFloorName();
            // The floor comparison ignores case. Any exception returns false, so the caller goes
            // on to openCarRoute.
            if (!floor.equalsIgnoreCase(carFloor)) {
                new AlertDialog.Builder(ParkInfoActivity.this)
                        .setMessage(String.format("您的爱车在%s，不在当前楼层，请前往%s寻车。", carFloor, carFloor))
                        .setPositiveButton("知道了", null)
                        .show();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored for both requests.
        if (resultCode == RESULT_OK) {
            if (requestCode == requestCodeFind) {
                String parkId = data.getStringExtra("park_id");
                if (!checkFloorMismatch(parkId)) {
                    openCarRoute(parkId);
                }
            }
            if (requestCode == requestCodePay) {
                //缴费完成，刷新停车信息
                loadCarParkInfo();
                payResultContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showPayHistory() {
        try {
            payHistory.setVisibility(View.GONE);
            ParkPayHistory history = UserSession.getParkPayHistory();
            if (history == null) return;
            // The line is shown only within 30 minutes (1,800,000 ms) of the stored payment and
            // only for the same plate, compared with exact case.
            if (System.currentTimeMillis() - history.getPayTime() > 30 * 60 * 1000) {
                return;
            }
            if (!history.getCarNumber().equals(carNumber)) {
                return;
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(history.getPayTime());
            // The time is formatted in the device's default time zone as hours and minutes only.
            String date = new SimpleDateFormat("HH:mm").format(calendar.getTime());
            NumberFormat format = NumberFormat.getCurrencyInstance(Locale.CHINA);
            String des = String.format("您已于%s支付了%s", date, format.format(history.getPayAmount() / 100.0));
            payHistory.setText(des);
            payHistory.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onPayClicked() {
        // Logged out leads to login. An amount due of zero creates a free order, and anything else
        // opens the pay screen. Before any amount is known, the tap does nothing.
        if (UserSession.getUser() == null) {
            LoginActivity.start(this);
        } else {
            if (paymentRecharge == null) return;
            if (paymentRecharge.getPayable() == 0) {
                //无需缴费
                payDirectly();
            } else {
                goToPay();
            }
        }
    }

    //前往缴费页
    private void goToPay() {
        try {
            if (TextUtils.isEmpty(carNumber)) return;
            //跳转到缴费界面
            Intent intent = new Intent(this, ParkPayActivity.class);
            intent.putExtra("EXTRA_CAR_NUMBER", carNumber);
            // Falls back to the full fee if no amount due exists, although onPayClicked already
            // returns when it is null.
            int money = paymentRecharge == null ? carParkInfo.getPay() : paymentRecharge.getPayable();
            intent.putExtra("EXTRA_MONEY", money);
            intent.putExtra("EXTRA_SHOPPING_DISCOUNT", canExchangeCheck.isChecked());
            intent.putExtra("EXTRA_POINT_DISCOUNT", jifenDiscountCheck.isChecked());
            // Sends zero points whenever the point toggle is off, whatever step count is stored.
            intent.putExtra("EXTRA_POINT_NUMBER", jifenDiscountCheck.isChecked() ? parkDiscount.getPoint_use_number() : 0); //使用的积分数
            startActivityForResult(intent, requestCodePay);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //免缴费
    private void payDirectly() {
        if (UserSession.getUser() == null) return;
        String membershipCardNumber = UserSession.getUser().getMembershipCardNumber();
        boolean shoppingDiscount = canExchangeCheck.isChecked();
        boolean pointDiscount = jifenDiscountCheck.isChecked();
        int pointUseNumber = jifenDiscountCheck.isChecked() ? parkDiscount.getPoint_use_number() : 0;
        showLoading();
        Call<PayInfo<String>> call = ApiClient.getApiService()
                .createFreeParkingOrder(carNumber, shoppingDiscount, pointDiscount, membershipCardNumber, pointUseNumber);
        call.enqueue(new Callback<PayInfo<String>>() {
            @Override
            public void onResponse(Call<PayInfo<String>> call, Response<PayInfo<String>> response) {
                hideLoading();
                // On an HTTP success, a server success shows the banner and a server failure shows
                // its message, and both reload the record. HTTP or network failures only show a
                // generic failure toast.
                if (response.isSuccessful()) {
                    if (response.body().isSuceed()) {
                        //支付成功
                        payResultContainer.setVisibility(View.VISIBLE);
                    } else {
                        ToastUtils.show(response.body().getErrorMessage());
                    }
                    loadCarParkInfo();
                } else {
                    ToastUtils.show(R.string.park_action_pay_failure);
                }
            }

            @Override
            public void onFailure(Call<PayInfo<String>> call, Throwable t) {
                t.printStackTrace();
                hideLoading();
                ToastUtils.show(R.string.park_action_pay_failure);
            }
        });
    }

    public static void start(Context context, String carNumber) {
        // A null context or an empty plate opens nothing, which is why readIntentExtras can expect
        // a plate.
        if (context == null || TextUtils.isEmpty(carNumber)) return;
        Intent intent = new Intent(context, ParkInfoActivity.class);
        intent.putExtra(EXTRA_PARK_INFO, carNumber);
        context.startActivity(intent);
    }
}

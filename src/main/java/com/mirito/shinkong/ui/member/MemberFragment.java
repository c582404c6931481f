/*
 * Shows the member center screen: a membership card, a QR code, shortcut buttons and an optional
 * collect-points banner, all kept in step with UserSession. onCreateView inflates the layout,
 * caches the views and sends most taps to itemClickListener, which first sends signed-out users to
 * LoginActivity and then opens a screen or an outside app based on the view id. onResume and
 * onHiddenChanged(false) both call updateUserInfo and loadCollectPoints. updateUserInfo switches
 * between signed-in and signed-out views and sets which buttons show. loadCollectPoints fetches
 * the banner image asynchronously and sizes it to the screen. A LoginEvent from EventBus refreshes
 * only the message icon.
 */
package com.mirito.shinkong.ui.member;

import retrofit2.Call;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.mirito.shinkong.MyApplication;
import com.mirito.shinkong.R;
import com.mirito.shinkong.bean.CollectPoints;
import com.mirito.shinkong.bean.SkmResult;
import com.mirito.shinkong.bean.User;
import com.mirito.shinkong.event.LoginEvent;
import com.mirito.shinkong.api.ApiClient;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.ui.PermissionFragment;
import com.mirito.shinkong.ui.WebBrowserActivity;
import com.mirito.shinkong.ui.delivery.DeliveryActivity;
import com.mirito.shinkong.ui.home.MessageClickListener;
import com.mirito.shinkong.ui.news.NewsMineFragmentActivity;
import com.mirito.shinkong.ui.settings.SettingsActivity;
import com.mirito.shinkong.url.WebUrls;
import com.mirito.shinkong.view.MessageIconHelper;
import com.ixnelio.framework.util.DensityUtils;
import com.ixnelio.framework.ui.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MemberFragment extends PermissionFragment {


    TranslateAnimation slideUpAnimation;
    TranslateAnimation slideDownAnimation;
    ImageView cardBackgroundView;
    ImageView messageView;
    TextView  phoneView;
    TextView  cardNumberView;
    ImageView qrcodeView;
    View      qrcodeContainer;

    /**
     * Gets no click listener in onCreateView; the listener and the CollectPoints tag are attached
     * only once a banner image has loaded.
     */
    ImageView collectPointsView;

    Button rightsButton;
    Button walletButton;
    Button deliveryButton;
    Button profileButton;
    Button couponButton;


    /**
     * Registering here and unregistering in onDestroy() must stay paired, or the bus keeps a reference to
     * this fragment and keeps delivering events to it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginEvent event) {
        // ThreadMode.MAIN delivers the event on the UI thread, so the icon view can be updated
        // directly here.
        MessageIconHelper.updateMessageIcon(messageView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_member_center4, null);

        // Looked up without a listener, unlike the buttons below, because a tap is handled only
        // after loadCollectPoints has stored its data in the view's tag.
        collectPointsView = (ImageView) view.findViewById(R.id.member_button_collect_point);

        // 权益
        rightsButton = (Button) view.findViewById(R.id.member_button_quanyi);
        rightsButton.setOnClickListener(itemClickListener);

        // 钱包
        walletButton = (Button) view.findViewById(R.id.member_button_qianbao);
        walletButton.setOnClickListener(itemClickListener);

        // 宅配
        deliveryButton = (Button) view.findViewById(R.id.member_button_zhaipei);
        deliveryButton.setOnClickListener(itemClickListener);

        // 资料
        profileButton = (Button) view.findViewById(R.id.member_button_ziliao);
        profileButton.setOnClickListener(itemClickListener);

        // 卡券
        couponButton = (Button) view.findViewById(R.id.member_button_coupon);
        couponButton.setOnClickListener(itemClickListener);

        // 订单
        view.findViewById(R.id.member_button_dingdan).setOnClickListener(itemClickListener);

        // 收藏
        view.findViewById(R.id.member_button_shoucang).setOnClickListener(itemClickListener);

        // 消费
        view.findViewById(R.id.member_button_xiaofei).setOnClickListener(itemClickListener);

        // 动态二维码
        view.findViewById(R.id.member_button_dynamic_qrcode).setOnClickListener(itemClickListener);

        view.findViewById(R.id.member_button_open_alipay).setOnClickListener(itemClickListener);
        view.findViewById(R.id.member_button_open_weixin).setOnClickListener(itemClickListener);


        // Settings has its own listener, so it opens without the sign-in check that
        // itemClickListener applies.
        view.findViewById(R.id.member_settings).setOnClickListener(settingsClickListener);

        cardBackgroundView = (ImageView) view.findViewById(R.id.member_card_background);


        messageView = (ImageView) view.findViewById(R.id.member_message);
        messageView.setOnClickListener(new MessageClickListener(this.getActivity()));
        phoneView = (TextView) view.findViewById(R.id.member_phone);
        cardNumberView = (TextView) view.findViewById(R.id.member_card_number);

        qrcodeContainer = view.findViewById(R.id.member_qrcode_container);
        qrcodeView = (ImageView) view.findViewById(R.id.member_qrcode);


        // Taps on the QR area go through the id switch to the member_qrcode_container case, which
        // opens BigQrcodeActivity.
        qrcodeContainer.setOnClickListener(itemClickListener);

        // Keeps x fixed and moves y from 0 to -1 of the view's own height, so the view slides up
        // by its full height; setFillAfter keeps it at the end position after the 500 ms run.
        slideUpAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation
                .RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation
                .RELATIVE_TO_SELF, -1.0f);
        slideUpAnimation.setDuration(500);
        slideUpAnimation.setFillAfter(true);
        // Mirrors slideUpAnimation, moving from one own height above back down to the resting
        // position.
        slideDownAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation
                .RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation
                .RELATIVE_TO_SELF, 0.0f);
        slideDownAnimation.setDuration(500);
        slideDownAnimation.setFillAfter(true);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The same two refreshes also run from onHiddenChanged(boolean) when hidden is false, so both paths show
        // the current login state.
        updateUserInfo();
        loadCollectPoints();

    }

    /**
     * Reads UserSession on every call and rewrites the card texts, the visibility of the QR area
     * and the phone text's click target, replacing the listener set on the previous call.
     */
    private void updateUserInfo() {
        // Also refreshed when a LoginEvent arrives, through onMessageEvent.
        MessageIconHelper.updateMessageIcon(messageView);
        User user = UserSession.getUser();
        if (user != null) {
            qrcodeContainer.setVisibility(View.VISIBLE);

            cardNumberView.setText(user.getMembershipCardNumber());
            phoneView.setText(user.getShowName());
            phoneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), MemberDetailActivity.class));
                }
            });

            MyApplication myApplication = MyApplication.getInstance();
            // The bitmap is kept by the application object; this view only shows it and does not
            // build it.
            qrcodeView.setImageBitmap(myApplication.getQrCodeBitmap());

            // The VIP flag selects the card background; a signed-out user always gets the plain
            // card.
            updateCardBackground(user.isVVIP());
        } else {
            qrcodeContainer.setVisibility(View.GONE);

            phoneView.setText("登录 / 注册");
            phoneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            });

            updateCardBackground(false);
        }

        // These two run in both branches because each checks UserSession for itself.
        updateRightsButton();
        updateWalletButtons();
    }

    private void updateCardBackground(boolean isVip) {
        if (isVip) {
            cardBackgroundView.setImageResource(R.drawable.member_card2_vip);
        } else {
            cardBackgroundView.setImageResource(R.drawable.member_card2);
        }
    }

    private void updateRightsButton() {
        // The rights string is also the URL opened by the member_button_quanyi case, so the button
        // shows only when there is something to open.
        if (UserSession.getUser() != null && !TextUtils.isEmpty(UserSession.getUser().getRights())) {
            rightsButton.setVisibility(View.VISIBLE);
        } else {
            rightsButton.setVisibility(View.GONE);
        }
    }

    private void updateWalletButtons() {
        // Putting the literal first means a shop with a null id takes the else branch instead of
        // throwing. For example, a current shop with id "4" shows the delivery and coupon buttons,
        // while any other id or no current shop hides them. The wallet text is the same in both
        // branches.
        if (UserSession.getCurrentShop() != null && "4".equals(UserSession.getCurrentShop().getId())) {
            walletButton.setText(getString(R.string.v3_member_page_qianbao));
            deliveryButton.setVisibility(View.VISIBLE);
            couponButton.setVisibility(View.VISIBLE);
        } else {
            walletButton.setText(getString(R.string.v3_member_page_qianbao));
            deliveryButton.setVisibility(View.GONE);
            couponButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment that is shown again by a hide/show transaction gets this callback rather than
        // onResume, so the same refresh is repeated here.
        if (!hidden) {
            updateUserInfo();
            loadCollectPoints();
        }
    }

    /**
     * The image view is shown only for a succeeded result with a non-empty image URL. It is hidden
     * for a non-succeeded result or missing data. It is left unchanged when response.isSuccessful() is false
     * or the call fails, since failure only prints the trace.
     */
    private void loadCollectPoints() {
        // The request runs off the main thread; Retrofit delivers onResponse and onFailure on the
        // main thread on Android, so the views can be touched in them.
        ApiClient.getApiService().getCollectPoints("").enqueue(new retrofit2.Callback<SkmResult<CollectPoints>>() {
            @Override
            public void onResponse(Call<SkmResult<CollectPoints>> call, retrofit2.Response<SkmResult<CollectPoints>> response) {
                if (response.isSuccessful()) {
                    if (response.body().isSuceed()) {
                        // Declared final so the anonymous Glide target below can read it and put
                        // it into the view's tag.
                        final CollectPoints collectPoints = response.body().getData();
                        if (collectPoints != null && !TextUtils.isEmpty(collectPoints.getImageUrl())) {
                            // SimpleTarget receives the drawable without binding it to a view, so
                            // the code can work out the view's height from the image's size before
                            // showing it.
                            Glide.with(MemberFragment.this.getContext())
                                    .load(collectPoints.getImageUrl())
                                    .dontAnimate()
                                    .into(new com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                                        @Override
                                        public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                                                com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> animation) {
                                            int imageWidth = resource.getIntrinsicWidth();
                                            int imageHeight = resource.getIntrinsicHeight();
                                            // scale the image to the screen width minus the margins
                                            int height = (MyApplication.getDisplayMetrics().widthPixels - DensityUtils.dip2px(MemberFragment.this.getContext(), 30.0F)) * imageHeight / imageWidth;
                                            // LinearLayout.LayoutParams assumes the banner's
                                            // parent in the layout is a LinearLayout.
                                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                                            params.bottomMargin = DensityUtils.dip2px(MemberFragment.this.getContext(), 15.0F);
                                            collectPointsView.setLayoutParams(params);
                                            collectPointsView.setImageDrawable(resource);
                                            collectPointsView.setVisibility(View.VISIBLE);
                                            // The member_button_collect_point case reads this tag
                                            // back to find the URL to open.
                                            collectPointsView.setTag(collectPoints);
                                            collectPointsView.setOnClickListener(itemClickListener);
                                        }
                                    });
                        } else {
                            collectPointsView.setVisibility(View.GONE);
                        }
                    } else {
                        collectPointsView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<SkmResult<CollectPoints>> call, Throwable t) {
                // Only logs, so the banner keeps whatever state the last load left it in.
                t.printStackTrace();
            }
        });
    }

    /** ********************************************************************
     * 设置
     ********************************************************************* */
    private View.OnClickListener settingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stays null for any id other than member_settings, and then nothing is launched.
            Intent intent = null;
            switch (v.getId()) {
                case R.id.member_settings:
                    intent = new Intent(getActivity(), SettingsActivity.class);
                    break;
                default:
                    break;
            }
            if (intent != null) {
                startActivity(intent);
            }
        }
    };

    /**
     * Any tap while signed out opens LoginActivity before the id switch. Otherwise the case builds
     * intent, which is launched at the end unless it is still null.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checked on every tap, so every item, including the banner and the QR area, leads to
            // login when no user is signed in.
            User user = UserSession.getUser();
            if (user == null) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
                return;
            }

            Intent intent = null;
            switch (v.getId()) {
                case R.id.member_button_qianbao:
                    // 电子钱包
                    intent = new Intent(getActivity(), WebBrowserActivity.class);
                    intent.setData(Uri.parse(WebUrls.eWalletUrl()));
                    // The "mode" and "header_mode" extras are read by WebBrowserActivity; the
                    // wallet is the only page here that also asks for the shop-switch header.
                    intent.putExtra("mode", WebBrowserActivity.Mode.MODE_SIMPLE);
                    intent.putExtra("header_mode", WebBrowserActivity.HeaderMode.MODE_SWITCH_SHOP);
                    // Records one analytics event with an id and a label per tap; only some cases
                    // record an event.
                    StatService.onEvent(getActivity(), "ME-WALLET", "我的 - 我的钱包", 1);
                    break;
                case R.id.member_button_zhaipei:
                    // 宅配
                    intent = new Intent(getActivity(), DeliveryActivity.class);
                    StatService.onEvent(getActivity(), "ME-DELIVERY", "我的 - 宅配", 1);
                    break;
                case R.id.member_button_ziliao:
                    // 资料
                    intent = new Intent(getActivity(), MemberDetailActivity.class);
                    StatService.onEvent(getActivity(), "ME-PROFILE", "我的 - 个人资料", 1);
                    break;
                // Starts the outside app right away through a custom URI scheme and leaves intent
                // null. If no installed app handles the scheme, the exception is caught and a
                // toast is shown instead of crashing.
                case R.id.member_button_open_alipay:
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startapp?saId=20000056")));
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.show("尚未检测到相关应用");
                    }
                    break;
                case R.id.member_button_open_weixin:
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://")));
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.show("尚未检测到相关应用");
                    }
                    break;
                case R.id.member_qrcode_container:
                    intent = new Intent(getActivity(), BigQrcodeActivity.class);
                    break;
                // Opens the dynamic code screen, which is separate from the static QR shown on the
                // card.
                case R.id.member_button_dynamic_qrcode:
                    intent = new Intent(getActivity(), PayOnlineV2Activity.class);
                    StatService.onEvent(getActivity(), "ME-QRCODE", "我的 - 动态二维码", 1);
                    break;
                case R.id.member_button_dingdan:
                    // 订单
                    intent = new Intent(getActivity(), NewsMineFragmentActivity.class);
                    break;
                case R.id.member_button_xiaofei:
                    // 消费
                    intent = new Intent(getActivity(), ConsumeActivity.class);
                    StatService.onEvent(getActivity(), "ME-CONSUME", "我的 - 消费记录", 1);
                    break;
                case R.id.member_button_shoucang:
                    // 收藏
                    intent = new Intent(getActivity(), FavoriteActivity.class);
                    break;
                case R.id.member_button_coupon:
                    // 卡券
                    intent = new Intent(getActivity(), WebBrowserActivity.class);
                    intent.setData(Uri.parse(WebUrls.couponsUrl()));
                    intent.putExtra("mode", WebBrowserActivity.Mode.MODE_SIMPLE);
                    break;
                case R.id.member_button_quanyi:
                    // 权益
                    try {
                        // Checks the rights URL again at tap time, because the session may have
                        // changed since updateRightsButton ran; if it is empty, intent stays null
                        // and the tap does nothing.
                        if (UserSession.getUser() != null && !TextUtils.isEmpty(UserSession.getUser().getRights())) {
                            intent = new Intent(getActivity(), WebBrowserActivity.class);
                            intent.setData(Uri.parse(UserSession.getUser().getRights()));
                            intent.putExtra("mode", WebBrowserActivity.Mode.MODE_SIMPLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.member_button_collect_point:
                    // 积分聚合
                    try {
                        // The tag is set only after a banner image loads; if it is missing, the
                        // null dereference is caught and only logged.
                        CollectPoints collectPoints = (CollectPoints) v.getTag();
                        WebBrowserActivity.launch(getActivity(), collectPoints.getMainUrl());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Returns instead of breaking because WebBrowserActivity.launch starts the
                    // activity itself.
                    return;
                default:
                    break;
            }
            // A null intent means the case already acted itself, found nothing to open, or did not
            // match the id.
            if (intent != null) {
                startActivity(intent);
            }
        }
    };
}

/*
 * Lets the user pick one followed shop from the session's shop list. loadShops builds one radio
 * button per shop, tags each with its Shop, and pre-checks those whose name is in the user's
 * follow list. A change of selection calls selectShop, which sends the card number, encoded
 * password, name and shop id through the Retrofit changeProfile call. Only when the server reports
 * success is the shop name saved as the user's sole followed shop, and then the screen closes.
 */
package com.mirito.shinkong.ui.member;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixnelio.framework.ui.ToastUtils;
import com.ixnelio.framework.util.DensityUtils;
import com.mirito.shinkong.R;
import com.mirito.shinkong.bean.Shop;
import com.mirito.shinkong.bean.UmallResult;
import com.mirito.shinkong.bean.User;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.api.ApiClient;
import com.mirito.shinkong.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class SetShopActivity extends Activity {

    RadioGroup shopGroup;
    LoadingDialog progressDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_shop);
        initViews();
        loadShops();
    }

    private void initViews() {
        shopGroup = (RadioGroup) findViewById(R.id.set_shop_radios);
        progressDialog = new LoadingDialog(this);
    }

    private void loadShops() {
        final List<Shop> shops = UserSession.getShopList();
        
        // When the list is null or empty, nothing is built, so the group stays empty and no
        // listener is attached.
        if (shops == null || shops.size() == 0) {
            // 没有数据
            ToastUtils.show(R.string.error_no_data);
            return;
        }
        
        // Stays null when no user is logged in, so no button starts out checked.
        List<String> followShops = null;
        if (UserSession.getUser() != null) {
            followShops = UserSession.getUser().getFollowShops();
        }
        
        for (Shop shop : shops) {
            RadioButton radioButton = 
                    (RadioButton) View.inflate(this, R.layout.activity_set_shop_button, null);
            radioButton.setText(shop.getName());
            radioButton.setTag(shop);
            RadioGroup.LayoutParams layoutParam = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            // Converts 10 dp to pixels for the current screen density.
            layoutParam.topMargin = DensityUtils.dip2px(this, 10.0F);
            // Matching is by shop name, not id, and the check is set before the button is added to
            // the group.
            if (followShops != null && followShops.contains(shop.getName())) {
                radioButton.setChecked(true);
            }
            shopGroup.addView(radioButton, layoutParam);
        }
        
        // The listener is attached only after all buttons are added, so the pre-checking above
        // does not trigger a server request.
        shopGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // 获取选择的店铺
                try {
                    // The tag set in the loop gives back the Shop directly. If anything here
                    // throws, the error is printed and no request is sent.
                    View checkButton = group.findViewById(checkedId);
                    Shop shop = (Shop) checkButton.getTag();
    
                    selectShop(shop);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void selectShop(final Shop shop) {
        // Without a session user, or when a button has no Shop tag, selecting does nothing.
        if (shop != null && UserSession.getUser() != null) {
            String cardNumber = UserSession.getUser().getMembershipCardNumber();
            String passwordEncode = UserSession.getUser().getPasswordEncode();
            String userName = UserSession.getUser().getName();
            ApiClient.getApiService().changeProfile(cardNumber, passwordEncode, userName, shop.getId())
                    .enqueue(new Callback<UmallResult>() {
    
                @Override
                public void onResponse(Call<UmallResult> call, Response<UmallResult> response) {
                    // A non-success HTTP response or result leaves the session unchanged and the
                    // screen open, with no message shown.
                    if (response.isSuccessful() && response.body().isSuceed()) {
                        saveFollowShop(shop.getName());
                        finish();
                    }
                }
    
                @Override
                public void onFailure(Call<UmallResult> call, Throwable t) {
                    // On failure the trace is printed and the user told. The new radio stays
                    // checked, though the session is unchanged.
                    t.printStackTrace();
                    ToastUtils.show(R.string.error_network);
                }
            });
        }
    }

    /**
     * 保存关注店铺名称
     */
    private void saveFollowShop(String shopName) {
        try {
            if (TextUtils.isEmpty(shopName)) {
                return;
            }
            User user = UserSession.getUser();
            if (user == null) return;
            // Replaces the whole follow list with a one-item list, so earlier followed shops are
            // dropped; for example ["A","B"] becomes ["C"] after choosing C.
            List<String> shops = new ArrayList<>();
            shops.add(shopName);
            user.setFollowShops(shops);
            UserSession.saveUser(user);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

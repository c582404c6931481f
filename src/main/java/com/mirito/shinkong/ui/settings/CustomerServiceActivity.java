/*
 * Presents customer service entries for the current shop. One entry opens a call dialog. Another
 * opens the feedback list for a signed-in user, or the login screen otherwise. Two more open web
 * pages whose URLs are built from the current shop's id. Clicks arrive through the public
 * onClick(View) and are routed by view id.
 */
package com.mirito.shinkong.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixnelio.framework.util.CallUtil;
import com.mirito.shinkong.R;
import com.mirito.shinkong.bean.Shop;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.ui.BaseActivity;
import com.mirito.shinkong.ui.WebBrowserActivity;
import com.mirito.shinkong.ui.member.LoginActivity;
import com.mirito.shinkong.url.WebUrls;
import com.mirito.shinkong.view.ListDialogBuilder;

public class CustomerServiceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service);
        setTitle(R.string.settings_customer_service);
    }

    public void onClick(View v) {
        // Any exception thrown while handling a click is logged, and the click is dropped.
        try {
            switch (v.getId()) {
                case R.id.service_1:
                    showCallDialog();
                    break;
                case R.id.service_2:
                    // A null user means nobody is signed in, so the login screen opens instead of
                    // the feedback list.
                    if (UserSession.getUser() != null)
                        startActivity(new Intent(this, FeedBackListActivity.class));
                    else
                        startActivity(new Intent(this, LoginActivity.class));
                    break;
                case R.id.service_3:
                    WebBrowserActivity.launch(this,
                            WebUrls.serviceItemUrl(UserSession.getCurrentShop()
                                    .getId()));
                    break;
                case R.id.service_4:
                    WebBrowserActivity.launch(this,
                            WebUrls.businessInfoUrl(UserSession.getCurrentShop()
                                    .getId()));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showCallDialog() {
        new ListDialogBuilder(this)
                .setTitle("拨打客服电话")
                .setItems(new String[] {
                        "拨打电话"
                })
                .setOnItemClickListener(new ListDialogBuilder.OnDialogItemClickListener() {

                    @Override
                    public void onItemClick(View view, int position) {
                        Shop shop = UserSession.getCurrentShop();
                        // Dialing happens only when a current shop and its telephone number are
                        // both present; otherwise tapping the dialog item does nothing.
                        if ((shop != null) && (shop.getTelephone() != null)) {
                            CallUtil.dial(CustomerServiceActivity.this, shop.getTelephone());
                        }
                    }
                }).show();
    }
}

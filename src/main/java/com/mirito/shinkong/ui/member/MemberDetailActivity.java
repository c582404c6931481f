/*
 * Shows the signed-in member's profile from UserSession and links to the screens that change it.
 * The fields are refreshed in onResume, so edits made in the password, phone or shop screens
 * appear on return. They are refreshed again after a RESULT_OK from the edit screen opened by the
 * header button.
 */
package com.mirito.shinkong.ui.member;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixnelio.framework.log.Logger;
import com.mirito.shinkong.R;
import com.mirito.shinkong.bean.User;
import com.mirito.shinkong.format.DateFormats;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.ui.BaseActivity;

public class MemberDetailActivity extends BaseActivity {


    TextView nameView;
    TextView phoneView;
    TextView birthView;
    TextView emailView;
    TextView cardNumberView;
    TextView sexView;
    TextView addressView;
    TextView shopView;
    TextView regDateView;

    /**
     * Request code for MemberEditActivity; onActivityResult refreshes the fields only for this
     * code together with RESULT_OK.
     */
    final int REQUEST_CODE_EDIT_PROFILE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_detail);
        setTitle(R.string.member_page_profile);
        // The header's first right button is given an icon, opens MemberEditActivity for a result,
        // and is then made visible.
        getRightButton1().setImageResource(R.drawable.icon_head_feed);
        getRightButton1().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MemberEditActivity.class);
                startActivityForResult(intent, REQUEST_CODE_EDIT_PROFILE);
            }
        });
        getRightButton1().setVisibility(View.VISIBLE);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and on every return to this screen, so the fields reflect the
        // current session user.
        refreshUserInfo();
    }

    private void initViews() {
        nameView = (TextView) findViewById(R.id.member_name);
        phoneView = (TextView) findViewById(R.id.member_phone);
        birthView = (TextView) findViewById(R.id.member_birth);
        emailView = (TextView) findViewById(R.id.member_email);
        cardNumberView = (TextView) findViewById(R.id.member_number);
        sexView = (TextView) findViewById(R.id.member_sexy);
        addressView = (TextView) findViewById(R.id.member_address);
        shopView = (TextView) findViewById(R.id.member_shop);
        regDateView = (TextView) findViewById(R.id.member_reg_date);
        findViewById(R.id.member_set_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MemberDetailActivity.this, SetPasswordActivity.class));
            }
        });
        findViewById(R.id.member_set_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MemberDetailActivity.this, ChangePhoneActivity.class));
            }
        });
        findViewById(R.id.member_set_shop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MemberDetailActivity.this, SetShopActivity.class));
            }
        });
    }

    /**
     * Fills each view from the session user, formatting birth and registration dates through
     * DateFormats. With no user in the session the views keep their previous text. An exception
     * while filling is logged and leaves the remaining fields unset.
     */
    private void refreshUserInfo() {
        try {
            if (UserSession.getUser() != null) {
                User user = UserSession.getUser();
                nameView.setText(user.getName());
                sexView.setText(user.getShowSexy());
                phoneView.setText(user.getPhone());
                birthView.setText(DateFormats.toDisplayDate(user.getBirth()));
                emailView.setText(user.getEmail());
                cardNumberView.setText(user.getMembershipCardNumber());
                addressView.setText(user.getShowAddress());
                regDateView.setText(DateFormats.toDisplayDate(user.getRegisteDate()));
                // Only the first followed shop is shown; a null or empty list clears the field.
                if (user.getFollowShops() != null && user.getFollowShops().size() != 0) {
                    shopView.setText(user.getFollowShops().get(0));
                } else {
                    shopView.setText("");
                }
            }
        } catch (Exception e) {
            Logger.error("", "", e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes after a confirmed edit; onResume then runs again when this activity returns to
        // the foreground.
        if (requestCode == REQUEST_CODE_EDIT_PROFILE && resultCode == RESULT_OK) {
            refreshUserInfo();
        }
    }
}

/*
 * Covers the member profile. The detail screen shows the signed-in member's fields and opens the
 * password, phone and shop screens. The edit screen checks name, sex, birth date and region in
 * that order, and each stops the submit with its own toast before the profile is sent; a province
 * picker returns the chosen region as an activity result. The tests read the stored profile back
 * through UserApi.loginWithPassword to prove the server holds the change. They also check that a
 * complete profile keeps its sex and birth date, that a changed encoded password ends the session,
 * and that a followed mall reaches the server.
 */
package com.mirito.shinkong.ui.member;

import static com.mirito.shinkong.TestMall.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mirito.shinkong.R;
import com.mirito.shinkong.TestMall;
import com.mirito.shinkong.api.ApiClient;
import com.mirito.shinkong.bean.User;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.ui.MainActivity;
import com.mirito.shinkong.url.UserApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile view, its edit with the province picker, and the followed mall. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {


    @Test
    public void profileShowsTheMembersFieldsAndItsButtons() {
        TestMall.signIn();
        MemberDetailActivity detail = Robolectric.buildActivity(MemberDetailActivity.class).setup().get();
        assertEquals("张三", text(detail, R.id.member_name));
        assertEquals("男", text(detail, R.id.member_sexy));
        assertEquals("13800000000", text(detail, R.id.member_phone));
        assertEquals("1990-01-01", text(detail, R.id.member_birth));
        assertEquals("8800000001", text(detail, R.id.member_number));
        assertEquals("星光购物中心", text(detail, R.id.member_shop));
        assertEquals("2020-05-01", text(detail, R.id.member_reg_date));

        // Each click is read straight away; getNextStartedActivity returns that click's intent, so
        // the three checks do not mix.
        detail.findViewById(R.id.member_set_password).performClick();
        assertEquals(SetPasswordActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        detail.findViewById(R.id.member_set_phone).performClick();
        assertEquals(ChangePhoneActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        detail.findViewById(R.id.member_set_shop).performClick();
        assertEquals(SetShopActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editChecksEachFieldThenSendsTheProfile() throws Exception {
        TestMall.signInNew("13755500001");
        MemberDetailActivity detail = Robolectric.buildActivity(MemberDetailActivity.class).setup().get();
        // The right title button opens the editor for result; its intent is reused so the edit
        // screen starts as the detail screen asked and its result can be handed back below.
        detail.getRightButton1().performClick();
        Intent toEdit = shadowOf(detail).getNextStartedActivityForResult().intent;
        MemberEditActivity edit = Robolectric.buildActivity(MemberEditActivity.class, toEdit).setup().get();

        // signInNew gives a member with empty fields, so submit stops at the first check, the
        // name; each later fix moves the toast on to the next field.
        edit.findViewById(R.id.member_edit_submit).performClick();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        ((TextView) edit.findViewById(R.id.member_name)).setText("李四");
        edit.findViewById(R.id.member_edit_submit).performClick();
        assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
        edit.findViewById(R.id.member_sexy).performClick();
        // Item 1 of the sex dialog; the stored sex read back later is 女, so that is the value item
        // 1 gives.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        edit.findViewById(R.id.member_edit_submit).performClick();
        assertEquals("请选择生日", ShadowToast.getTextOfLatestToast());
        edit.findViewById(R.id.member_birth).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so updateDate(1996, 2, 7) is 7 March 1996, which is
        // stored as 19960307 and shown as 1996-03-07 further down.
        picker.updateDate(1996, 2, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs the date-set callback that the positive button posted, before submit reads the
        // date.
        shadowOf(Looper.getMainLooper()).idle();
        edit.findViewById(R.id.member_edit_submit).performClick();
        assertEquals("请选择所在地区", ShadowToast.getTextOfLatestToast());

        edit.findViewById(R.id.member_adr_province).performClick();
        Intent toProvince = shadowOf(edit).getNextStartedActivityForResult().intent;
        ProvinceActivity province = Robolectric.buildActivity(ProvinceActivity.class, toProvince).setup().get();
        ListView list = province.findViewById(R.id.province_list);
        // The province list loads from the server and holds three entries.
        TestMall.await(() -> list.getCount() == 3);
        // The first tap on row 1 picks a province and the list is refilled in place; the check
        // below shows row 1 is then 江北区, and the second tap on it closes the picker.
        list.performItemClick(null, 1, 1);
        assertEquals("江北区", ((com.mirito.shinkong.bean.Province) list.getItemAtPosition(1)).getName());
        list.performItemClick(null, 1, 1);
        assertTrue(province.isFinishing());
        // The picker's result intent is handed back by hand; the edit field then shows province
        // and district joined, 重庆市 plus 江北区.
        shadowOf(edit).receiveResult(toProvince, Activity.RESULT_OK, shadowOf(province).getResultIntent());
        assertEquals("重庆市江北区", text(edit, R.id.member_adr_province));

        ((TextView) edit.findViewById(R.id.member_email)).setText("lisi@example.com");
        ((TextView) edit.findViewById(R.id.member_adr_desc)).setText("观音桥1号");
        edit.findViewById(R.id.member_edit_submit).performClick();
        // Submit goes to the server, so the toast and RESULT_OK are checked only after the editor
        // finishes.
        TestMall.await(edit::isFinishing);
        assertEquals("会员资料已更新。", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // Logging in again with the session's card and encoded password returns the server's copy
        // of the user, which proves the change was stored and not only kept in the session.
        User held = UserApi.loginWithPassword(UserSession.getUser().getMembershipCardNumber(), UserSession.getUser().getPasswordEncode());
        assertEquals("李四", held.getName());
        assertEquals("女", held.getShowSexy());
        assertEquals("19960307", held.getBirth());
        assertEquals("重庆市江北区观音桥1号", held.getShowAddress());
        // Returning RESULT_OK to the detail screen makes it show the new values, with the birth
        // date 19960307 shown as 1996-03-07.
        shadowOf(detail).receiveResult(toEdit, Activity.RESULT_OK, null);
        assertEquals("李四", text(detail, R.id.member_name));
        assertEquals("1996-03-07", text(detail, R.id.member_birth));
        assertEquals("lisi@example.com", text(detail, R.id.member_email));
        // Once every field is filled, needsPerfectInfo reports false.
        assertTrue(!MemberEditActivity.needsPerfectInfo());
    }

    @Test
    public void editingACompleteProfileKeepsItsSexAndBirth() throws Exception {
        // This member already has sex and birth date set, so an untouched submit must pass every
        // check and send the existing values unchanged.
        TestMall.signIn();
        MemberEditActivity edit = Robolectric.buildActivity(MemberEditActivity.class).setup().get();
        edit.findViewById(R.id.member_edit_submit).performClick();
        TestMall.await(edit::isFinishing);
        assertEquals("男", UserSession.getUser().getShowSexy());
        assertEquals("19900101", UserSession.getUser().getBirth());
    }

    @Test
    public void editWithATimedOutSessionAsksToLogInAgain() throws Exception {
        // Changing the session user's encoded password makes the server reject the edit; the
        // screen then clears the session and restarts MainActivity.
        TestMall.signIn().setPasswordEncode("0000");
        MemberEditActivity edit = Robolectric.buildActivity(MemberEditActivity.class).setup().get();
        edit.findViewById(R.id.member_edit_submit).performClick();
        TestMall.await(() -> UserSession.getUser() == null);
        assertEquals(MainActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void followedMallGoesOutThroughChangeProfile() throws Exception {
        TestMall.signInNew("13755500002");
        // The mall list is fetched straight from the API and put in the session before the screen
        // is built; the screen then offers four radios, with this mall as the fourth.
        UserSession.setShopList(ApiClient.getApiService().getMembers("").execute().body().getData());
        SetShopActivity setShop = Robolectric.buildActivity(SetShopActivity.class).setup().get();
        RadioGroup radios = setShop.findViewById(R.id.set_shop_radios);
        assertEquals(4, radios.getChildCount());
        RadioButton chongqing = (RadioButton) radios.getChildAt(3);
        assertEquals("星光重庆店", chongqing.getText().toString());
        // Tapping the radio saves at once and closes the screen; the first followed shop is then
        // that mall, both in the session and in the server's copy read back by a fresh login.
        chongqing.performClick();
        TestMall.await(setShop::isFinishing);
        assertEquals("星光重庆店", UserSession.getUser().getFollowShops().get(0));
        User held = UserApi.loginWithPassword(UserSession.getUser().getMembershipCardNumber(), UserSession.getUser().getPasswordEncode());
        assertEquals("星光重庆店", held.getFollowShops().get(0));
    }
}

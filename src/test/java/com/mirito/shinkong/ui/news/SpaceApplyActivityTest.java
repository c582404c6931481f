/*
 * Drives the space booking form. The first test fills a complete form from a space fetched through
 * the API and gets the success dialog. It then follows that dialog to MainActivity, which opens
 * the member's bookings when handed the intent. The second test presses submit after each field it
 * fills, showing that fields are checked one at a time in a fixed order (name, phone, space, kind,
 * date, number) before the server refuses a past date. pickKind chooses the third activity kind,
 * and assertToast presses submit and reads the latest toast.
 */
package com.mirito.shinkong.ui.news;

import static com.mirito.shinkong.TestMall.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.mirito.shinkong.R;
import com.mirito.shinkong.TestMall;
import com.mirito.shinkong.api.ApiClient;
import com.mirito.shinkong.bean.CustomSpace;
import com.mirito.shinkong.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SpaceApplyActivityTest {

    @Test
    public void aCompleteBookingShowsTheSuccessDialogWhichLeadsToMyBookings() throws Exception {
        TestMall.signIn();
        TestMall.mall("2");
        // The space is fetched synchronously from the same server, so the extra matches what the
        // picker would supply.
        CustomSpace space = ApiClient.getApiService().getCustomSpaces("2").execute().body().getData().get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpaceApplyActivity.class).putExtra(SpaceApplyActivity.EXTRA_SPACE, space);
        final SpaceApplyActivity activity = Robolectric.buildActivity(SpaceApplyActivity.class, intent).setup().get();
        assertEquals("中庭广场", text(activity, R.id.apply_space));
        pickKind(activity);
        activity.findViewById(R.id.apply_date).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper's queued work lets the picked date reach its field before
        // submit.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.apply_number)).setText("120");
        activity.findViewById(R.id.space_apply).performClick();

        TestMall.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您已预约成功\n我们将尽快安排专人与您联系", shadowOf(done).getMessage().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // CLEAR_TOP brings an existing MainActivity forward instead of stacking a new one.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // newIntent replays the success intent into a fresh MainActivity, which responds by
        // starting SpaceMineActivity.
        home.newIntent(main);
        assertEquals(SpaceMineActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachMissingFieldAndAServerRefusalAreToasted() throws Exception {
        TestMall.signIn();
        TestMall.mall("2");
        // No space extra is passed, so the space field starts empty and has to be picked from a
        // dialog.
        final SpaceApplyActivity activity = Robolectric.buildActivity(SpaceApplyActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.apply_name)).setText(" ");
        // Whitespace alone fails the name check.
        assertToast(activity, "请输入姓名");
        ((EditText) activity.findViewById(R.id.apply_name)).setText("赵六");
        ((EditText) activity.findViewById(R.id.apply_phone)).setText("");
        assertToast(activity, "请输入电话");
        ((EditText) activity.findViewById(R.id.apply_phone)).setText("13900000003");
        assertToast(activity, "请选择活动场地");

        activity.findViewById(R.id.apply_space).performClick();
        TestMall.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Item 1 is the second space in the dialog's list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("多功能厅", text(activity, R.id.apply_space));
        assertToast(activity, "请选择活动类型");
        pickKind(activity);
        assertToast(activity, "请选择活动时间");

        activity.findViewById(R.id.apply_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date is set in the past so that every local check passes and only the server refuses
        // it.
        picker.updateDate(2020, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2020-01-01", text(activity, R.id.apply_date));
        assertToast(activity, "请输入预计人数");

        ((EditText) activity.findViewById(R.id.apply_number)).setText("20");
        activity.findViewById(R.id.space_apply).performClick();
        // The refusal comes from the server reply, so the toast is awaited rather than read at
        // once.
        TestMall.await(() -> "请选择今天以后的活动时间".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void pickKind(SpaceApplyActivity activity) throws Exception {
        // The earlier dialog is kept so that the wait below can tell the kind dialog apart from
        // one already reported as latest.
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        activity.findViewById(R.id.apply_kind).performClick();
        TestMall.await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        // Index 2 picks the third kind.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("私人派对", text(activity, R.id.apply_kind));
    }

    private static void assertToast(SpaceApplyActivity activity, String message) {
        // Missing-field messages are toasted at once, so the toast is read straight after the
        // click.
        activity.findViewById(R.id.space_apply).performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }
}

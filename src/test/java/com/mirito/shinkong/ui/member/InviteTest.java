/*
 * Covers the invite code screen. A guest who submits is sent to LoginActivity. A signed-in new
 * member sees the rules dialog, gets a local toast for an empty code and a server refusal for an
 * unknown one, then a success dialog for a valid code whose positive button closes the screen. The
 * activity is kept in a field so that submit can type into it and tap its button.
 */
package com.mirito.shinkong.ui.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.mirito.shinkong.R;
import com.mirito.shinkong.TestMall;
import com.mirito.shinkong.ui.settings.InviteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The invite code, its checks and the server's answer. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    private InviteActivity invite;

    private void submit(String code) {
        ((EditText) invite.findViewById(R.id.invite_code)).setText(code);
        invite.findViewById(R.id.invite_submit).performClick();
    }

    @Test
    public void guestIsSentToLogin() throws Exception {
        TestMall.server();
        invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        // No one is signed in, so submitting goes to login rather than to the server.
        submit("SK2026");
        assertEquals(LoginActivity.class.getName(), shadowOf(invite).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void codeIsCheckedThenActivatedWithASuccessDialog() throws Exception {
        TestMall.signInNew("13755500005");
        invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        invite.findViewById(R.id.invite_rule).performClick();
        AlertDialog rule = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("邀请码规则", shadowOf(rule).getTitle().toString());

        // An empty code is caught on the device, so the toast is checked at once without waiting.
        submit("");
        assertEquals("请输入邀请码", ShadowToast.getTextOfLatestToast());
        submit("NOPE99");
        // An unknown code needs a server round trip, so the test waits for the refusal toast
        // instead of asserting straight away.
        TestMall.await(() -> "邀请码无效".equals(ShadowToast.getTextOfLatestToast()));

        submit("WELCOME8");
        // Success opens a new dialog; the test knows it has arrived once the latest dialog is no
        // longer the rule dialog.
        TestMall.await(() -> ShadowAlertDialog.getLatestAlertDialog() != rule);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("邀请码激活成功！", ((TextView) shadowOf(done).getView()).getText().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the button click posted before the finish check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(invite.isFinishing());
    }
}

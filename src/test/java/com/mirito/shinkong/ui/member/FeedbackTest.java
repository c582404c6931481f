/*
 * Drives the feedback form and the feedback history screen under Robolectric against the test mall
 * server. A blank summary is refused with a field error, while a filled summary is sent and the
 * form finishes with RESULT_OK and a thank-you toast. The history test checks the first seeded row
 * and its reply, then opens the form from the right title button and sends new feedback. It then
 * hands the form's result code back to the history screen and expects one more row, with its reply
 * area hidden. send is the step both tests share.
 */
package com.mirito.shinkong.ui.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mirito.shinkong.R;
import com.mirito.shinkong.TestMall;
import com.mirito.shinkong.ui.settings.FeedBackActivity;
import com.mirito.shinkong.ui.settings.FeedBackListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sending feedback, and the feedback history with first replies. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /**
     * Types the summary, taps submit and returns only once the form is finishing, so callers can
     * then read the toast and the result code that the submit produced.
     */
    private static void send(FeedBackActivity feedback, String summary) throws Exception {
        ((EditText) feedback.findViewById(R.id.feed_summary)).setText(summary);
        feedback.findViewById(R.id.feed_submit).performClick();
        TestMall.await(feedback::isFinishing);
    }

    @Test
    public void blankSummaryIsRefusedAndASummaryIsSent() throws Exception {
        TestMall.signIn();
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // Submit with no text: the form must stay open and put its error on the summary field
        // instead of sending.
        feedback.findViewById(R.id.feed_submit).performClick();
        assertEquals("请输入反馈内容", ((EditText) feedback.findViewById(R.id.feed_summary)).getError().toString());
        assertFalse(feedback.isFinishing());

        send(feedback, "希望增加母婴室");
        assertEquals("您的反馈已提交。谢谢。", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(feedback).getResultCode());
    }

    @Test
    public void historyShowsFirstRepliesAndReloadsAfterNewFeedback() throws Exception {
        TestMall.signIn();
        TestMall.mall("2");
        FeedBackListActivity history = Robolectric.buildActivity(FeedBackListActivity.class).setup().get();
        ListView list = history.findViewById(R.id.feed_list);
        // The list fills asynchronously, so before is read only after the first load; the later
        // count check then measures just the new row.
        TestMall.await(() -> list.getCount() > 0);
        int before = list.getCount();
        // getView with a null convertView builds a fresh row from the adapter, so the bound texts
        // can be read without the ListView being laid out.
        View seeded = list.getAdapter().getView(0, null, list);
        assertEquals("停车场指示牌不够清楚", ((TextView) seeded.findViewById(R.id.feed_content)).getText().toString());
        assertEquals("感谢反馈，我们已增加指示牌。", ((TextView) seeded.findViewById(R.id.feed_reply_content)).getText().toString());

        history.getRightButton1().performClick();
        // The form is built from the very intent the history screen started for result, so the
        // receiveResult call below answers that request.
        Intent toForm = shadowOf(history).getNextStartedActivityForResult().intent;
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, toForm).setup().get();
        send(feedback, "停车缴费很方便");
        // Passing the form's result code back is what makes the history reload; the new row is
        // expected at index before, the end of the list, and has no reply yet, so its reply
        // container is GONE.
        shadowOf(history).receiveResult(toForm, shadowOf(feedback).getResultCode(), null);
        TestMall.await(() -> list.getCount() == before + 1);
        View added = list.getAdapter().getView(before, null, list);
        assertEquals("停车缴费很方便", ((TextView) added.findViewById(R.id.feed_content)).getText().toString());
        assertTrue(added.findViewById(R.id.feed_reply_container).getVisibility() == View.GONE);
    }
}

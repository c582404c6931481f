/*
 * Exercises the registration form for one news item passed in the intent. The form shows the
 * item's title and prefills name and phone from the signed-in member. On submit it checks the
 * name, then the phone, before posting. A blank name or an empty phone puts an error on that field
 * and keeps the screen open; valid input posts the registration and finishes the screen once the
 * reply arrives.
 */
package com.mirito.shinkong.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.mirito.shinkong.R;
import com.mirito.shinkong.TestMall;
import com.mirito.shinkong.bean.News;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsRegisterActivityTest {

    @Test
    public void signUpChecksNameAndPhoneThenPostsTheRegistration() throws Exception {
        TestMall.signIn();
        News news = new News();
        news.setId("a8");
        news.setTitle("停车两小时券");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsRegisterActivity.class).putExtra("", news);
        final NewsRegisterActivity activity = Robolectric.buildActivity(NewsRegisterActivity.class, intent).setup().get();
        assertEquals("停车两小时券", ((TextView) activity.findViewById(R.id.news_list_item_title)).getText().toString());
        EditText name = activity.findViewById(R.id.reg_name);
        EditText phone = activity.findViewById(R.id.reg_phone);
        assertEquals("张三", name.getText().toString());
        assertEquals(TestMall.PHONE, phone.getText().toString());

        // A single space counts as missing, so whitespace alone fails the name check.
        name.setText(" ");
        activity.findViewById(R.id.reg_submit).performClick();
        assertEquals(activity.getString(R.string.activity_hint_reg_name), name.getError().toString());
        name.setText("李四");
        phone.setText("");
        activity.findViewById(R.id.reg_submit).performClick();
        assertEquals(activity.getString(R.string.activity_hint_reg_phone), phone.getError().toString());
        assertFalse(activity.isFinishing());

        phone.setText("13900000002");
        activity.findViewById(R.id.reg_submit).performClick();
        // Finishing depends on the server reply, hence the wait before the assertion.
        TestMall.await(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }
}

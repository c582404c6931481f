/*
 * Plays a timed guide screen in which the four pages and then the close button appear one per
 * second, each fading in over half a second. setupViews binds the views and queues five delayed
 * messages on a Handler held as a field. handleMessage maps codes 1 to 5 to the matching view.
 * Pressing close records in preferences that the guide was shown, opens MainActivity and finishes
 * this activity.
 */
package com.mirito.shinkong.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.ixnelio.framework.util.PrefsStore;
import com.mirito.shinkong.R;
import com.mirito.shinkong.util.StatusBarUtil;

public class GuideActivity extends Activity {

    View container;
    View page1;
    View page2;
    View page3;
    View page4;
    View closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.red));

        setupViews();
    }

    private void setupViews() {
        container = findViewById(R.id.guide_container);
        page1 = findViewById(R.id.guide1);
        page2 = findViewById(R.id.guide2);
        page3 = findViewById(R.id.guide3);
        page4 = findViewById(R.id.guide4);
        closeButton = findViewById(R.id.guide_close);

        container.setClickable(true);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is written before MainActivity starts; the key string must match
                // wherever it is read.
                PrefsStore.putBoolean(getApplicationContext(), "PREFERENCE_HAS_SHOW_GUIDE", true);
                startActivity(new Intent(GuideActivity.this, MainActivity.class));
                finish();
            }
        });

        // Delays are measured from this call, so the close button starts appearing about five
        // seconds after setup, one second after page four. Message codes must stay in step with
        // the cases in handleMessage, which ignores any other code.
        handler.sendEmptyMessageDelayed(1, 1000);
        handler.sendEmptyMessageDelayed(2, 2000);
        handler.sendEmptyMessageDelayed(3, 3000);
        handler.sendEmptyMessageDelayed(4, 4000);
        handler.sendEmptyMessageDelayed(5, 5000);
    }

    /**
     * Created while the activity is constructed on the main thread, so it uses the main looper and
     * may change views directly.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    page1.setVisibility(View.VISIBLE);
                    // Visibility is set first so the alpha animation can be seen. Each 500 ms fade
                    // ends half a second before the next message arrives.
                    page1.animate().setDuration(500).alpha(1);
                    break;
                case 2:
                    page2.setVisibility(View.VISIBLE);
                    page2.animate().setDuration(500).alpha(1);
                    break;
                case 3:
                    page3.setVisibility(View.VISIBLE);
                    page3.animate().setDuration(500).alpha(1);
                    break;
                case 4:
                    page4.setVisibility(View.VISIBLE);
                    page4.animate().setDuration(500).alpha(1);
                    break;
                case 5:
                    closeButton.setVisibility(View.VISIBLE);
                    closeButton.animate().setDuration(500).alpha(1);
                    break;
            }
        }
    };
}

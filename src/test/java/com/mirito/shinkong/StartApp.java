/*
 * Runs the app end to end under Robolectric. It starts the test mall server, grants the phone and
 * storage permissions and builds LauncherActivity. It then advances the main looper by three
 * seconds and builds MainActivity from the intent the launcher started. Once the shop header has
 * text, it walks the view tree and prints the shown tab, every visible non-empty text and the
 * message of any open alert dialog.
 */
package com.mirito.shinkong;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirito.shinkong.ui.LauncherActivity;
import com.mirito.shinkong.ui.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start (see README): runs the app from LauncherActivity with its permissions granted and the
 * mall server replacement running, lets the splash timer finish and prints what MainActivity
 * shows. Left out of the test run; run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started first, so the mall.server property points at the local server before any app
        // code reads it.
        TestMall.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Moves the main looper's clock forward three seconds, so delayed posts from the launcher
        // run without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The launcher only asks to start the next activity, so the test builds that activity
        // itself from the captured intent.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        final TextView mall = main.findViewById(R.id.header_shop);
        // The header gets its text once the server reply has arrived, which marks the main screen
        // as loaded.
        TestMall.await(() -> mall.getText().length() > 0);

        StringBuilder out = new StringBuilder("\n== The app shows ==\nActivity: " + main.getClass().getName());
        for (int id : new int[] {R.id.main_tab_1, R.id.main_tab_2, R.id.main_tab_3, R.id.main_tab_4,
                R.id.main_tab_5, R.id.main_tab_6}) {
            TextView tab = main.findViewById(id);
            // A disabled tab is reported as the one shown.
            if (!tab.isEnabled()) {
                out.append("\nTab shown: ").append(tab.getText());
            }
        }
        out.append("\nVisible texts:");
        texts(main.getWindow().getDecorView(), out);
        // Only the most recent alert dialog is checked, and only reported if it is still showing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("\nDialog: ").append(shadowOf(dialog).getMessage());
        }
        System.out.println(out.append("\n"));
    }

    /**
     * Depth-first walk in child order. Returning on a view that is not shown skips its whole
     * subtree.
     */
    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}

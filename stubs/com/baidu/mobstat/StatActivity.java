// Stand-in for Baidu Mobile Statistics' StatActivity (analytics; no service here).
// A plain Activity: LauncherActivity overrides onCreate, onStart, onStop and
// onRequestPermissionsResult and calls each super, which android.app.Activity holds.
package com.baidu.mobstat;

import android.app.Activity;

/**
 * No overrides, unlike Baidu's StatActivity, which reports each page to StatService on resume and
 * pause.
 */
public class StatActivity extends Activity {
}

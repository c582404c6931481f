// Stand-in for Huawei Mobile Services' HuaweiApiAvailability (push service; no HMS here).
// No error can be resolved, since there is no HMS to install or update.
package com.huawei.hms.api;

import android.app.Activity;

public class HuaweiApiAvailability {

    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    /**
     * Empty body, where HMS opens its install or update screen for the code.
     */
    public void resolveError(Activity activity, int errorCode, int requestCode) {
    }
}

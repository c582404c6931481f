/*
 * Tells whether the build's manufacturer string matches the listed maker name, ignoring letter
 * case.
 */
package com.mirito.shinkong.util;

import android.os.Build;

public class DeviceUtil {

    /**
     * True on phones made by Huawei, the only ones that get the HMS push client.
     */
    public static boolean isHuaweiDevice() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }
}

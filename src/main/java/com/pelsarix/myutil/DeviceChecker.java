/*
 * The maker checks compare Build.MANUFACTURER without regard to case, so "Xiaomi" matches.
 * isAndroid10OrAbove is true from API 29 (Q) onwards.
 */
package com.pelsarix.myutil;

import android.os.Build;

/**
 * The maker and Android version of the device.
 */
public class DeviceChecker {

    public static boolean isXiaomi() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isVivo() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isAndroid10OrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}

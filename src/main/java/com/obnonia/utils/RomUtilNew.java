package com.obnonia.utils;

/**
 * Tells the phone's ROM from the manufacturer name alone, as SystemModule.isMIUI does.
 */
public class RomUtilNew {

    public static boolean isEmui() {
        return "huawei".equalsIgnoreCase(android.os.Build.MANUFACTURER);
    }

    public static boolean isOppo() {
        return "oppo".equalsIgnoreCase(android.os.Build.MANUFACTURER);
    }
}

package com.huawei.android.hms.push;

/**
 * Color resource IDs, identical in value to baselegacyapi R.color entries.
 */
public final class R$color {
    public static final int emui_color_gray_1 = 2131099751;
    public static final int emui_color_gray_10 = 2131099752;
    public static final int emui_color_gray_7 = 2131099753;
}

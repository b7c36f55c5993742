package com.huawei.android.hms.push;

/**
 * Style ID, same value as baselegacyapi R.style.Base_Translucent.
 */
public final class R$style {
    public static final int Base_Translucent = 2131951835;
}

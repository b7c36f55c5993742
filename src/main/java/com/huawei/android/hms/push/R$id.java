package com.huawei.android.hms.push;

/**
 * Resource ID, same value as baselegacyapi R.id.enable_service_text.
 */
public final class R$id {
    public static final int enable_service_text = 2131361943;
}

package com.huawei.android.hms.push;

/**
 * Layout IDs; hwpush_trans_activity has no baselegacyapi R.layout counterpart.
 */
public final class R$layout {
    public static final int activity_endisable_service = 2131558428;
    public static final int hwpush_trans_activity = 2131558472;
}

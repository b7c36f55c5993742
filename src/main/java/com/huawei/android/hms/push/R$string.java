package com.huawei.android.hms.push;

/**
 * String resource IDs; hms_push_channel and both push_cat entries exist only here, the rest match
 * baselegacyapi R.string.
 */
public final class R$string {
    public static final int hms_apk_not_installed_hints = 2131886340;
    public static final int hms_bindfaildlg_message = 2131886341;
    public static final int hms_bindfaildlg_title = 2131886342;
    public static final int hms_confirm = 2131886347;
    public static final int hms_is_spoof = 2131886358;
    public static final int hms_push_channel = 2131886359;
    public static final int hms_spoof_hints = 2131886361;
    public static final int push_cat_body = 2131886422;
    public static final int push_cat_head = 2131886423;
}

package com.huawei.android.hms.push;

public final class R {

    /**
     * Color resource IDs, identical in value to baselegacyapi R.color entries.
     */
    public static final class color {
        public static final int emui_color_gray_1 = 2131099751;
        public static final int emui_color_gray_10 = 2131099752;
        public static final int emui_color_gray_7 = 2131099753;
    }

    /**
     * Resource ID, same value as baselegacyapi R.id.enable_service_text.
     */
    public static final class id {
        public static final int enable_service_text = 2131361943;
    }

    /**
     * Layout IDs; hwpush_trans_activity has no baselegacyapi R.layout counterpart.
     */
    public static final class layout {
        public static final int activity_endisable_service = 2131558428;
        public static final int hwpush_trans_activity = 2131558472;
    }

    /**
     * String resource IDs; hms_push_channel and both push_cat entries exist only here, the rest match
     * baselegacyapi R.string.
     */
    public static final class string {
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

    /**
     * Style ID, same value as baselegacyapi R.style.Base_Translucent.
     */
    public static final class style {
        public static final int Base_Translucent = 2131951835;
    }
}

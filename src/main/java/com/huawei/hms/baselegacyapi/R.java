package com.huawei.hms.baselegacyapi;

public final class R {

    public static final class color {

        private color() {
        }

        public static final int emui_color_gray_1 = 2131099751;
        public static final int emui_color_gray_10 = 2131099752;
        public static final int emui_color_gray_7 = 2131099753;
    }

    public static final class id {

        private id() {
        }

        public static final int enable_service_text = 2131361943;
    }

    public static final class layout {

        private layout() {
        }

        public static final int activity_endisable_service = 2131558428;
    }

    public static final class string {

        private string() {
        }

        public static final int hms_apk_not_installed_hints = 2131886340;
        public static final int hms_bindfaildlg_message = 2131886341;
        public static final int hms_bindfaildlg_title = 2131886342;
        public static final int hms_confirm = 2131886347;
        public static final int hms_is_spoof = 2131886358;
        public static final int hms_spoof_hints = 2131886361;
    }

    public static final class style {

        private style() {
        }

        public static final int Base_Translucent = 2131951835;
    }

    private R() {
    }
}

package com.telleza.poland.mobile.auth.bank.prodma;

public final class R {

    private R() {
    }

    public static final class color {
        public static int cdv_splashscreen_background = 2131099696;
        public static int cdv_splashscreen_icon_background = 2131099697;
    }

    public static final class drawable {
        public static int ic_action_next_item = 2131230880;
        public static int ic_action_previous_item = 2131230881;
        public static int ic_action_remove = 2131230882;
        public static int ic_cdv_splashscreen = 2131230890;
        public static int ic_stat_logo_telleza_biale = 2131230902;
    }

    public static final class layout {
        public static int biometric_activity = 2131492893;
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_background = 2131689473;
        public static int ic_launcher_foreground = 2131689474;
        public static int ic_launcher_monochrome = 2131689475;
    }

    public static final class string {
        public static int activity_name = 2131886107;
        public static int app_name = 2131886109;
        public static int cancel = 2131886149;
        public static int default_web_client_id = 2131886180;
        public static int fingerprint_auth_dialog_title = 2131886187;
        public static int fingerprint_cancel = 2131886188;
        public static int fingerprint_desc = 2131886189;
        public static int fingerprint_description = 2131886190;
        public static int fingerprint_hint = 2131886197;
        public static int fingerprint_not_recognized = 2131886198;
        public static int fingerprint_subtitle = 2131886199;
        public static int fingerprint_success = 2131886200;
        public static int fingerprint_title = 2131886201;
        public static int firebase_database_url = 2131886202;
        public static int gcm_defaultSenderId = 2131886203;
        public static int google_api_key = 2131886207;
        public static int google_app_id = 2131886208;
        public static int google_crash_reporting_api_key = 2131886209;
        public static int google_storage_bucket = 2131886210;
        public static int launcher_name = 2131886221;
        public static int new_fingerprint_enrolled_description = 2131886354;
        public static int ok = 2131886355;
        public static int project_id = 2131886402;
        public static int use_backup = 2131886422;
    }

    public static final class style {
        public static int Theme_App_SplashScreen = 2131952154;
        public static int TransparentTheme = 2131952378;
    }

    public static final class xml {
        public static int cdv_core_file_provider_paths = 2132082688;
        public static int config = 2132082689;
        public static int data_extraction_rules = 2132082690;
        public static int document_handler_provider_paths = 2132082691;
        public static int localnotification_provider_paths = 2132082692;
    }
}

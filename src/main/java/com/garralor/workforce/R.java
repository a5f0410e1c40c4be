package com.garralor.workforce;

public final class R {
    private R() {
    }

    public static final class color {
        public static int bg_dark = 2131034145;
        public static int black = 2131034146;
        public static int blue_light = 2131034147;
        public static int blue_primary = 2131034148;
        public static int blue_secondary = 2131034149;
        public static int border_dark = 2131034150;
        public static int card_dark = 2131034159;
        public static int gold_light = 2131034210;
        public static int gold_primary = 2131034211;
        public static int gold_secondary = 2131034212;
        public static int green_success = 2131034213;
        public static int red_error = 2131034877;
        public static int surface_dark = 2131034884;
        public static int text_muted = 2131034891;
        public static int text_primary = 2131034892;
        public static int text_secondary = 2131034893;
        public static int white = 2131034896;

        private color() {
        }
    }

    public static final class drawable {
        public static int app_logo = 2131165303;
        public static int ic_employee_badge = 2131165322;
        public static int ic_field_officer_badge = 2131165323;
        public static int ic_shield_logo = 2131165333;

        private drawable() {
        }
    }

    public static final class id {
        public static int btnBack = 2131230818;
        public static int btnEmployeeLogin = 2131230819;
        public static int btnFieldOfficerLogin = 2131230820;
        public static int btnHome = 2131230821;
        public static int btnRefresh = 2131230822;
        public static int btnRetry = 2131230823;
        public static int cardEmployee = 2131230828;
        public static int cardFieldOfficer = 2131230829;
        public static int checkRememberPortal = 2131230839;
        public static int layoutError = 2131230959;
        public static int swipeRefresh = 2131231155;
        public static int topBar = 2131231192;
        public static int tvErrorMessage = 2131231203;
        public static int tvPortalSubtitle = 2131231204;
        public static int tvPortalTitle = 2131231205;
        public static int webProgressBar = 2131231220;
        public static int webView = 2131231221;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427356;
        public static int activity_webview = 2131427357;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131689500;
        public static int btn_login_employee = 2131689508;
        public static int btn_login_field_officer = 2131689509;
        public static int connection_error = 2131689514;
        public static int employee_portal_desc = 2131689515;
        public static int employee_portal_title = 2131689516;
        public static int field_officer_portal_desc = 2131689522;
        public static int field_officer_portal_title = 2131689523;
        public static int loading = 2131689527;
        public static int remember_choice = 2131689633;
        public static int retry = 2131689634;
        public static int subtitle_portal_chooser = 2131689642;
        public static int switch_portal = 2131689643;
        public static int title_portal_chooser = 2131689644;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_GarraLorWorkforce = 2131755633;

        private style() {
        }
    }

    public static final class xml {
        public static int file_paths = 2131886080;
        public static int network_security_config = 2131886081;

        private xml() {
        }
    }
}

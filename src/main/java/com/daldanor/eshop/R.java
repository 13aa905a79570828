package com.daldanor.eshop;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int black = 2131034145;
        public static final int purple_500 = 2131034199;
        public static final int purple_700 = 2131034200;
        public static final int teal_200 = 2131034213;
        public static final int teal_700 = 2131034214;
        public static final int white = 2131034219;
        public static final int zoo_blue = 2131034220;

        private color() {
        }
    }

    public static final class drawable {
        public static final int ic_launcher_background = 2131165300;
        public static final int ic_launcher_foreground = 2131165301;
        public static final int ic_launcher_playstore = 2131165302;

        private drawable() {
        }
    }

    public static final class font {
        public static final int nunito_bold = 2131230720;
        public static final int nunito_bold_italic = 2131230721;
        public static final int nunito_extra_bold = 2131230722;
        public static final int nunito_extra_bold_italic = 2131230723;
        public static final int nunito_semi_bold = 2131230724;
        public static final int nunito_semi_bold_italic = 2131230725;
        public static final int omnes_bold = 2131230726;

        private font() {
        }
    }

    public static final class mipmap {
        public static final int blur = 2131558400;
        public static final int ic_launcher = 2131558401;
        public static final int ic_launcher_background = 2131558402;
        public static final int ic_launcher_foreground = 2131558403;
        public static final int ic_launcher_round = 2131558404;
        public static final int ic_stat_notification = 2131558405;
        public static final int logo_facebook = 2131558406;
        public static final int logo_full = 2131558407;
        public static final int logo_google = 2131558408;
        public static final int logo_short = 2131558409;
        public static final int logo_white = 2131558410;
        public static final int onboarding_brand = 2131558411;
        public static final int onboarding_offers = 2131558412;
        public static final int onboarding_tracking = 2131558413;

        private mipmap() {
        }
    }

    public static final class raw {
        public static final int daldanor = 2131623937;

        private raw() {
        }
    }

    public static final class string {
        public static final int app_name = 2131689500;
        public static final int btn_back = 2131689505;
        public static final int btn_cancel = 2131689506;
        public static final int btn_cgv = 2131689507;
        public static final int btn_continue = 2131689508;
        public static final int btn_delete_account = 2131689509;
        public static final int btn_forgot = 2131689510;
        public static final int btn_legal = 2131689511;
        public static final int btn_library = 2131689512;
        public static final int btn_login = 2131689513;
        public static final int btn_logout = 2131689514;
        public static final int btn_next = 2131689515;
        public static final int btn_ok = 2131689516;
        public static final int btn_register = 2131689517;
        public static final int btn_send = 2131689518;
        public static final int btn_take_photo = 2131689519;
        public static final int channel_marketing_name = 2131689527;
        public static final int channel_transaction_name = 2131689528;
        public static final int default_web_client_id = 2131689583;
        public static final int error_api_disconnected = 2131689586;
        public static final int error_api_network = 2131689587;
        public static final int error_api_parsing = 2131689588;
        public static final int error_api_server = 2131689589;
        public static final int error_authenticate = 2131689590;
        public static final int error_email_format = 2131689591;
        public static final int error_empty_email = 2131689592;
        public static final int error_empty_fields = 2131689593;
        public static final int error_empty_identifiers = 2131689594;
        public static final int error_empty_password = 2131689595;
        public static final int error_password_confirmation = 2131689596;
        public static final int error_password_format = 2131689597;
        public static final int error_phone_format = 2131689598;
        public static final int error_photo_denied = 2131689599;
        public static final int forgot_message_ko = 2131689602;
        public static final int forgot_message_ok = 2131689603;
        public static final int gcm_defaultSenderId = 2131689604;
        public static final int gender_man = 2131689605;
        public static final int gender_miss = 2131689606;
        public static final int gender_woman = 2131689607;
        public static final int gnl_account_deleted = 2131689608;
        public static final int gnl_choose_photo = 2131689609;
        public static final int gnl_delete_account_msg = 2131689610;
        public static final int gnl_delete_account_title = 2131689611;
        public static final int gnl_loading = 2131689612;
        public static final int gnl_login = 2131689613;
        public static final int gnl_logout_msg = 2131689614;
        public static final int gnl_logout_title = 2131689615;
        public static final int gnl_notfound = 2131689616;
        public static final int gnl_press_again = 2131689617;
        public static final int gnl_push_message = 2131689618;
        public static final int gnl_push_title = 2131689619;
        public static final int gnl_search = 2131689620;
        public static final int gnl_up = 2131689621;
        public static final int gnl_user_exist = 2131689622;
        public static final int google_api_key = 2131689623;
        public static final int google_app_id = 2131689624;
        public static final int google_crash_reporting_api_key = 2131689625;
        public static final int google_storage_bucket = 2131689626;
        public static final int login_email = 2131689629;
        public static final int login_forgot = 2131689630;
        public static final int login_go = 2131689627;
        public static final int login_google = 2131689628;
        public static final int login_later = 2131689635;
        public static final int login_or = 2131689631;
        public static final int login_password = 2131689632;
        public static final int login_register = 2131689633;
        public static final int login_title = 2131689634;
        public static final int onboarding_favorite_message = 2131689637;
        public static final int onboarding_favorite_title = 2131689638;
        public static final int onboarding_offers_message = 2131689639;
        public static final int onboarding_offers_title = 2131689640;
        public static final int onboarding_tracking_message = 2131689641;
        public static final int onboarding_tracking_title = 2131689642;
        public static final int profile_firstname = 2131689643;
        public static final int profile_gender = 2131689644;
        public static final int profile_lastname = 2131689645;
        public static final int profile_phone = 2131689646;
        public static final int project_id = 2131689647;
        public static final int register_address = 2131689650;
        public static final int register_city = 2131689651;
        public static final int register_confirm_password = 2131689652;
        public static final int register_country = 2131689653;
        public static final int register_format_password = 2131689654;
        public static final int register_infos = 2131689655;
        public static final int register_postalcode = 2131689656;
        public static final int register_street = 2131689657;

        private string() {
        }
    }

    public static final class style {
        public static final int Theme_Daldanor = 2131755278;

        private style() {
        }
    }

    public static final class xml {
        public static final int backup_rules = 2131886080;
        public static final int data_extraction_rules = 2131886081;
        public static final int path_provider = 2131886082;

        private xml() {
        }
    }
}

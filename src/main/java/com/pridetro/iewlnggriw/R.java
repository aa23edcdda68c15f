package com.pridetro.iewlnggriw;

public final class R {

    public static final class anim {
        public static final int rotate = 2130772023;

        private anim() {
        }
    }

    public static final class array {
        public static final int allowinsecures = 2130903040;
        public static final int bypass_private_ip_address = 2130903041;
        public static final int core_loglevel = 2130903042;
        public static final int country_select = 2130903043;
        public static final int country_select_value = 2130903044;
        public static final int dark_mode = 2130903045;
        public static final int dark_value_values = 2130903046;
        public static final int flows = 2130903047;
        public static final int fragment = 2130903048;
        public static final int fragment_new = 2130903049;
        public static final int header_type_kcp_and_quic = 2130903050;
        public static final int header_type_tcp = 2130903051;
        public static final int language_select = 2130903052;
        public static final int language_select_value = 2130903053;
        public static final int mode_type_grpc = 2130903054;
        public static final int mode_value = 2130903055;
        public static final int networks = 2130903056;
        public static final int routing_domain_strategy = 2130903057;
        public static final int routing_mode_value = 2130903058;
        public static final int securitys = 2130903059;
        public static final int speedtest_mode_select = 2130903060;
        public static final int speedtest_proxy_select = 2130903061;
        public static final int ss_securitys = 2130903062;
        public static final int streamsecurity_alpn = 2130903063;
        public static final int streamsecurity_utls = 2130903064;
        public static final int streamsecuritys = 2130903065;
        public static final int streamsecurityxs = 2130903066;

        private array() {
        }
    }

    public static final class color {
        public static final int background = 2131099681;
        public static final int black = 2131099686;
        public static final int colorBorder = 2131099699;
        public static final int colorBtnBg = 2131099700;
        public static final int colorBtnText = 2131099701;
        public static final int colorRed = 2131099702;
        public static final int colorText1 = 2131099703;
        public static final int colorTitle = 2131099704;
        public static final int line_color = 2131099753;
        public static final int menu_item_text_color = 2131100322;
        public static final int purple_200 = 2131100393;
        public static final int purple_500 = 2131100394;
        public static final int purple_700 = 2131100395;
        public static final int teal_200 = 2131100408;
        public static final int teal_700 = 2131100409;
        public static final int text_2_color = 2131100410;
        public static final int title2_color = 2131100411;
        public static final int white = 2131100414;

        private color() {
        }
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165265;
        public static final int activity_vertical_margin = 2131165266;
        public static final int fab_margin = 2131165345;
        public static final int nav_header_height = 2131165954;
        public static final int nav_header_vertical_spacing = 2131165955;
        public static final int server_list_spacing = 2131165978;
        public static final int title_height = 2131165980;
        public static final int title_size = 2131165981;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int baseline_arrow_forward_ios_24 = 2131230845;
        public static final int connect_error_24 = 2131230854;
        public static final int connect_success = 2131230855;
        public static final int ic_close_grey_800_24dp = 2131230865;
        public static final int ic_launcher_background = 2131230867;
        public static final int ic_launcher_foreground = 2131230868;
        public static final int ic_refresh = 2131230876;
        public static final int ic_server_select_bg = 2131230878;
        public static final int ic_stat_name = 2131230879;
        public static final int rounded_corner = 2131230957;
        public static final int side_nav_bar = 2131230958;
        public static final int toolbar_dropshadow = 2131230960;
        public static final int white_round_border_bg = 2131230963;

        private drawable() {
        }
    }

    public static final class id {
        public static final int btn_connect = 2131296371;
        public static final int btn_login = 2131296372;
        public static final int drawer_layout = 2131296441;
        public static final int ib_back = 2131296493;
        public static final int ib_menu = 2131296494;
        public static final int ib_refresh = 2131296495;
        public static final int iv_beauty = 2131296516;
        public static final int iv_logo = 2131296517;
        public static final int iv_passwd_visibility = 2131296518;
        public static final int iv_test_result = 2131296519;
        public static final int layout_home = 2131296524;
        public static final int layout_settings = 2131296525;
        public static final int layout_title_view = 2131296526;
        public static final int llc_server_list = 2131296537;
        public static final int nav_about_us = 2131296602;
        public static final int nav_privacy_policy = 2131296605;
        public static final int nav_review = 2131296606;
        public static final int recycler_view = 2131296662;
        public static final int rl_access_website = 2131296670;
        public static final int rl_buy_combo = 2131296671;
        public static final int rl_current_flow = 2131296672;
        public static final int rl_proxy_mode = 2131296673;
        public static final int rl_select_country = 2131296674;
        public static final int rl_switch_account = 2131296675;
        public static final int rl_test = 2131296676;
        public static final int rl_version = 2131296677;
        public static final int text = 2131296777;
        public static final int tiet_email = 2131296793;
        public static final int tiet_password = 2131296794;
        public static final int tv_content = 2131296813;
        public static final int tv_country = 2131296814;
        public static final int tv_download1 = 2131296815;
        public static final int tv_download2 = 2131296816;
        public static final int tv_expire_data = 2131296817;
        public static final int tv_flow = 2131296818;
        public static final int tv_forget_password = 2131296819;
        public static final int tv_global_proxy = 2131296820;
        public static final int tv_new_register = 2131296821;
        public static final int tv_pac_proxy = 2131296822;
        public static final int tv_proxy_mode = 2131296823;
        public static final int tv_testing = 2131296824;
        public static final int tv_time = 2131296825;
        public static final int tv_title = 2131296826;
        public static final int tv_version = 2131296827;
        public static final int web_view = 2131296843;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_abouts_us = 2131492892;
        public static final int activity_login = 2131492893;
        public static final int activity_main = 2131492894;
        public static final int activity_server_list = 2131492896;
        public static final int activity_splash = 2131492897;
        public static final int activity_webview = 2131492898;
        public static final int custom_toast = 2131492902;
        public static final int item_server_list = 2131492920;
        public static final int layout_home = 2131492921;
        public static final int layout_home_settings = 2131492922;
        public static final int layout_select_proxy_mode_dialog = 2131492924;
        public static final int layout_title = 2131492925;
        public static final int layout_update_dialog = 2131492926;
        public static final int nav_header_main = 2131492978;

        private layout() {
        }
    }

    public static final class menu {
        public static final int activity_main_drawer = 2131623936;

        private menu() {
        }
    }

    public static final class mipmap {
        public static final int eye_close = 2131689472;
        public static final int eye_fill = 2131689473;
        public static final int ic_back = 2131689474;
        public static final int ic_home_menu = 2131689475;
        public static final int ic_right_arrow = 2131689476;
        public static final int ic_server_list_select = 2131689477;
        public static final int logo = 2131689478;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int about_us = 2131886107;
        public static final int action_sign_in = 2131886108;
        public static final int action_sign_in_short = 2131886109;
        public static final int app_name = 2131886111;
        public static final int app_tile_first_use = 2131886112;
        public static final int com_google_firebase_crashlytics_mapping_file_id = 2131886124;
        public static final int connect = 2131886126;
        public static final int connected = 2131886127;
        public static final int connecting = 2131886128;
        public static final int connection_connected = 2131886129;
        public static final int connection_not_connected = 2131886130;
        public static final int connection_test_available = 2131886131;
        public static final int connection_test_error = 2131886132;
        public static final int connection_test_error_status_code = 2131886133;
        public static final int connection_test_fail = 2131886134;
        public static final int connection_test_pending = 2131886135;
        public static final int connection_test_testing = 2131886136;
        public static final int disconnect = 2131886140;
        public static final int expired = 2131886144;
        public static final int full_usage = 2131886148;
        public static final int gcm_defaultSenderId = 2131886149;
        public static final int google_api_key = 2131886150;
        public static final int google_app_id = 2131886151;
        public static final int google_crash_reporting_api_key = 2131886152;
        public static final int google_storage_bucket = 2131886153;
        public static final int infinit = 2131886156;
        public static final int invalid_password = 2131886157;
        public static final int invalid_username = 2131886158;
        public static final int login_failed = 2131886171;
        public static final int nav_header_desc = 2131886275;
        public static final int notification_action_stop_v2ray = 2131886277;
        public static final int premium = 2131886291;
        public static final int privacy_policy = 2131886292;
        public static final int project_id = 2131886293;
        public static final int prompt_email = 2131886294;
        public static final int prompt_password = 2131886295;
        public static final int restore_purchase = 2131886301;
        public static final int review = 2131886302;
        public static final int server_list = 2131886307;
        public static final int sub_moved_to_another_address = 2131886311;
        public static final int title_activity_about_us = 2131886313;
        public static final int title_activity_login = 2131886314;
        public static final int toast_decoding_failed = 2131886315;
        public static final int toast_incorrect_protocol = 2131886316;
        public static final int toast_none_data = 2131886317;
        public static final int toast_warning_pref_proxysharing_short = 2131886318;
        public static final int updated_sub_time = 2131886319;
        public static final int welcome = 2131886322;

        private string() {
        }
    }

    public static final class style {
        public static final int Theme_LightVPN = 2131952245;
        public static final int Toolbar_TitleText = 2131952431;

        private style() {
        }
    }

    public static final class xml {
        public static final int backup_rules = 2132082688;
        public static final int data_extraction_rules = 2132082689;
        public static final int file_paths = 2132082690;

        private xml() {
        }
    }

    private R() {
    }
}

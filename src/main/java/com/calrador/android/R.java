package com.calrador.android;

/** Auto generated file.
 *  Do not edit
 */

public final class R {
    public static final class layout {
        public static final int activity_add_card = 2130903042;
        public static final int activity_blank_view = 2130903046;
        public static final int activity_card_or_netbanking = 2130903050;
        public static final int activity_debit_cards = 2130903053;
        public static final int activity_get_userdetails = 2130903056;
        public static final int activity_login_case_3 = 2130903060;
        public static final int activity_login_case_4 = 2130903061;
        public static final int activity_netbanking = 2130903064;
        public static final int activity_otplogin = 2130903065;
        public static final int activity_payment_options_selector = 2130903066;
        public static final int activity_pg_payment_confirmation = 2130903068;
        public static final int activity_pg_webview = 2130903069;
        public static final int activity_wallet_debit_confirmation = 2130903073;
        public static final int card_layout = 2130903081;
        public static final int fragment_saved_cards = 2130903105;
        public static final int layout_cvv = 2130903110;
        public static final int layout_otp_waiting = 2130903112;
        public static final int mk_header = 2130903119;
        public static final int mk_wallet_footer = 2130903120;
        public static final int payment_page = 2130903121;
    }
    
    public static final class string {
        public static final int add_money_wallet = 2131099700;
        public static final int add_money_wallet_partial = 2131099701;
        public static final int apiResponseParsingError = 2131099706;
        public static final int app_name = 2131099708;
        public static final int card_page_payto_msg = 2131099720;
        public static final int card_page_payto_msg_pg = 2131099721;
        public static final int clientError = 2131099727;
        public static final int drawerHeading = 2131099742;
        public static final int email = 2131099748;
        public static final int httpStatusError = 2131099765;
        public static final int otp = 2131099796;
        public static final int otp_login_msg = 2131099797;
        public static final int timeOutError = 2131099850;
        public static final int title_activity_mkauth = 2131099861;
        public static final int title_activity_pgweb_view = 2131099864;
        public static final int unsupportedAPIQuery = 2131099869;
        public static final int wallet_balance_msg = 2131099871;
        public static final int wallet_footer = 2131099872;
        public static final int wallet_pay_amount_msg = 2131099873;
    }
    
    public static final class drawable {
        public static final int amex = 2130837510;
        public static final int btn_default_normal_holo_light = 2130837523;
        public static final int btn_default_pressed_holo_light = 2130837524;
        public static final int btn_src_credit_debit = 2130837525;
        public static final int btn_src_netbanking = 2130837526;
        public static final int btn_src_wallet = 2130837527;
        public static final int button_new = 2130837536;
        public static final int button_pressed_new = 2130837537;
        public static final int cvv_text_bg = 2130837575;
        public static final int diners = 2130837576;
        public static final int discover = 2130837577;
        public static final int drawer_shadow = 2130837582;
        public static final int edit_text_bg = 2130837584;
        public static final int ic_addcard = 2130837617;
        public static final int ic_card = 2130837618;
        public static final int ic_card_normal = 2130837619;
        public static final int ic_card_selected = 2130837620;
        public static final int ic_craditcard = 2130837622;
        public static final int ic_craditcard_white = 2130837623;
        public static final int ic_cvv = 2130837624;
        public static final int ic_date = 2130837625;
        public static final int ic_menu_delete = 2130837631;
        public static final int ic_navigation = 2130837632;
        public static final int ic_netbanking = 2130837633;
        public static final int ic_netbanking_white = 2130837634;
        public static final int ic_wallet = 2130837644;
        public static final int ic_wallet_white = 2130837645;
        public static final int maestro = 2130837658;
        public static final int master = 2130837662;
        public static final int navigation_cancel = 2130837669;
        public static final int pg_border = 2130837683;
        public static final int s_container = 2130837704;
        public static final int s_container_rb = 2130837705;
        public static final int s_container_rt = 2130837706;
        public static final int sel_btn = 2130837710;
        public static final int sel_btn_bottom = 2130837711;
        public static final int sel_btn_left = 2130837712;
        public static final int sel_btn_right = 2130837713;
        public static final int sel_btn_top = 2130837714;
        public static final int spinner = 2130837715;
        public static final int spinner_bg = 2130837716;
        public static final int spinner_selected = 2130837717;
        public static final int textbox = 2130837724;
        public static final int textbox_blanck = 2130837725;
        public static final int textbox_red = 2130837726;
        public static final int textbox_selected = 2130837727;
        public static final int visa = 2130837746;
        public static final int zaakpay_icon = 2130837747;
    }
    
    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165184;
        public static final int activity_padding = 2131165185;
        public static final int activity_vertical_margin = 2131165186;
        public static final int button_margin_top = 2131165187;
        public static final int center_container_margin_top = 2131165188;
        public static final int center_container_padding_bottom = 2131165189;
        public static final int center_container_padding_left = 2131165190;
        public static final int center_container_padding_right = 2131165191;
        public static final int center_container_padding_top = 2131165192;
        public static final int fields_margin_top = 2131165193;
        public static final int logo_margin_left = 2131165227;
        public static final int padding_main = 2131165228;
        public static final int padding_white_container = 2131165229;
    }
    
    public static final class style {
        public static final int LightErrorFix = 2131230730;
        public static final int SDKTheme = 2131230721;
        public static final int Theme_Transparent = 2131230735;
        public static final int body_new = 2131230743;
        public static final int footer = 2131230744;
        public static final int full_layout = 2131230747;
        public static final int main_container = 2131230748;
        public static final int new_button = 2131230749;
        public static final int new_layout_container = 2131230750;
        public static final int new_secondary_button = 2131230751;
        public static final int text = 2131230756;
        public static final int textBlueHeading = 2131230757;
        public static final int text_tableCell = 2131230758;
        public static final int wallet_textbox = 2131230760;
        public static final int wallet_textbox_cvv = 2131230761;
        public static final int white_container = 2131230762;
    }
    
    public static final class id {
        public static final int LoginButton = 2131493074;
        public static final int ResendOtpButton = 2131493075;
        public static final int UsrMsg = 2131493079;
        public static final int addAmountMsg = 2131493084;
        public static final int amount = 2131492991;
        public static final int btnAddCard = 2131492931;
        public static final int btnContinueWithNewCard = 2131493287;
        public static final int btnGetDetailsOk = 2131493019;
        public static final int btnNetbankingContinue = 2131493070;
        public static final int btn_case3_continue = 2131493046;
        public static final int btn_case3_login = 2131493052;
        public static final int btn_case3_no = 2131493049;
        public static final int btn_case3_sendOTP = 2131493043;
        public static final int btn_case3_yes = 2131493048;
        public static final int btn_case4_continue = 2131493061;
        public static final int button_credit = 2131492993;
        public static final int button_debit = 2131492994;
        public static final int button_netbanking = 2131492995;
        public static final int button_payment_gateway_add_card = 2131493286;
        public static final int button_saved = 2131492992;
        public static final int button_savedcard_pay = 2131493303;
        public static final int cardPay = 2131493140;
        public static final int card_number = 2131492920;
        public static final int card_types = 2131492913;
        public static final int cbSaveCardDetails = 2131493139;
        public static final int confButtonAdd = 2131493086;
        public static final int confPay = 2131493107;
        public static final int container_add_card = 2131492912;
        public static final int container_pg = 2131493040;
        public static final int container_pg1 = 2131493138;
        public static final int content_frame = 2131492911;
        public static final int cvvHelp = 2131492928;
        public static final int drawer_layout = 2131492910;
        public static final int drawer_list = 2131492936;
        public static final int editEmail = 2131493017;
        public static final int editPhone = 2131493018;
        public static final int editText_cvv = 2131492929;
        public static final int edit_case3_email = 2131493047;
        public static final int edit_case3_email2 = 2131493050;
        public static final int edit_case3_otp = 2131493045;
        public static final int edit_case3_ph = 2131493042;
        public static final int edit_case3_type_email = 2131493051;
        public static final int errorVMonth = 2131492925;
        public static final int errorVYear = 2131492927;
        public static final int footer_icon = 2131493319;
        public static final int footer_powered_by = 2131493317;
        public static final int footer_text = 2131493318;
        public static final int header_id = 2131492909;
        public static final int header_text = 2131493315;
        public static final int imageView1 = 2131492933;
        public static final int imageViewAddCard = 2131493316;
        public static final int imageViewMenu = 2131493314;
        public static final int imageView_amex = 2131492919;
        public static final int imageView_diners = 2131492916;
        public static final int imageView_discover = 2131492917;
        public static final int imageView_maestro = 2131492918;
        public static final int imageView_master = 2131492915;
        public static final int imageView_visa = 2131492914;
        public static final int label_bank = 2131493007;
        public static final int layout_card_or_nb_main = 2131492989;
        public static final int layout_cvv_block = 2131493302;
        public static final int layout_expiry = 2131492922;
        public static final int layout_expiry1 = 2131492923;
        public static final int layout_saved_cards = 2131493285;
        public static final int left_drawer = 2131492935;
        public static final int list_debitcards = 2131493008;
        public static final int merchant = 2131493071;
        public static final int mk_header_flipper = 2131493313;
        public static final int name_on_card = 2131492930;
        public static final int new_po_container = 2131492990;
        public static final int orderValueAmount = 2131493083;
        public static final int orderValueText = 2131493082;
        public static final int otp = 2131493073;
        public static final int otpMsg = 2131493072;
        public static final int payToMerchant = 2131493106;
        public static final int payment_frame = 2131493321;
        public static final int payment_selector_spinner = 2131493320;
        public static final int pg_fragment_container = 2131493087;
        public static final int rb_case4_1 = 2131493054;
        public static final int rb_case4_2 = 2131493058;
        public static final int rlayout_case4_1 = 2131493053;
        public static final int rlayout_case4_2 = 2131493057;
        public static final int spinner_month = 2131492924;
        public static final int spinner_netBanking = 2131493069;
        public static final int spinner_year = 2131492926;
        public static final int textView2 = 2131492932;
        public static final int textView6 = 2131492934;
        public static final int text_maestro_note = 2131492921;
        public static final int txtDebitToMerchant = 2131493085;
        public static final int txt_case3_otp_msg = 2131493044;
        public static final int txt_case4_email_1 = 2131493055;
        public static final int txt_case4_email_2 = 2131493059;
        public static final int txt_case4_ph_1 = 2131493056;
        public static final int txt_case4_ph_2 = 2131493060;
        public static final int vf_case3_container = 2131493041;
        public static final int waitingOtpProgressBar = 2131493304;
        public static final int waitingOtpText = 2131493305;
        public static final int walletBalAmt = 2131493081;
        public static final int walletBalTxt = 2131493080;
        public static final int walletPayAmt = 2131493105;
        public static final int walletTopupSuccess = 2131493104;
        public static final int walletUsr = 2131493103;
    }
    
    public static final class color {
        public static final int blue_text_state_list = 2131296337;
        public static final int button_background_new = 2131296338;
        public static final int button_bg_normal = 2131296279;
        public static final int button_bg_pressed = 2131296280;
        public static final int s_btn_txt = 2131296344;
        public static final int secondary_btn_text_selector = 2131296345;
        public static final int text_color = 2131296312;
        public static final int uic_bg = 2131296315;
        public static final int uic_btn_bg = 2131296316;
        public static final int uic_btn_disable = 2131296317;
        public static final int uic_btn_pressed = 2131296318;
        public static final int uic_btn_selected = 2131296319;
        public static final int uic_btn_selected_dull = 2131296320;
        public static final int uic_btn_txt_normal = 2131296321;
        public static final int uic_btn_txt_selected = 2131296322;
        public static final int uic_header_bg = 2131296323;
    }
    
    public static final class array {
        public static final int months = 2131361797;
    }
    
}

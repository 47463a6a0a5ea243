/*
 * Assigns one fixed int to each named string entry, so other code can pass these numbers around
 * instead of the text. Every field is public static final with a literal initializer, which makes
 * each one a compile-time constant that javac copies into any class that reads it; a value changed
 * here reaches callers only after they are recompiled. Fields appear in the byte order of their
 * names, and their values rise strictly in that same order, so no two fields share a value. The
 * class has no methods and no mutable state, so there is no call order to keep.
 */
package com.pelvilio.base;

/**
 * String resource identifiers.
 */
public final class StringResources {

    /**
     * Lowest value in the table, 2131558400. Each later field is one higher than the field before
     * it, except at the gaps noted further down. For example, abc_action_bar_up_description is
     * 2131558400 + 1 = 2131558401.
     */
    public static final int abc_action_bar_home_description = 2131558400;

    public static final int abc_action_bar_up_description = 2131558401;

    public static final int abc_action_menu_overflow_description = 2131558402;

    public static final int abc_action_mode_done = 2131558403;

    public static final int abc_activity_chooser_view_see_all = 2131558404;

    /**
     * Sits after abc_activity_chooser_view_see_all because '_' sorts below 'c'. That rule also
     * places accept right after the last abc_ entry, with no unused value between 2131558426 and
     * 2131558427.
     */
    public static final int abc_activitychooserview_choose_application = 2131558405;

    public static final int abc_capital_off = 2131558406;

    public static final int abc_capital_on = 2131558407;

    public static final int abc_menu_alt_shortcut_label = 2131558408;

    public static final int abc_menu_ctrl_shortcut_label = 2131558409;

    public static final int abc_menu_delete_shortcut_label = 2131558410;

    public static final int abc_menu_enter_shortcut_label = 2131558411;

    public static final int abc_menu_function_shortcut_label = 2131558412;

    public static final int abc_menu_meta_shortcut_label = 2131558413;

    public static final int abc_menu_shift_shortcut_label = 2131558414;

    public static final int abc_menu_space_shortcut_label = 2131558415;

    public static final int abc_menu_sym_shortcut_label = 2131558416;

    public static final int abc_prepend_shortcut_label = 2131558417;

    public static final int abc_search_hint = 2131558418;

    public static final int abc_searchview_description_clear = 2131558419;

    public static final int abc_searchview_description_query = 2131558420;

    public static final int abc_searchview_description_search = 2131558421;

    public static final int abc_searchview_description_submit = 2131558422;

    public static final int abc_searchview_description_voice = 2131558423;

    public static final int abc_shareactionprovider_share_with = 2131558424;

    public static final int abc_shareactionprovider_share_with_application = 2131558425;

    public static final int abc_toolbar_collapse_description = 2131558426;

    public static final int accept = 2131558427;

    public static final int account = 2131558428;

    public static final int activated = 2131558429;

    public static final int activation_code = 2131558430;

    public static final int activity = 2131558431;

    public static final int add = 2131558432;

    public static final int add_resource = 2131558433;

    public static final int agreement = 2131558434;

    public static final int all = 2131558435;

    public static final int anno_video_err_d = 2131558436;

    public static final int anno_video_err_t = 2131558437;

    public static final int app_name = 2131558438;

    public static final int appbar_scrolling_view_behavior = 2131558439;

    public static final int appdescription = 2131558440;

    public static final int attention = 2131558441;

    public static final int audio = 2131558442;

    public static final int auto_focus = 2131558443;

    public static final int back_pdf = 2131558444;

    public static final int barcode_error = 2131558445;

    public static final int barcode_failure = 2131558446;

    public static final int barcode_header = 2131558447;

    public static final int barcode_success = 2131558448;

    public static final int birthday = 2131558449;

    public static final int blockeduser = 2131558450;

    public static final int bottom_sheet_behavior = 2131558451;

    public static final int button_ok = 2131558452;

    public static final int button_retry = 2131558453;

    public static final int cancel = 2131558454;

    public static final int cancelling = 2131558455;

    public static final int change_presentation_mode = 2131558456;

    public static final int character_counter_content_description = 2131558457;

    public static final int character_counter_pattern = 2131558458;

    public static final int choose_app = 2131558459;

    public static final int class_code = 2131558460;

    public static final int close = 2131558461;

    public static final int close_app = 2131558462;

    public static final int color = 2131558463;

    /**
     * First gap: color is 2131558463 and this field is 2131558465, so 2131558464 belongs to no
     * field here. Code that walks the range one by one, or that treats adjacent fields as
     * differing by exactly one, must allow for such holes.
     */
    public static final int common_google_play_services_enable_button = 2131558465;

    public static final int common_google_play_services_enable_text = 2131558466;

    public static final int common_google_play_services_enable_title = 2131558467;

    public static final int common_google_play_services_install_button = 2131558468;

    public static final int common_google_play_services_install_text = 2131558469;

    public static final int common_google_play_services_install_title = 2131558470;

    public static final int common_google_play_services_notification_channel_name = 2131558471;

    public static final int common_google_play_services_notification_ticker = 2131558472;

    public static final int common_google_play_services_unknown_issue = 2131558473;

    public static final int common_google_play_services_unsupported_text = 2131558474;

    public static final int common_google_play_services_update_button = 2131558475;

    public static final int common_google_play_services_update_text = 2131558476;

    public static final int common_google_play_services_update_title = 2131558477;

    public static final int common_google_play_services_updating_text = 2131558478;

    public static final int common_google_play_services_wear_update_text = 2131558479;

    public static final int common_open_on_phone = 2131558480;

    public static final int common_signin_button_text = 2131558481;

    public static final int common_signin_button_text_long = 2131558482;

    public static final int connect_to_google = 2131558483;

    public static final int connect_to_microsoft = 2131558484;

    /**
     * contact_us_ comes before content_not_downloaded because 'a' sorts below 'e' at the fifth
     * character. Its value, 2131558485, is one more than connect_to_microsoft.
     */
    public static final int contact_us_ = 2131558485;

    public static final int content_not_downloaded = 2131558486;

    public static final int content_not_supported_byblink_description = 2131558487;

    public static final int content_not_supported_byblink_description_extended = 2131558488;

    public static final int content_not_supported_description = 2131558489;

    public static final int content_not_supported_title = 2131558490;

    public static final int course_book_content_index = 2131558491;

    public static final int customer_services_ = 2131558492;

    public static final int deactivated = 2131558493;

    /**
     * Gap of one: deactivated is 2131558493 and delete_user_d is 2131558495, so 2131558494 is
     * unassigned.
     */
    public static final int delete_user_d = 2131558495;

    public static final int delete_user_t = 2131558496;

    public static final int demo = 2131558497;

    public static final int dialog_download_x_mb = 2131558498;

    public static final int dictionary = 2131558499;

    public static final int disclaimer = 2131558500;

    public static final int displayoptions = 2131558501;

    public static final int document = 2131558502;

    public static final int documents = 2131558503;

    public static final int domain = 2131558504;

    public static final int done = 2131558505;

    public static final int downloaded_off_d = 2131558506;

    public static final int downloaded_off_t = 2131558507;

    /**
     * The seven downloader_progress_label_ fields run without a break from 2131558508 to
     * 2131558514. Adding an index to downloader_progress_label_0 therefore reaches label_3 for
     * index 3. Index 7 gives 2131558515, which is downloader_synchronized, not a progress label,
     * so any such index has to stay within 0 to 6.
     */
    public static final int downloader_progress_label_0 = 2131558508;

    public static final int downloader_progress_label_1 = 2131558509;

    public static final int downloader_progress_label_2 = 2131558510;

    public static final int downloader_progress_label_3 = 2131558511;

    public static final int downloader_progress_label_4 = 2131558512;

    public static final int downloader_progress_label_5 = 2131558513;

    public static final int downloader_progress_label_6 = 2131558514;

    public static final int downloader_synchronized = 2131558515;

    public static final int downloading_off_d = 2131558516;

    public static final int downloading_off_t = 2131558517;

    public static final int email = 2131558518;

    public static final int email_support = 2131558519;

    public static final int enablepagecurl = 2131558520;

    /**
     * Sorts ahead of error_bookzip_no_subscription because "err_" beats "erro" when '_' is
     * compared with 'o'. The three err_int_req_ fields take 2131558521 to 2131558523.
     */
    public static final int err_int_req_d = 2131558521;

    public static final int err_int_req_t = 2131558522;

    public static final int err_int_req_x = 2131558523;

    public static final int error_bookzip_no_subscription = 2131558524;

    public static final int error_conexion = 2131558525;

    public static final int error_conexion_offlinepc = 2131558526;

    public static final int error_database = 2131558527;

    public static final int error_download_content = 2131558528;

    public static final int error_file_not_found = 2131558529;

    public static final int error_free_space = 2131558530;

    public static final int error_free_space_move_basefiles = 2131558531;

    public static final int error_general_ajax = 2131558532;

    public static final int error_move_basefiles = 2131558533;

    public static final int error_pureoffline_installing = 2131558534;

    public static final int error_reading_status = 2131558535;

    public static final int error_take_picture = 2131558536;

    public static final int error_unknown = 2131558537;

    public static final int error_unknown_downloading = 2131558538;

    public static final int error_unknown_downloading_offlinepc = 2131558539;

    public static final int error_upload_content = 2131558540;

    public static final int exercises = 2131558541;

    public static final int exit = 2131558542;

    public static final int fab_transformation_scrim_behavior = 2131558543;

    public static final int fab_transformation_sheet_behavior = 2131558544;

    /**
     * Gap of one: fab_transformation_sheet_behavior is 2131558544 and first_name is 2131558546,
     * leaving 2131558545 unassigned.
     */
    public static final int first_name = 2131558546;

    public static final int forgot_password = 2131558547;

    /**
     * Widest gap in the table: forgot_password is 2131558547 and this field is 2131558553, so the
     * five values 2131558548 to 2131558552 belong to no field here.
     */
    public static final int help_no_connectivity_message = 2131558553;

    public static final int hide_bottom_view_on_scroll_behavior = 2131558554;

    public static final int highlighters = 2131558555;

    public static final int image = 2131558556;

    public static final int insert_activation_cod = 2131558557;

    /**
     * Both insert_activation_cod and insert_activation_code exist, as separate fields with
     * separate values: 2131558557 and 2131558558. They are different names, so picking one or the
     * other changes which entry a caller gets.
     */
    public static final int insert_activation_code = 2131558558;

    public static final int invalid_openurl_already_logged_in_tit = 2131558559;

    public static final int invalid_user_det = 2131558560;

    public static final int invalid_user_tit = 2131558561;

    public static final int libro_paginas_relacionadas = 2131558562;

    public static final int link = 2131558563;

    public static final int load_book = 2131558564;

    public static final int loading = 2131558565;

    /**
     * login comes before login_empty_fields, and pause before paused further down, because a name
     * that is a prefix of another sorts first. Both follow the same byte-order rule as the rest of
     * the table.
     */
    public static final int login = 2131558566;

    public static final int login_empty_fields = 2131558567;

    public static final int login_error_d = 2131558568;

    public static final int login_error_t = 2131558569;

    public static final int login_iniciar_sesion_con = 2131558570;

    public static final int login_no_internet_access_wallstreet = 2131558571;

    public static final int login_retry = 2131558572;

    public static final int login_text = 2131558573;

    public static final int logout = 2131558574;

    public static final int low_storage_error = 2131558575;

    public static final int menu_select_text = 2131558576;

    public static final int move_basefiles_dialog = 2131558577;

    public static final int mtrl_chip_close_icon_content_description = 2131558578;

    public static final int multimedia = 2131558579;

    public static final int need_network_soon = 2131558580;

    public static final int no_app_found = 2131558581;

    public static final int no_camera_permission = 2131558582;

    public static final int no_content_close = 2131558583;

    public static final int no_content_det = 2131558584;

    public static final int no_content_tit = 2131558585;

    public static final int no_results_found = 2131558586;

    public static final int no_updates = 2131558587;

    public static final int no_updates_text = 2131558588;

    public static final int no_valid_code = 2131558589;

    /**
     * The three nocameraavaible fields follow every no_ field. When the third character is
     * compared, '_' sorts below 'c', so no_valid_code at 2131558589 comes directly before these at
     * 2131558590.
     */
    public static final int nocameraavaibleclosebutton = 2131558590;

    public static final int nocameraavaiblemessage = 2131558591;

    public static final int nocameraavaibletitle = 2131558592;

    public static final int not_yet_registered = 2131558593;

    public static final int obligatorio = 2131558594;

    public static final int offlinepc_closed = 2131558595;

    public static final int ok = 2131558596;

    public static final int optional = 2131558597;

    public static final int page = 2131558598;

    public static final int pagetransition = 2131558599;

    public static final int password = 2131558600;

    public static final int password_toggle_content_description = 2131558601;

    /**
     * The path_password_ fields sit between password_toggle_content_description and pause only
     * because of name order. Their values, 2131558602 to 2131558605, continue the run with no gap.
     */
    public static final int path_password_eye = 2131558602;

    public static final int path_password_eye_mask_strike_through = 2131558603;

    public static final int path_password_eye_mask_visible = 2131558604;

    public static final int path_password_strike_through = 2131558605;

    public static final int pause = 2131558606;

    public static final int paused = 2131558607;

    public static final int pdf_download = 2131558608;

    public static final int pdf_download_error = 2131558609;

    public static final int pdf_download_ok = 2131558610;

    public static final int pdf_no_content_det = 2131558611;

    public static final int pdf_no_content_tit = 2131558612;

    public static final int pencil = 2131558613;

    public static final int per_completed = 2131558614;

    public static final int permission_camera_rationale = 2131558615;

    public static final int photocamera = 2131558616;

    public static final int photogallery = 2131558617;

    public static final int play = 2131558618;

    public static final int please_wait = 2131558619;

    public static final int popoverindexresources = 2131558620;

    public static final int popoverindextitle = 2131558621;

    public static final int print = 2131558622;

    public static final int privacy = 2131558623;

    /**
     * Gap of one: privacy is 2131558623 and pspdfkit_ink is 2131558625, so 2131558624 is
     * unassigned.
     */
    public static final int pspdfkit_ink = 2131558625;

    public static final int read_barcode = 2131558626;

    public static final int read_instructions = 2131558627;

    public static final int record_audio_error_no_audio_recorded = 2131558628;

    public static final int record_audio_error_recording = 2131558629;

    public static final int record_audio_error_stopping = 2131558630;

    public static final int record_audio_max_time_reached = 2131558631;

    public static final int record_audio_recording = 2131558632;

    public static final int record_audio_title = 2131558633;

    /**
     * The reg_ fields come before register because '_' sorts below 'i' at the fourth character.
     * They fill 2131558634 to 2131558644 with no gap.
     */
    public static final int reg_birthdate = 2131558634;

    public static final int reg_bookcode = 2131558635;

    public static final int reg_country = 2131558636;

    public static final int reg_email = 2131558637;

    public static final int reg_name = 2131558638;

    public static final int reg_password2 = 2131558639;

    public static final int reg_policy = 2131558640;

    public static final int reg_student = 2131558641;

    public static final int reg_surname = 2131558642;

    public static final int reg_teacher = 2131558643;

    public static final int reg_user = 2131558644;

    public static final int register = 2131558645;

    /**
     * The register_error fields are ordered as text, not by number, so register_error10
     * (2131558647) sits between register_error (2131558646) and register_error2 (2131558648).
     * Adding n to register_error gives register_errorN for n from 2 to 9, but adding 1 gives
     * register_error10.
     */
    public static final int register_error = 2131558646;

    public static final int register_error10 = 2131558647;

    public static final int register_error2 = 2131558648;

    public static final int register_error3 = 2131558649;

    public static final int register_error4 = 2131558650;

    public static final int register_error5 = 2131558651;

    public static final int register_error6 = 2131558652;

    public static final int register_error7 = 2131558653;

    public static final int register_error8 = 2131558654;

    public static final int register_error9 = 2131558655;

    public static final int relatedpage_none = 2131558656;

    public static final int relatedpage_wrong = 2131558657;

    public static final int relatedpage_wrong_title = 2131558658;

    public static final int repeat_activity = 2131558659;

    public static final int repeat_password = 2131558660;

    public static final int require_connection = 2131558661;

    public static final int residence_country = 2131558662;

    public static final int save_mode_dialog = 2131558663;

    public static final int search_menu_title = 2131558664;

    public static final int second_name = 2131558665;

    public static final int sectionmymessages = 2131558666;

    public static final int see = 2131558667;

    /**
     * Sorts after see because 'e' is below 'g' at the third character. 2131558668 continues the
     * run directly from see at 2131558667.
     */
    public static final int seguridad_3 = 2131558668;

    public static final int select_option = 2131558669;

    public static final int settingstitle = 2131558670;

    /**
     * Last gap: settingstitle is 2131558670 and signingin is 2131558672, so 2131558671 is
     * unassigned.
     */
    public static final int signingin = 2131558672;

    public static final int speed = 2131558673;

    public static final int status_bar_notification_info_overflow = 2131558674;

    public static final int stop = 2131558675;

    public static final int student = 2131558676;

    public static final int summary = 2131558677;

    public static final int synchronization = 2131558678;

    public static final int task = 2131558679;

    public static final int teacher = 2131558680;

    public static final int thickness = 2131558681;

    public static final int timerblink = 2131558682;

    public static final int title_activity_main = 2131558683;

    /**
     * titleformenuannotations follows title_activity_main because '_' sorts below 'f' at the sixth
     * character. Both keep the one-step spacing: 2131558683 and 2131558684.
     */
    public static final int titleformenuannotations = 2131558684;

    public static final int too_much_time_offline_det = 2131558685;

    public static final int too_much_time_offline_tit = 2131558686;

    public static final int tostitle = 2131558687;

    public static final int update = 2131558688;

    public static final int update_string_root = 2131558689;

    public static final int update_string_root_invalid = 2131558690;

    public static final int uploading = 2131558691;

    public static final int url = 2131558692;

    public static final int url_not_available_det = 2131558693;

    public static final int url_not_available_tit = 2131558694;

    public static final int url_req_err2_b1 = 2131558695;

    public static final int url_req_err2_d = 2131558696;

    public static final int use_flash = 2131558697;

    /**
     * user_account comes before username because '_' sorts below 'n'. username then comes before
     * usertype because 'n' sorts below 't'.
     */
    public static final int user_account = 2131558698;

    public static final int username = 2131558699;

    public static final int usertype = 2131558700;

    public static final int video = 2131558701;

    /**
     * Highest value, 2131558702. The table spans 2131558702 − 2131558400 + 1 = 303 values but
     * declares 293 fields. The difference of 10 is exactly the unassigned values noted above:
     * single gaps at 464, 494, 545, 624 and 671, plus the five from 548 to 552. A count worked out
     * from the first and last values alone would therefore overstate the number of entries.
     */
    public static final int word_not_found = 2131558702;
}

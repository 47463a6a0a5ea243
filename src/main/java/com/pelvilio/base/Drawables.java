/*
 * Holds a flat table of named int constants, with no methods, no mutable state and no required
 * call order; callers read a field such as Drawables.logo and pass the number on. The fields form
 * two runs, each sorted by name in plain character order: a long main run whose values rise with
 * the names, and a short closing run whose values fill gaps left in the main run. Merged into one
 * name-sorted list, all 296 values rise strictly from 2131165190 to 2131165496, so no two fields
 * share a value. Each field is a compile-time constant, so javac copies its value into calling
 * classes, and a changed number reaches a caller only after that caller is recompiled.
 */
package com.pelvilio.base;

/**
 * Being final, the class cannot be subclassed. No constructor is declared, so Java supplies a
 * public no-argument one, but an instance adds nothing because every member is static. Because the
 * fields are constant expressions, they can also serve as switch case labels.
 */
public final class Drawables {
    /**
     * This is the lowest value in the class. The main run counts up from here in steps of one,
     * with a few values skipped, so the next field takes 2131165191.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131165190;
    public static final int abc_action_bar_item_background_material = 2131165191;
    public static final int abc_btn_borderless_material = 2131165192;
    public static final int abc_btn_check_material = 2131165193;
    public static final int abc_btn_check_material_anim = 2131165194;
    /**
     * Suffixes such as _000 and _015 are only part of the name, and values follow name order. Here
     * _000 gets 2131165195 and _015 gets 2131165196.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131165195;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131165196;
    public static final int abc_btn_colored_material = 2131165197;
    public static final int abc_btn_default_mtrl_shape = 2131165198;
    public static final int abc_btn_radio_material = 2131165199;
    public static final int abc_btn_radio_material_anim = 2131165200;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131165201;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131165202;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165203;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165204;
    public static final int abc_cab_background_internal_bg = 2131165205;
    public static final int abc_cab_background_top_material = 2131165206;
    public static final int abc_cab_background_top_mtrl_alpha = 2131165207;
    public static final int abc_control_background_material = 2131165208;
    public static final int abc_dialog_material_background = 2131165209;
    public static final int abc_edit_text_material = 2131165210;
    public static final int abc_ic_ab_back_material = 2131165211;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131165212;
    public static final int abc_ic_clear_material = 2131165213;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165214;
    public static final int abc_ic_go_search_api_material = 2131165215;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165216;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131165217;
    public static final int abc_ic_menu_overflow_material = 2131165218;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165219;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165220;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131165221;
    public static final int abc_ic_search_api_material = 2131165222;
    public static final int abc_ic_star_black_16dp = 2131165223;
    public static final int abc_ic_star_black_36dp = 2131165224;
    public static final int abc_ic_star_black_48dp = 2131165225;
    public static final int abc_ic_star_half_black_16dp = 2131165226;
    public static final int abc_ic_star_half_black_36dp = 2131165227;
    public static final int abc_ic_star_half_black_48dp = 2131165228;
    public static final int abc_ic_voice_search_api_material = 2131165229;
    public static final int abc_item_background_holo_dark = 2131165230;
    public static final int abc_item_background_holo_light = 2131165231;
    public static final int abc_list_divider_material = 2131165232;
    public static final int abc_list_divider_mtrl_alpha = 2131165233;
    public static final int abc_list_focused_holo = 2131165234;
    public static final int abc_list_longpressed_holo = 2131165235;
    public static final int abc_list_pressed_holo_dark = 2131165236;
    public static final int abc_list_pressed_holo_light = 2131165237;
    public static final int abc_list_selector_background_transition_holo_dark = 2131165238;
    public static final int abc_list_selector_background_transition_holo_light = 2131165239;
    public static final int abc_list_selector_disabled_holo_dark = 2131165240;
    public static final int abc_list_selector_disabled_holo_light = 2131165241;
    public static final int abc_list_selector_holo_dark = 2131165242;
    public static final int abc_list_selector_holo_light = 2131165243;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165244;
    public static final int abc_popup_background_mtrl_mult = 2131165245;
    public static final int abc_ratingbar_indicator_material = 2131165246;
    public static final int abc_ratingbar_material = 2131165247;
    public static final int abc_ratingbar_small_material = 2131165248;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131165249;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165250;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165251;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131165252;
    public static final int abc_scrubber_track_mtrl_alpha = 2131165253;
    public static final int abc_seekbar_thumb_material = 2131165254;
    public static final int abc_seekbar_tick_mark_material = 2131165255;
    public static final int abc_seekbar_track_material = 2131165256;
    public static final int abc_spinner_mtrl_am_alpha = 2131165257;
    public static final int abc_spinner_textfield_background_material = 2131165258;
    public static final int abc_switch_thumb_material = 2131165259;
    public static final int abc_switch_track_mtrl_alpha = 2131165260;
    public static final int abc_tab_indicator_material = 2131165261;
    public static final int abc_tab_indicator_mtrl_alpha = 2131165262;
    public static final int abc_text_cursor_material = 2131165263;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131165264;
    public static final int abc_text_select_handle_left_mtrl_light = 2131165265;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131165266;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131165267;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131165268;
    public static final int abc_text_select_handle_right_mtrl_light = 2131165269;
    public static final int abc_textfield_activated_mtrl_alpha = 2131165270;
    public static final int abc_textfield_default_mtrl_alpha = 2131165271;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131165272;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131165273;
    public static final int abc_textfield_search_material = 2131165274;
    public static final int abc_vector_test = 2131165275;
    /**
     * Value 2131165276 is held by no field in this class. The value before it, 2131165275, belongs
     * to abc_vector_test, and alert_button starts again at 2131165277.
     */
    public static final int alert_button = 2131165277;
    public static final int alert_button_idle = 2131165278;
    public static final int alert_button_new = 2131165279;
    public static final int alert_button_on = 2131165280;
    public static final int ambilwarna_alphacheckered = 2131165281;
    public static final int ambilwarna_alphacheckered_tiled = 2131165282;
    public static final int ambilwarna_arrow_down = 2131165283;
    public static final int ambilwarna_arrow_right = 2131165284;
    public static final int ambilwarna_cursor = 2131165285;
    public static final int ambilwarna_hue = 2131165286;
    public static final int ambilwarna_target = 2131165287;
    public static final int audio_background = 2131165288;
    public static final int audio_seekbar = 2131165289;
    /**
     * The jump from audio_seekbar at 2131165289 to 2131165291 here is filled by
     * audio_seekbar_inverted, which holds 2131165290 in the closing run and sorts between these
     * two names.
     */
    public static final int avd_hide_password = 2131165291;
    public static final int avd_show_password = 2131165292;
    public static final int blank = 2131165293;
    public static final int bola = 2131165294;
    public static final int bola_azul = 2131165295;
    /**
     * The value between bola_azul (2131165295) and borrar (2131165297) is bolita's 2131165296 in
     * the closing run, since "bolita" sorts after "bola_azul" and before "borrar".
     */
    public static final int borrar = 2131165297;
    public static final int borrar_selected = 2131165298;
    public static final int boton_google_3x = 2131165299;
    public static final int boton_inicio_3x = 2131165300;
    public static final int boton_microsoft_3x = 2131165301;
    /**
     * Value 2131165302, between boton_microsoft_3x and this field, belongs to no field here.
     */
    public static final int btn_checkbox_checked_mtrl = 2131165303;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165304;
    public static final int btn_checkbox_unchecked_mtrl = 2131165305;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165306;
    public static final int btn_radio_off_mtrl = 2131165307;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131165308;
    public static final int btn_radio_on_mtrl = 2131165309;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131165310;
    public static final int but_demo = 2131165311;
    public static final int button_rectangle_rounded = 2131165312;
    public static final int circle_gradient = 2131165313;
    public static final int close = 2131165314;
    public static final int close2 = 2131165315;
    public static final int common_full_open_on_phone = 2131165316;
    public static final int common_google_signin_btn_icon_dark = 2131165317;
    public static final int common_google_signin_btn_icon_dark_focused = 2131165318;
    public static final int common_google_signin_btn_icon_dark_normal = 2131165319;
    public static final int common_google_signin_btn_icon_dark_normal_background = 2131165320;
    public static final int common_google_signin_btn_icon_disabled = 2131165321;
    public static final int common_google_signin_btn_icon_light = 2131165322;
    public static final int common_google_signin_btn_icon_light_focused = 2131165323;
    public static final int common_google_signin_btn_icon_light_normal = 2131165324;
    public static final int common_google_signin_btn_icon_light_normal_background = 2131165325;
    public static final int common_google_signin_btn_text_dark = 2131165326;
    public static final int common_google_signin_btn_text_dark_focused = 2131165327;
    public static final int common_google_signin_btn_text_dark_normal = 2131165328;
    public static final int common_google_signin_btn_text_dark_normal_background = 2131165329;
    public static final int common_google_signin_btn_text_disabled = 2131165330;
    public static final int common_google_signin_btn_text_light = 2131165331;
    public static final int common_google_signin_btn_text_light_focused = 2131165332;
    public static final int common_google_signin_btn_text_light_normal = 2131165333;
    public static final int common_google_signin_btn_text_light_normal_background = 2131165334;
    public static final int design_bottom_navigation_item_background = 2131165335;
    public static final int design_fab_background = 2131165336;
    public static final int design_ic_visibility = 2131165337;
    public static final int design_ic_visibility_off = 2131165338;
    public static final int design_password_eye = 2131165339;
    public static final int design_snackbar_background = 2131165340;
    public static final int dialog_button = 2131165341;
    /**
     * Names with numbers sort as text, so download_icon10 comes right after download_icon1. That
     * gives download_icon1 = 2131165343, download_icon10 = 2131165344 and download_icon2 =
     * 2131165345. Adding a suffix number to download_icon1's value therefore lands on the wrong
     * field: 2131165343 + 1 is download_icon10, not download_icon2. The value just below,
     * 2131165342, is download_icon in the closing run.
     */
    public static final int download_icon1 = 2131165343;
    public static final int download_icon10 = 2131165344;
    public static final int download_icon2 = 2131165345;
    public static final int download_icon3 = 2131165346;
    public static final int download_icon4 = 2131165347;
    public static final int download_icon5 = 2131165348;
    public static final int download_icon6 = 2131165349;
    public static final int download_icon7 = 2131165350;
    public static final int download_icon8 = 2131165351;
    /**
     * download_icon8_xhdpi sorts between download_icon8 and download_icon9. That pushes
     * download_icon9 to 2131165353 instead of the value right after download_icon8's 2131165351.
     */
    public static final int download_icon8_xhdpi = 2131165352;
    public static final int download_icon9 = 2131165353;
    public static final int error_descarga = 2131165354;
    public static final int esquina_bl = 2131165355;
    public static final int esquina_br = 2131165356;
    public static final int esquina_tl = 2131165357;
    public static final int esquina_tr = 2131165358;
    public static final int flechas_high_01 = 2131165359;
    public static final int flechas_high_02 = 2131165360;
    public static final int fondo_gris = 2131165361;
    public static final int fondo_gris_landscape = 2131165362;
    public static final int fondo_gris_portrait = 2131165363;
    public static final int fondo_hormigon = 2131165364;
    /**
     * Value 2131165365, between fondo_hormigon and fondo_madera, belongs to no field here.
     */
    public static final int fondo_madera = 2131165366;
    public static final int fondo_pizarra = 2131165367;
    public static final int freetext = 2131165368;
    public static final int freetext_selected = 2131165369;
    public static final int googleg_disabled_color_18 = 2131165370;
    public static final int googleg_standard_color_18 = 2131165371;
    public static final int highlight = 2131165372;
    public static final int highlight_selected = 2131165373;
    public static final int ic_mtrl_chip_checked_black = 2131165374;
    public static final int ic_mtrl_chip_checked_circle = 2131165375;
    public static final int ic_mtrl_chip_close_circle = 2131165376;
    public static final int icon = 2131165377;
    public static final int iconhourglass = 2131165378;
    public static final int iconovolver = 2131165379;
    public static final int indice = 2131165380;
    public static final int indice_selected = 2131165381;
    public static final int intercambiar = 2131165382;
    public static final int lateral_index = 2131165383;
    public static final int lateral_index_selected = 2131165384;
    public static final int linea_portrait = 2131165385;
    /**
     * The same text ordering applies to the loader frames: loader_1 = 2131165386, loader_10 =
     * 2131165387, loader_11 = 2131165388, loader_12 = 2131165389, then loader_2 = 2131165390. So
     * loader_2 is loader_1 plus 4, not plus 1, and stepping through the frames by value visits
     * them as 1, 10, 11, 12, 2, 3 and onward.
     */
    public static final int loader_1 = 2131165386;
    public static final int loader_10 = 2131165387;
    public static final int loader_11 = 2131165388;
    public static final int loader_12 = 2131165389;
    public static final int loader_2 = 2131165390;
    public static final int loader_3 = 2131165391;
    public static final int loader_4 = 2131165392;
    public static final int loader_5 = 2131165393;
    public static final int loader_6 = 2131165394;
    public static final int loader_7 = 2131165395;
    public static final int loader_8 = 2131165396;
    public static final int loader_9 = 2131165397;
    public static final int loading = 2131165398;
    public static final int login_button = 2131165399;
    public static final int logo = 2131165400;
    public static final int logo_inverted = 2131165401;
    public static final int logo_landscape = 2131165402;
    public static final int logo_portrait = 2131165403;
    /**
     * The value between logo_portrait (2131165403) and lupa (2131165405) is logo_toolbar's
     * 2131165404 in the closing run.
     */
    public static final int lupa = 2131165405;
    public static final int lupa_selected = 2131165406;
    /**
     * Value 2131165407, between lupa_selected and m_calendar, belongs to no field here. The
     * underscore sorts before lowercase letters, which is why the m_ names come before
     * mtrl_snackbar_background.
     */
    public static final int m_calendar = 2131165408;
    public static final int m_calificaciones = 2131165409;
    public static final int m_cursos = 2131165410;
    public static final int m_desktop = 2131165411;
    public static final int m_group_rubrics = 2131165412;
    public static final int m_ingresos = 2131165413;
    /**
     * The value between m_ingresos (2131165413) and m_miclaustro (2131165415) is m_mensajes's
     * 2131165414 in the closing run.
     */
    public static final int m_miclaustro = 2131165415;
    public static final int m_misalumnos = 2131165416;
    public static final int m_perfil = 2131165417;
    /**
     * Value 2131165418, between m_perfil and m_teachers_notebook, belongs to no field here.
     */
    public static final int m_teachers_notebook = 2131165419;
    public static final int mtrl_snackbar_background = 2131165420;
    public static final int mtrl_tabs_default_indicator = 2131165421;
    public static final int navigation_empty_icon = 2131165422;
    public static final int newcomment = 2131165423;
    public static final int newcomment_selected = 2131165424;
    public static final int nota = 2131165425;
    public static final int notification_action_background = 2131165426;
    public static final int notification_bg = 2131165427;
    public static final int notification_bg_low = 2131165428;
    public static final int notification_bg_low_normal = 2131165429;
    public static final int notification_bg_low_pressed = 2131165430;
    public static final int notification_bg_normal = 2131165431;
    public static final int notification_bg_normal_pressed = 2131165432;
    public static final int notification_icon_background = 2131165433;
    public static final int notification_template_icon_bg = 2131165434;
    public static final int notification_template_icon_low_bg = 2131165435;
    public static final int notification_tile_bg = 2131165436;
    public static final int notify_panel_notification_icon_bg = 2131165437;
    public static final int pause = 2131165438;
    public static final int pdf_download = 2131165439;
    /**
     * Each pine_..._medi field takes every second value from 2131165441 to 2131165449. The closing
     * run's pine_documento, pine_imagen, pine_link, pine_musica and pine_tareas take the values
     * just below each one, for example pine_documento at 2131165440. pine_vacio and pine_video
     * then take 2131165450 and 2131165451, so pine_video_medi lands at 2131165452.
     */
    public static final int pine_documento_medi = 2131165441;
    public static final int pine_imagen_medi = 2131165443;
    public static final int pine_link_medi = 2131165445;
    public static final int pine_musica_medi = 2131165447;
    public static final int pine_tareas_medi = 2131165449;
    public static final int pine_video_medi = 2131165452;
    public static final int pintar = 2131165453;
    public static final int pintar_selected = 2131165454;
    public static final int play = 2131165455;
    public static final int presentation = 2131165456;
    /**
     * Value 2131165457, between presentation and rec_2x, belongs to no field here.
     */
    public static final int rec_2x = 2131165458;
    public static final int recursos = 2131165459;
    public static final int recursos_selected = 2131165460;
    public static final int register_button = 2131165461;
    public static final int restart = 2131165462;
    public static final int rounded_edittext = 2131165463;
    public static final int shadow_left = 2131165464;
    /**
     * Values 2131165465 and 2131165466, between shadow_left and soporte, belong to no field here.
     */
    public static final int soporte = 2131165467;
    public static final int stop = 2131165468;
    public static final int stop_2x = 2131165469;
    /**
     * The value between stop_2x (2131165469) and strikeout (2131165471) is stop_inverted_colors's
     * 2131165470 in the closing run, because "2" sorts before "i".
     */
    public static final int strikeout = 2131165471;
    public static final int strikeout_selected = 2131165472;
    public static final int tab_focused = 2131165473;
    public static final int tab_indicator = 2131165474;
    public static final int tab_pressed = 2131165475;
    public static final int tab_selected = 2131165476;
    public static final int tab_unselected = 2131165477;
    public static final int tooltip_frame_dark = 2131165478;
    public static final int tooltip_frame_light = 2131165479;
    /**
     * The uncompress icons repeat the text ordering of the download icons. uncompress_icon1 =
     * 2131165481, uncompress_icon10 = 2131165482 and uncompress_icon2 = 2131165483. The closing
     * run's uncompress_icon holds 2131165480, one below this field.
     */
    public static final int uncompress_icon1 = 2131165481;
    public static final int uncompress_icon10 = 2131165482;
    public static final int uncompress_icon2 = 2131165483;
    public static final int uncompress_icon3 = 2131165484;
    public static final int uncompress_icon4 = 2131165485;
    public static final int uncompress_icon5 = 2131165486;
    public static final int uncompress_icon6 = 2131165487;
    public static final int uncompress_icon7 = 2131165488;
    public static final int uncompress_icon8 = 2131165489;
    public static final int uncompress_icon9 = 2131165490;
    public static final int underline = 2131165491;
    public static final int underline_selected = 2131165492;
    /**
     * This field holds the highest value in the class. Values 2131165493 to 2131165495, after
     * underline_selected, belong to no field here.
     */
    public static final int world = 2131165496;
    /**
     * The closing run starts here. Its values are lower than those at the end of the main run, and
     * each fills a gap exactly where its name would sort in the main run. Java does not check that
     * two int constants differ, so a field added to either run keeps the no-shared-value property
     * only if its number is not already held by another field.
     */
    public static final int audio_seekbar_inverted = 2131165290;
    public static final int bolita = 2131165296;
    public static final int download_icon = 2131165342;
    public static final int logo_toolbar = 2131165404;
    public static final int m_mensajes = 2131165414;
    public static final int pine_documento = 2131165440;
    public static final int pine_imagen = 2131165442;
    public static final int pine_link = 2131165444;
    public static final int pine_musica = 2131165446;
    public static final int pine_tareas = 2131165448;
    /**
     * pine_vacio has no _medi partner in the main run. Its value, 2131165450, sits between
     * pine_tareas_medi and this run's pine_video.
     */
    public static final int pine_vacio = 2131165450;
    public static final int pine_video = 2131165451;
    public static final int stop_inverted_colors = 2131165470;
    public static final int uncompress_icon = 2131165480;
}

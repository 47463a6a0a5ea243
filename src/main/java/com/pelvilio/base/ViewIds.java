/*
 * Maps a long list of names to int constants, one literal per name, with no methods and no mutable
 * state, so other code reads the fields directly. The values are distinct and strictly increase in
 * declaration order. That order is the names sorted by character code: uppercase letters come
 * before '_', and '_' comes before lowercase letters. The numbers have holes and do not follow any
 * digits inside the names, so each value must be read from its own field rather than computed from
 * a neighbour.
 */
package com.pelvilio.base;

/**
 * Every field is public, static and final with an int literal, which makes each one a compile-time
 * constant. The compiler copies the number into any class that reads it, so that class keeps the
 * old number until it is recompiled after a value here changes. Being constant expressions, the
 * fields can also serve as case labels in a switch over an int.
 */
public final class ViewIds {
  /**
   * Names that start with an uppercase letter come first and hold the lowest values, because
   * uppercase letters sort before '_' and before all lowercase letters; ABBtnsLayout, at
   * 2131230720, is the smallest value in the class.
   */
  public static final int ABBtnsLayout = 2131230720;

  /**
   * Neighbouring values need not differ by one: ABBtnsLayout is 2131230720 and this name is
   * 2131230722, so 2131230721 is not assigned to any name in this class.
   */
  public static final int Annotation_Outline_Fragment = 2131230722;

  public static final int BolaBackground = 2131230723;

  /**
   * Java names are case-sensitive, so LoginForm here (2131230727) and loginForm further down
   * (2131230923) are separate constants with separate values; picking the wrong case still
   * compiles and yields the other number.
   */
  public static final int LoginCode = 2131230726;

  public static final int LoginForm = 2131230727;

  public static final int LoginLogo = 2131230728;

  public static final int ProgressBarContainer = 2131230730;

  public static final int RelativeLayout = 2131230731;

  /**
   * The first lowercase name follows RelativeLayout (2131230731) with 2131230734, so the change
   * from uppercase to lowercase names also skips two values.
   */
  public static final int ab_descarga = 2131230734;

  public static final int ab_soporte_btn = 2131230735;

  public static final int accessibility_action_clickable_span = 2131230736;

  /**
   * The 32 custom action constants, suffixes 0 to 31, fill the unbroken run 2131230737 to
   * 2131230768 in string order of their names, not numeric order of the suffix. After _1
   * (2131230738) comes _10 (2131230739), and _2 only arrives at 2131230749. Adding the suffix to
   * the value of _0 is therefore wrong: 2131230737 + 2 gives 2131230739, which belongs to _10.
   */
  public static final int accessibility_custom_action_0 = 2131230737;

  public static final int accessibility_custom_action_1 = 2131230738;

  public static final int accessibility_custom_action_10 = 2131230739;

  public static final int accessibility_custom_action_11 = 2131230740;

  public static final int accessibility_custom_action_12 = 2131230741;

  public static final int accessibility_custom_action_13 = 2131230742;

  public static final int accessibility_custom_action_14 = 2131230743;

  public static final int accessibility_custom_action_15 = 2131230744;

  public static final int accessibility_custom_action_16 = 2131230745;

  public static final int accessibility_custom_action_17 = 2131230746;

  public static final int accessibility_custom_action_18 = 2131230747;

  public static final int accessibility_custom_action_19 = 2131230748;

  public static final int accessibility_custom_action_2 = 2131230749;

  public static final int accessibility_custom_action_20 = 2131230750;

  public static final int accessibility_custom_action_21 = 2131230751;

  public static final int accessibility_custom_action_22 = 2131230752;

  public static final int accessibility_custom_action_23 = 2131230753;

  public static final int accessibility_custom_action_24 = 2131230754;

  public static final int accessibility_custom_action_25 = 2131230755;

  public static final int accessibility_custom_action_26 = 2131230756;

  public static final int accessibility_custom_action_27 = 2131230757;

  public static final int accessibility_custom_action_28 = 2131230758;

  public static final int accessibility_custom_action_29 = 2131230759;

  /**
   * _3 (2131230760) comes right after _29 and before _30 and _31, because a name that is a prefix
   * of another sorts first.
   */
  public static final int accessibility_custom_action_3 = 2131230760;

  public static final int accessibility_custom_action_30 = 2131230761;

  public static final int accessibility_custom_action_31 = 2131230762;

  public static final int accessibility_custom_action_4 = 2131230763;

  public static final int accessibility_custom_action_5 = 2131230764;

  public static final int accessibility_custom_action_6 = 2131230765;

  public static final int accessibility_custom_action_7 = 2131230766;

  public static final int accessibility_custom_action_8 = 2131230767;

  public static final int accessibility_custom_action_9 = 2131230768;

  /**
   * action_bar (2131230769) precedes the longer action_bar_ names because it is their prefix; the
   * eight action_bar names fill 2131230769 to 2131230776 without a gap.
   */
  public static final int action_bar = 2131230769;

  public static final int action_bar_activity_content = 2131230770;

  public static final int action_bar_container = 2131230771;

  public static final int action_bar_parent = 2131230772;

  public static final int action_bar_root = 2131230773;

  public static final int action_bar_spinner = 2131230774;

  public static final int action_bar_subtitle = 2131230775;

  public static final int action_bar_title = 2131230776;

  public static final int action_container = 2131230777;

  public static final int action_context_bar = 2131230778;

  public static final int action_divider = 2131230779;

  public static final int action_image = 2131230780;

  public static final int action_menu_divider = 2131230781;

  public static final int action_menu_presenter = 2131230782;

  public static final int action_mode_bar = 2131230783;

  public static final int action_mode_bar_stub = 2131230784;

  public static final int action_mode_close_button = 2131230785;

  public static final int action_text = 2131230786;

  /**
   * actions (2131230787) comes after every action_ name because '_' sorts before the letter 's'.
   */
  public static final int actions = 2131230787;

  public static final int activity_chooser_view_content = 2131230788;

  public static final int add = 2131230789;

  public static final int adjust_height = 2131230790;

  public static final int adjust_width = 2131230791;

  /**
   * alertTitle (2131230792) sorts before the alert_dialog_ names because the uppercase 'T' has a
   * lower character code than '_'.
   */
  public static final int alertTitle = 2131230792;

  /**
   * The thirteen alert_dialog_ constants hold 2131230793 to 2131230805 consecutively, one value
   * per name, with no unused value between them.
   */
  public static final int alert_dialog_btn_group = 2131230793;

  public static final int alert_dialog_cancel_btn = 2131230794;

  public static final int alert_dialog_error_msg = 2131230795;

  public static final int alert_dialog_form1_input = 2131230796;

  public static final int alert_dialog_form1_msg = 2131230797;

  public static final int alert_dialog_form2_input = 2131230798;

  public static final int alert_dialog_form2_msg = 2131230799;

  public static final int alert_dialog_left_margin = 2131230800;

  public static final int alert_dialog_loading = 2131230801;

  public static final int alert_dialog_msg = 2131230802;

  public static final int alert_dialog_ok_btn = 2131230803;

  public static final int alert_dialog_right_margin = 2131230804;

  public static final int alert_dialog_title = 2131230805;

  /**
   * The ambilwarna_ names start at 2131230808, so 2131230806 and 2131230807 after
   * alert_dialog_title are not used in this class; the thirteen names then run without gaps to
   * 2131230820.
   */
  public static final int ambilwarna_alphaCheckered = 2131230808;

  public static final int ambilwarna_alphaCursor = 2131230809;

  public static final int ambilwarna_cursor = 2131230810;

  public static final int ambilwarna_dialogView = 2131230811;

  public static final int ambilwarna_newColor = 2131230812;

  public static final int ambilwarna_oldColor = 2131230813;

  public static final int ambilwarna_overlay = 2131230814;

  public static final int ambilwarna_pref_widget_box = 2131230815;

  public static final int ambilwarna_state = 2131230816;

  public static final int ambilwarna_target = 2131230817;

  public static final int ambilwarna_viewContainer = 2131230818;

  public static final int ambilwarna_viewHue = 2131230819;

  public static final int ambilwarna_viewSatBri = 2131230820;

  public static final int async = 2131230821;

  /**
   * audioParent (2131230822) precedes audio_pause because 'P' sorts before '_'; the four audio_
   * names then hold 2131230823 to 2131230826.
   */
  public static final int audioParent = 2131230822;

  public static final int audio_pause = 2131230823;

  public static final int audio_play = 2131230824;

  public static final int audio_progress = 2131230825;

  public static final int audio_stop = 2131230826;

  public static final int auto = 2131230827;

  public static final int blocking = 2131230830;

  public static final int bottom = 2131230831;

  public static final int btn_close = 2131230832;

  public static final int btn_demo = 2131230833;

  public static final int btn_world = 2131230834;

  public static final int buttonPanel = 2131230835;

  public static final int cancel = 2131230836;

  public static final int cancelar = 2131230837;

  public static final int center = 2131230838;

  public static final int centerShim = 2131230839;

  /**
   * checkbox is 2131230843 while centerShim is 2131230839, so 2131230840 to 2131230842 are not
   * used in this class.
   */
  public static final int checkbox = 2131230843;

  public static final int checked = 2131230844;

  public static final int chronometer = 2131230845;

  public static final int circleGradient = 2131230846;

  public static final int container = 2131230850;

  public static final int content = 2131230851;

  public static final int contentPanel = 2131230852;

  public static final int coordinator = 2131230853;

  public static final int custom = 2131230854;

  public static final int customPanel = 2131230855;

  public static final int dark = 2131230856;

  public static final int decor_content_parent = 2131230857;

  public static final int default_activity_button = 2131230858;

  public static final int design_bottom_sheet = 2131230859;

  public static final int design_menu_item_action_area = 2131230860;

  public static final int design_menu_item_action_area_stub = 2131230861;

  public static final int design_menu_item_text = 2131230862;

  public static final int design_navigation_view = 2131230863;

  public static final int dialog_button = 2131230864;

  public static final int dialog_close = 2131230865;

  public static final int dialog_title = 2131230866;

  public static final int disclaimer = 2131230870;

  public static final int done = 2131230871;

  public static final int dots = 2131230872;

  public static final int edit_query = 2131230873;

  public static final int end = 2131230874;

  public static final int expand_activities_button = 2131230878;

  public static final int expanded_menu = 2131230879;

  public static final int fill = 2131230880;

  /**
   * fill and filled are adjacent names but their values differ by 3 (2131230880 and 2131230883),
   * so a prefix relation between names says nothing about the distance between their values.
   */
  public static final int filled = 2131230883;

  public static final int find_text_view = 2131230884;

  public static final int fixed = 2131230885;

  public static final int forever = 2131230886;

  public static final int form_button = 2131230887;

  public static final int form_code = 2131230888;

  public static final int form_email = 2131230889;

  /**
   * form_password is 2131230891 while form_email is 2131230889; the value between them is not
   * assigned to any name in this class.
   */
  public static final int form_password = 2131230891;

  public static final int form_url = 2131230892;

  public static final int fragment_container_view_tag = 2131230893;

  public static final int ghost_view = 2131230894;

  public static final int gone = 2131230895;

  public static final int graphicOverlay = 2131230896;

  public static final int group_divider = 2131230897;

  public static final int home = 2131230899;

  public static final int icon = 2131230901;

  public static final int icon_group = 2131230902;

  public static final int icon_only = 2131230903;

  public static final int image = 2131230905;

  public static final int imageView = 2131230906;

  public static final int info = 2131230907;

  public static final int invisible = 2131230908;

  public static final int italic = 2131230909;

  public static final int item_touch_helper_previous_elevation = 2131230910;

  public static final int labeled = 2131230911;

  public static final int largeLabel = 2131230912;

  public static final int layout_search_view = 2131230913;

  public static final int layout_stub_searchToolbar = 2131230914;

  public static final int left = 2131230915;

  public static final int light = 2131230916;

  public static final int line1 = 2131230917;

  /**
   * line1 is 2131230917 and line3 is 2131230918, so a digit in a name says nothing about its
   * value.
   */
  public static final int line3 = 2131230918;

  public static final int linear_bottom = 2131230919;

  /**
   * listMode (2131230920) precedes list_item because 'M' sorts before '_'.
   */
  public static final int listMode = 2131230920;

  public static final int list_item = 2131230921;

  public static final int loadingWebView = 2131230922;

  public static final int loginForm = 2131230923;

  /**
   * The value after loginForm, 2131230924, is skipped here; login_button_google takes 2131230925.
   */
  public static final int login_button_google = 2131230925;

  public static final int login_button_microsoft = 2131230926;

  public static final int masked = 2131230927;

  public static final int message = 2131230928;

  public static final int mini = 2131230930;

  public static final int mtrl_child_content_container = 2131230931;

  public static final int mtrl_internal_children_alpha_tag = 2131230932;

  public static final int multiply = 2131230933;

  public static final int navigation_header_container = 2131230934;

  public static final int nextButton = 2131230936;

  public static final int none = 2131230937;

  public static final int normal = 2131230938;

  public static final int notification_background = 2131230939;

  public static final int notification_main_column = 2131230940;

  public static final int notification_main_column_container = 2131230941;

  public static final int off = 2131230942;

  public static final int ok_btn_dialog = 2131230943;

  public static final int on = 2131230944;

  public static final int other_login = 2131230945;

  public static final int outline = 2131230946;

  public static final int overlayWebView = 2131230947;

  public static final int packed = 2131230948;

  public static final int parallax = 2131230949;

  /**
   * parent, parentPanel and parent_matrix take 2131230950 to 2131230952 in that order: the bare
   * prefix first, then the uppercase continuation, then the one with '_'.
   */
  public static final int parent = 2131230950;

  public static final int parentPanel = 2131230951;

  public static final int parent_matrix = 2131230952;

  public static final int pdf_indice = 2131230953;

  public static final int pdf_indiceParent = 2131230954;

  public static final int pdf_layout = 2131230955;

  /**
   * pdfviewctrl_tab_host sorts after the pdf_ names because '_' is below 'v'; its value 2131230956
   * continues the run.
   */
  public static final int pdfviewctrl_tab_host = 2131230956;

  public static final int percent = 2131230957;

  public static final int pin = 2131230958;

  public static final int pineImage = 2131230959;

  public static final int pineImageCerrar = 2131230960;

  public static final int pineImageParent = 2131230961;

  /**
   * prevButton (2131230962) precedes preview (2131230963) because 'B' is below 'i'.
   */
  public static final int prevButton = 2131230962;

  public static final int preview = 2131230963;

  public static final int progressBar = 2131230964;

  public static final int progressBarMsg = 2131230965;

  public static final int progressBarTitle = 2131230966;

  public static final int progress_circular = 2131230967;

  public static final int progress_horizontal = 2131230968;

  public static final int radio = 2131230969;

  /**
   * The five record_audio_ names take 2131230970 to 2131230974, and recording follows at
   * 2131230975 because, after the shared letters, '_' sorts before 'i'.
   */
  public static final int record_audio_buttons = 2131230970;

  public static final int record_audio_buttons_ok = 2131230971;

  public static final int record_audio_player = 2131230972;

  public static final int record_audio_texts = 2131230973;

  public static final int record_audio_visualizer = 2131230974;

  public static final int recording = 2131230975;

  /**
   * recurso_ names come before recursos names because '_' is below 's', which puts recursosListado
   * at 2131230979 and recursosParent at 2131230980.
   */
  public static final int recurso_icono = 2131230976;

  public static final int recurso_subtitulo = 2131230977;

  public static final int recurso_titulo = 2131230978;

  public static final int recursosListado = 2131230979;

  public static final int recursosParent = 2131230980;

  public static final int right = 2131230981;

  public static final int right_icon = 2131230982;

  public static final int right_side = 2131230983;

  public static final int rootView = 2131230984;

  public static final int save_image_matrix = 2131230985;

  public static final int save_non_transition_alpha = 2131230986;

  public static final int save_scale_type = 2131230987;

  public static final int screen = 2131230988;

  public static final int scrollIndicatorDown = 2131230990;

  public static final int scrollIndicatorUp = 2131230991;

  public static final int scrollView = 2131230992;

  /**
   * scrollable (2131230993) comes after scrollView (2131230992) because the uppercase 'V' is below
   * 'a'.
   */
  public static final int scrollable = 2131230993;

  public static final int searchResultsView = 2131230994;

  public static final int searchToolbar = 2131230995;

  /**
   * search_badge through search_voice_btn form an unbroken run of ten values, 2131230996 to
   * 2131231005, after searchResultsView and searchToolbar, whose uppercase letters sort ahead of
   * '_'.
   */
  public static final int search_badge = 2131230996;

  public static final int search_bar = 2131230997;

  public static final int search_button = 2131230998;

  public static final int search_close_btn = 2131230999;

  public static final int search_edit_frame = 2131231000;

  public static final int search_go_btn = 2131231001;

  public static final int search_mag_icon = 2131231002;

  public static final int search_plate = 2131231003;

  public static final int search_src_text = 2131231004;

  public static final int search_voice_btn = 2131231005;

  public static final int select_dialog_listview = 2131231006;

  public static final int selected = 2131231007;

  public static final int shortcut = 2131231008;

  /**
   * smallLabel is 2131231013 while shortcut is 2131231008, so the four values in between are not
   * used in this class.
   */
  public static final int smallLabel = 2131231013;

  public static final int snackbar_action = 2131231014;

  public static final int snackbar_text = 2131231015;

  /**
   * spacer is 2131231018 while snackbar_text is 2131231015, so 2131231016 and 2131231017 are not
   * assigned here.
   */
  public static final int spacer = 2131231018;

  public static final int split_action_bar = 2131231019;

  public static final int spread = 2131231020;

  public static final int spread_inside = 2131231021;

  public static final int src_atop = 2131231022;

  public static final int src_in = 2131231023;

  public static final int src_over = 2131231024;

  public static final int standard = 2131231025;

  public static final int start = 2131231026;

  public static final int stop = 2131231027;

  public static final int stretch = 2131231028;

  public static final int stub_overlay = 2131231029;

  public static final int stub_searchToolbar = 2131231030;

  public static final int submenuarrow = 2131231031;

  public static final int submit_area = 2131231032;

  public static final int subrayar = 2131231033;

  /**
   * tab1 precedes tabMode because the digit '1' sorts before every letter.
   */
  public static final int tab1 = 2131231034;

  public static final int tabMode = 2131231035;

  /**
   * The eight tag_ constants span 2131231036 to 2131231043 with no gap.
   */
  public static final int tag_accessibility_actions = 2131231036;

  public static final int tag_accessibility_clickable_spans = 2131231037;

  public static final int tag_accessibility_heading = 2131231038;

  public static final int tag_accessibility_pane_title = 2131231039;

  public static final int tag_screen_reader_focusable = 2131231040;

  public static final int tag_transition_group = 2131231041;

  public static final int tag_unhandled_key_event_manager = 2131231042;

  public static final int tag_unhandled_key_listeners = 2131231043;

  public static final int tema_titulo = 2131231044;

  public static final int text = 2131231045;

  public static final int text2 = 2131231046;

  public static final int textSpacerNoButtons = 2131231047;

  public static final int textSpacerNoTitle = 2131231048;

  /**
   * textView is 2131231050 while textSpacerNoTitle is 2131231048; textView and textView2 both
   * precede text_cancel because 'V' is below '_'.
   */
  public static final int textView = 2131231050;

  public static final int textView2 = 2131231051;

  public static final int text_cancel = 2131231052;

  public static final int text_forgotten_password = 2131231053;

  public static final int text_input_password_toggle = 2131231054;

  public static final int text_not_registered = 2131231055;

  /**
   * textinput_counter (2131231056) follows all text_ names because '_' sorts below 'i'.
   */
  public static final int textinput_counter = 2131231056;

  public static final int textinput_error = 2131231057;

  public static final int textinput_helper_text = 2131231058;

  public static final int time = 2131231059;

  public static final int timeleft = 2131231060;

  public static final int timeright = 2131231061;

  public static final int title = 2131231062;

  public static final int titleDividerNoCustom = 2131231063;

  public static final int title_template = 2131231064;

  public static final int toolbar_logo = 2131231065;

  public static final int top = 2131231066;

  public static final int topLayout = 2131231067;

  public static final int topPanel = 2131231068;

  /**
   * The six tosAgreement names run from 2131231069 to 2131231074, with the bare tosAgreement first
   * because it is the shortest.
   */
  public static final int tosAgreement = 2131231069;

  public static final int tosAgreementAccept = 2131231070;

  public static final int tosAgreementFooter = 2131231071;

  public static final int tosAgreementHeader = 2131231072;

  public static final int tosAgreementTextarea = 2131231073;

  public static final int tosAgreementTitle = 2131231074;

  public static final int touch_outside = 2131231075;

  /**
   * The five transition_ constants span 2131231076 to 2131231080 consecutively.
   */
  public static final int transition_current_scene = 2131231076;

  public static final int transition_layout_save = 2131231077;

  public static final int transition_position = 2131231078;

  public static final int transition_scene_layoutid_cache = 2131231079;

  public static final int transition_transform = 2131231080;

  public static final int unchecked = 2131231081;

  public static final int uniform = 2131231082;

  public static final int unlabeled = 2131231083;

  public static final int up = 2131231084;

  /**
   * videoView is 2131231086 while up is 2131231084, so 2131231085 is not used in this class.
   */
  public static final int videoView = 2131231086;

  public static final int view_offset_helper = 2131231087;

  public static final int visible = 2131231088;

  public static final int visible_removing_fragment_view_tag = 2131231089;

  /**
   * webViewsParent, web_view1 and webview show the three-way order in one place: uppercase 'V'
   * sorts below '_', which sorts below lowercase 'v', giving 2131231090, 2131231091 and
   * 2131231092.
   */
  public static final int webViewsParent = 2131231090;

  public static final int web_view1 = 2131231091;

  public static final int webview = 2131231092;

  public static final int wide = 2131231093;

  /**
   * wrap is 2131231095 while wide is 2131231093, so 2131231094 is not used here; wrap_content, at
   * 2131231096, is the largest value in the class.
   */
  public static final int wrap = 2131231095;

  public static final int wrap_content = 2131231096;
}

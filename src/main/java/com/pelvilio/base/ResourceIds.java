/*
 * Holds one int id per named color as public static final fields of a class with no methods, so
 * code elsewhere reads an id by field name. Most fields get their value in their declaration. Ten
 * fields are blank finals that get theirs in the static block at the bottom, which runs once when
 * the class is first initialized. In declaration order the values rise by one from 0x7f050000
 * through 0x7f0500a0, then from 0x7f0500a3 through 0x7f0500b3, and the blank finals fill their
 * slots in that sequence, so each name maps to a distinct id.
 */
package com.pelvilio.base;

/**
 * Color resource ids.
 */
public final class ResourceIds {
    /**
     * Declared without an initializer, so Java treats it as a blank final. It is not a
     * compile-time constant, so it cannot appear in a switch case label or an annotation value.
     * Callers read it from this class at run time instead of having it copied in when they
     * compile. Its value, 0x7f050000, is the lowest in the class and is set in the static block.
     */
    public static final int ab_item_selected;
    /**
     * Initialized in place with a constant expression, so this field and every other field written
     * this way is a compile-time constant that javac inlines into any class referring to it.
     * Changing a number here only reaches those callers after they are recompiled.
     */
    public static final int abc_background_cache_hint_selector_material_dark = 0x7f050001;
    public static final int abc_background_cache_hint_selector_material_light = 0x7f050002;
    public static final int abc_btn_colored_borderless_text_material = 0x7f050003;
    public static final int abc_btn_colored_text_material = 0x7f050004;
    public static final int abc_color_highlight_material = 0x7f050005;
    public static final int abc_hint_foreground_material_dark = 0x7f050006;
    public static final int abc_hint_foreground_material_light = 0x7f050007;
    public static final int abc_input_method_navigation_guard = 0x7f050008;
    public static final int abc_primary_text_disable_only_material_dark = 0x7f050009;
    public static final int abc_primary_text_disable_only_material_light = 0x7f05000a;
    public static final int abc_primary_text_material_dark = 0x7f05000b;
    public static final int abc_primary_text_material_light = 0x7f05000c;
    public static final int abc_search_url_text = 0x7f05000d;
    public static final int abc_search_url_text_normal = 0x7f05000e;
    public static final int abc_search_url_text_pressed = 0x7f05000f;
    public static final int abc_search_url_text_selected = 0x7f050010;
    public static final int abc_secondary_text_material_dark = 0x7f050011;
    public static final int abc_secondary_text_material_light = 0x7f050012;
    public static final int abc_tint_btn_checkable = 0x7f050013;
    public static final int abc_tint_default = 0x7f050014;
    public static final int abc_tint_edittext = 0x7f050015;
    public static final int abc_tint_seek_thumb = 0x7f050016;
    public static final int abc_tint_spinner = 0x7f050017;
    public static final int abc_tint_switch_track = 0x7f050018;
    public static final int accent_material_dark = 0x7f050019;
    public static final int accent_material_light = 0x7f05001a;
    public static final int audio_background = 0x7f05001b;
    /**
     * A blank final like ab_item_selected. It and audio_controls_inverted get 0x7f05001c and
     * 0x7f05001d in the static block, continuing from audio_background at 0x7f05001b, so
     * audio_seekbar at 0x7f05001e stays next in the sequence.
     */
    public static final int audio_background_inverted;
    public static final int audio_controls_inverted;
    public static final int audio_seekbar = 0x7f05001e;
    public static final int audio_seekbar_inverted = 0x7f05001f;
    public static final int audio_seekbar_secondary = 0x7f050020;
    public static final int audio_seekbar_secondary_inverted = 0x7f050021;
    /**
     * audio_thumb_inverted and audio_timers_inverted get 0x7f050022 and 0x7f050024 from the static
     * block. These interleave with audio_seekbar_secondary_inverted at 0x7f050021 and audio_timers
     * at 0x7f050023.
     */
    public static final int audio_thumb_inverted;
    public static final int audio_timers = 0x7f050023;
    public static final int audio_timers_inverted;
    public static final int background_floating_material_dark = 0x7f050025;
    public static final int background_floating_material_light = 0x7f050026;
    public static final int background_material_dark = 0x7f050027;
    public static final int background_material_light = 0x7f050028;
    public static final int base = 0x7f050029;
    public static final int box_background = 0x7f05002a;
    public static final int bright_foreground_disabled_material_dark = 0x7f05002b;
    public static final int bright_foreground_disabled_material_light = 0x7f05002c;
    public static final int bright_foreground_inverse_material_dark = 0x7f05002d;
    public static final int bright_foreground_inverse_material_light = 0x7f05002e;
    public static final int bright_foreground_material_dark = 0x7f05002f;
    public static final int bright_foreground_material_light = 0x7f050030;
    public static final int button_material_dark = 0x7f050031;
    public static final int button_material_light = 0x7f050032;
    public static final int cardview_dark_background = 0x7f050033;
    public static final int cardview_light_background = 0x7f050034;
    public static final int cardview_shadow_end_color = 0x7f050035;
    public static final int cardview_shadow_start_color = 0x7f050036;
    public static final int common_google_signin_btn_text_dark = 0x7f050037;
    public static final int common_google_signin_btn_text_dark_default = 0x7f050038;
    public static final int common_google_signin_btn_text_dark_disabled = 0x7f050039;
    public static final int common_google_signin_btn_text_dark_focused = 0x7f05003a;
    public static final int common_google_signin_btn_text_dark_pressed = 0x7f05003b;
    public static final int common_google_signin_btn_text_light = 0x7f05003c;
    public static final int common_google_signin_btn_text_light_default = 0x7f05003d;
    public static final int common_google_signin_btn_text_light_disabled = 0x7f05003e;
    public static final int common_google_signin_btn_text_light_focused = 0x7f05003f;
    public static final int common_google_signin_btn_text_light_pressed = 0x7f050040;
    public static final int common_google_signin_btn_tint = 0x7f050041;
    public static final int design_bottom_navigation_shadow_color = 0x7f050042;
    public static final int design_default_color_primary = 0x7f050043;
    public static final int design_default_color_primary_dark = 0x7f050044;
    public static final int design_error = 0x7f050045;
    public static final int design_fab_shadow_end_color = 0x7f050046;
    public static final int design_fab_shadow_mid_color = 0x7f050047;
    public static final int design_fab_shadow_start_color = 0x7f050048;
    public static final int design_fab_stroke_end_inner_color = 0x7f050049;
    public static final int design_fab_stroke_end_outer_color = 0x7f05004a;
    public static final int design_fab_stroke_top_inner_color = 0x7f05004b;
    public static final int design_fab_stroke_top_outer_color = 0x7f05004c;
    public static final int design_snackbar_background_color = 0x7f05004d;
    public static final int design_tint_password_toggle = 0x7f05004e;
    public static final int dialog_button = 0x7f05004f;
    public static final int dialog_button_background = 0x7f050050;
    public static final int dialog_button_background_pressed = 0x7f050051;
    public static final int dialog_button_border = 0x7f050052;
    public static final int dialog_button_border_pressed = 0x7f050053;
    public static final int dialog_button_text = 0x7f050054;
    public static final int dialog_button_text_pressed = 0x7f050055;
    public static final int dim_foreground_disabled_material_dark = 0x7f050056;
    public static final int dim_foreground_disabled_material_light = 0x7f050057;
    public static final int dim_foreground_material_dark = 0x7f050058;
    public static final int dim_foreground_material_light = 0x7f050059;
    public static final int error_color_material_dark = 0x7f05005a;
    public static final int error_color_material_light = 0x7f05005b;
    public static final int error_download_icon = 0x7f05005c;
    public static final int error_download_text = 0x7f05005d;
    public static final int foreground_material_dark = 0x7f05005e;
    public static final int foreground_material_light = 0x7f05005f;
    public static final int form_background_nofocus = 0x7f050060;
    public static final int form_border = 0x7f050061;
    public static final int form_border_focus = 0x7f050062;
    public static final int highlighted_text_material_dark = 0x7f050063;
    public static final int highlighted_text_material_light = 0x7f050064;
    public static final int login_button = 0x7f050065;
    public static final int material_blue_grey_800 = 0x7f050066;
    public static final int material_blue_grey_900 = 0x7f050067;
    public static final int material_blue_grey_950 = 0x7f050068;
    public static final int material_deep_teal_200 = 0x7f050069;
    public static final int material_deep_teal_500 = 0x7f05006a;
    public static final int material_grey_100 = 0x7f05006b;
    public static final int material_grey_300 = 0x7f05006c;
    public static final int material_grey_50 = 0x7f05006d;
    public static final int material_grey_600 = 0x7f05006e;
    public static final int material_grey_800 = 0x7f05006f;
    public static final int material_grey_850 = 0x7f050070;
    public static final int material_grey_900 = 0x7f050071;
    public static final int menu_icon_selected = 0x7f050072;
    public static final int menu_icon_unselected = 0x7f050073;
    public static final int mtrl_bottom_nav_colored_item_tint = 0x7f050074;
    public static final int mtrl_bottom_nav_item_tint = 0x7f050075;
    public static final int mtrl_btn_bg_color_disabled = 0x7f050076;
    public static final int mtrl_btn_bg_color_selector = 0x7f050077;
    public static final int mtrl_btn_ripple_color = 0x7f050078;
    public static final int mtrl_btn_stroke_color_selector = 0x7f050079;
    public static final int mtrl_btn_text_btn_ripple_color = 0x7f05007a;
    public static final int mtrl_btn_text_color_disabled = 0x7f05007b;
    public static final int mtrl_btn_text_color_selector = 0x7f05007c;
    public static final int mtrl_btn_transparent_bg_color = 0x7f05007d;
    public static final int mtrl_chip_background_color = 0x7f05007e;
    public static final int mtrl_chip_close_icon_tint = 0x7f05007f;
    public static final int mtrl_chip_ripple_color = 0x7f050080;
    public static final int mtrl_chip_text_color = 0x7f050081;
    public static final int mtrl_fab_ripple_color = 0x7f050082;
    public static final int mtrl_scrim_color = 0x7f050083;
    public static final int mtrl_tabs_colored_ripple_color = 0x7f050084;
    public static final int mtrl_tabs_icon_color_selector = 0x7f050085;
    public static final int mtrl_tabs_icon_color_selector_colored = 0x7f050086;
    public static final int mtrl_tabs_legacy_text_color_selector = 0x7f050087;
    public static final int mtrl_tabs_ripple_color = 0x7f050088;
    public static final int mtrl_text_btn_text_color_selector = 0x7f050089;
    public static final int mtrl_textinput_default_box_stroke_color = 0x7f05008a;
    public static final int mtrl_textinput_disabled_color = 0x7f05008b;
    public static final int mtrl_textinput_filled_box_default_background_color = 0x7f05008c;
    public static final int mtrl_textinput_hovered_box_stroke_color = 0x7f05008d;
    /**
     * A blank final set to 0x7f05008e in the static block, which places it between
     * mtrl_textinput_hovered_box_stroke_color at 0x7f05008d and notification_action_color_filter
     * at 0x7f05008f.
     */
    public static final int new_messages_circle;
    public static final int notification_action_color_filter = 0x7f05008f;
    public static final int notification_icon_bg_color = 0x7f050090;
    public static final int primary_dark_material_dark = 0x7f050091;
    public static final int primary_dark_material_light = 0x7f050092;
    public static final int primary_material_dark = 0x7f050093;
    public static final int primary_material_light = 0x7f050094;
    public static final int primary_text_default_material_dark = 0x7f050095;
    public static final int primary_text_default_material_light = 0x7f050096;
    public static final int primary_text_disabled_material_dark = 0x7f050097;
    public static final int primary_text_disabled_material_light = 0x7f050098;
    public static final int record_audio_text = 0x7f050099;
    public static final int register_button = 0x7f05009a;
    public static final int ripple_material_dark = 0x7f05009b;
    public static final int ripple_material_light = 0x7f05009c;
    public static final int secondary_text_default_material_dark = 0x7f05009d;
    public static final int secondary_text_default_material_light = 0x7f05009e;
    public static final int secondary_text_disabled_material_dark = 0x7f05009f;
    public static final int secondary_text_disabled_material_light = 0x7f0500a0;
    /**
     * Values jump from 0x7f0500a0 to 0x7f0500a3 at this field, so no name in this class maps to
     * 0x7f0500a1 or 0x7f0500a2, and a reverse lookup by either number finds nothing here.
     */
    public static final int switch_thumb_disabled_material_dark = 0x7f0500a3;
    public static final int switch_thumb_disabled_material_light = 0x7f0500a4;
    public static final int switch_thumb_material_dark = 0x7f0500a5;
    public static final int switch_thumb_material_light = 0x7f0500a6;
    public static final int switch_thumb_normal_material_dark = 0x7f0500a7;
    public static final int switch_thumb_normal_material_light = 0x7f0500a8;
    public static final int tab_background_pressed = 0x7f0500a9;
    public static final int tab_background_selected = 0x7f0500aa;
    public static final int tab_bottom_line = 0x7f0500ab;
    public static final int tab_bottom_line_selected = 0x7f0500ac;
    /**
     * The four tab_icon and tab_text fields are blank finals assigned 0x7f0500ad through
     * 0x7f0500b0 in the static block, in the order declared here. They follow
     * tab_bottom_line_selected at 0x7f0500ac and come before tooltip_background_dark at
     * 0x7f0500b1.
     */
    public static final int tab_icon_selected;
    public static final int tab_icon_unselected;
    public static final int tab_text_selected;
    public static final int tab_text_unselected;
    public static final int tooltip_background_dark = 0x7f0500b1;
    public static final int tooltip_background_light = 0x7f0500b2;
    /**
     * Highest id in the class, 0x7f0500b3, which closes the ascending sequence that begins with
     * ab_item_selected at 0x7f050000.
     */
    public static final int transparent_color = 0x7f0500b3;

    static {
        // Runs once during class initialization, before code outside the class can read any of the
        // ten blank finals through normal field access. Java requires each blank final to be
        // assigned exactly once, so deleting or repeating one of these lines is a compile error.
        // Each value here matches the slot its field takes in the declaration order above. For
        // example, ab_item_selected is declared first and gets 0x7f050000.
        ab_item_selected = 0x7f050000;
        audio_background_inverted = 0x7f05001c;
        audio_controls_inverted = 0x7f05001d;
        audio_thumb_inverted = 0x7f050022;
        audio_timers_inverted = 0x7f050024;
        // Each assignment stands alone, and the order of these lines has no effect on the result.
        // Only the value given to each field matters to code that reads it, and that value does
        // not change after this block finishes.
        new_messages_circle = 0x7f05008e;
        tab_icon_selected = 0x7f0500ad;
        tab_icon_unselected = 0x7f0500ae;
        tab_text_selected = 0x7f0500af;
        tab_text_unselected = 0x7f0500b0;
    }

}

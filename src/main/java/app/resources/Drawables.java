/*
 * Pairs each name below with an int constant, in the same two forms as Dimens. Forty-six fields
 * are blank finals set by the static block at the end, and the rest carry a literal in their
 * declaration. Because the two forms are interleaved, a single run of consecutive values mixes
 * fields the compiler can inline into callers with fields read at runtime. Values rise with
 * declaration order throughout.
 */
package app.resources;

/**
 * The class is final and holds only static members, so it is never extended and needs no instance
 * for any read.
 */
public final class Drawables {
    /**
     * An empty public constructor, so creating an instance is allowed but yields an object with no
     * state.
     */
    public Drawables() {}

        /**
         * The first field and the lowest value, 2131230724, come from the static block rather than
         * a literal. Reading this field therefore initialises the class, and the field cannot be a
         * switch case label or be inlined into callers at compile time.
         */
        public static final int abc_ab_share_pack_mtrl_alpha;

        /**
         * This literal, 2131230725, sits between the block-assigned 2131230724 above and
         * 2131230726 below. It is inlined into callers, whereas its neighbours are read at
         * runtime, so changing it alone takes effect only where callers are recompiled.
         */
        public static final int abc_action_bar_item_background_material = 2131230725;

        public static final int abc_btn_borderless_material;

        public static final int abc_btn_check_material;

        public static final int abc_btn_check_material_anim;

        /**
         * These literals, 2131230729 and 2131230730, follow the block's 2131230728 directly, and
         * the block resumes at 2131230731 two fields further down.
         */
        public static final int abc_btn_check_to_on_mtrl_000 = 2131230729;

        public static final int abc_btn_check_to_on_mtrl_015 = 2131230730;

        public static final int abc_btn_colored_material;

        public static final int abc_btn_default_mtrl_shape;

        public static final int abc_btn_radio_material;

        public static final int abc_btn_radio_material_anim;

        public static final int abc_btn_radio_to_on_mtrl_000 = 2131230735;

        public static final int abc_btn_radio_to_on_mtrl_015 = 2131230736;

        public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230737;

        public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230738;

        public static final int abc_cab_background_internal_bg;

        public static final int abc_cab_background_top_material;

        public static final int abc_cab_background_top_mtrl_alpha;

        /**
         * The literal 2131230742 here is flanked by block values 2131230741 and 2131230743, the
         * same interleaving seen throughout this run.
         */
        public static final int abc_control_background_material = 2131230742;

        public static final int abc_dialog_material_background;

        public static final int abc_edit_text_material;

        public static final int abc_ic_ab_back_material;

        public static final int abc_ic_arrow_drop_right_black_24dp = 2131230746;

        public static final int abc_ic_clear_material = 2131230747;

        public static final int abc_ic_commit_search_api_mtrl_alpha;

        public static final int abc_ic_go_search_api_material = 2131230749;

        public static final int abc_ic_menu_copy_mtrl_am_alpha;

        public static final int abc_ic_menu_cut_mtrl_alpha;

        public static final int abc_ic_menu_overflow_material = 2131230752;

        public static final int abc_ic_menu_paste_mtrl_am_alpha;

        public static final int abc_ic_menu_selectall_mtrl_alpha;

        public static final int abc_ic_menu_share_mtrl_alpha;

        public static final int abc_ic_search_api_material = 2131230756;

        public static final int abc_ic_star_black_16dp = 2131230757;

        public static final int abc_ic_star_black_36dp = 2131230758;

        public static final int abc_ic_star_black_48dp = 2131230759;

        public static final int abc_ic_star_half_black_16dp = 2131230760;

        public static final int abc_ic_star_half_black_36dp = 2131230761;

        public static final int abc_ic_star_half_black_48dp = 2131230762;

        public static final int abc_ic_voice_search_api_material = 2131230763;

        public static final int abc_item_background_holo_dark = 2131230764;

        public static final int abc_item_background_holo_light = 2131230765;

        public static final int abc_list_divider_material = 2131230766;

        /**
         * This is a lone blank final inside a literal run: 2131230766 above, 2131230767 from the
         * static block, and 2131230768 below.
         */
        public static final int abc_list_divider_mtrl_alpha;

        public static final int abc_list_focused_holo = 2131230768;

        public static final int abc_list_longpressed_holo = 2131230769;

        public static final int abc_list_pressed_holo_dark = 2131230770;

        public static final int abc_list_pressed_holo_light = 2131230771;

        public static final int abc_list_selector_background_transition_holo_dark = 2131230772;

        public static final int abc_list_selector_background_transition_holo_light = 2131230773;

        public static final int abc_list_selector_disabled_holo_dark = 2131230774;

        public static final int abc_list_selector_disabled_holo_light = 2131230775;

        public static final int abc_list_selector_holo_dark = 2131230776;

        public static final int abc_list_selector_holo_light = 2131230777;

        public static final int abc_menu_hardkey_panel_mtrl_mult;

        public static final int abc_popup_background_mtrl_mult;

        public static final int abc_ratingbar_indicator_material;

        public static final int abc_ratingbar_material;

        public static final int abc_ratingbar_small_material;

        /**
         * These five literals cover 2131230783 to 2131230787, between the block-assigned
         * 2131230782 above and 2131230788 below.
         */
        public static final int abc_scrubber_control_off_mtrl_alpha = 2131230783;

        public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230784;

        public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230785;

        public static final int abc_scrubber_primary_mtrl_alpha = 2131230786;

        public static final int abc_scrubber_track_mtrl_alpha = 2131230787;

        /**
         * From here to abc_textfield_search_material every field is blank except
         * abc_tab_indicator_mtrl_alpha. As a result, every value from 2131230788 to 2131230808
         * except 2131230796 is set only by the static block.
         */
        public static final int abc_seekbar_thumb_material;

        public static final int abc_seekbar_tick_mark_material;

        public static final int abc_seekbar_track_material;

        public static final int abc_spinner_mtrl_am_alpha;

        public static final int abc_spinner_textfield_background_material;

        public static final int abc_switch_thumb_material;

        public static final int abc_switch_track_mtrl_alpha;

        public static final int abc_tab_indicator_material;

        public static final int abc_tab_indicator_mtrl_alpha = 2131230796;

        public static final int abc_text_cursor_material;

        public static final int abc_text_select_handle_left_mtrl_dark;

        public static final int abc_text_select_handle_left_mtrl_light;

        public static final int abc_text_select_handle_middle_mtrl_dark;

        public static final int abc_text_select_handle_middle_mtrl_light;

        public static final int abc_text_select_handle_right_mtrl_dark;

        public static final int abc_text_select_handle_right_mtrl_light;

        public static final int abc_textfield_activated_mtrl_alpha;

        public static final int abc_textfield_default_mtrl_alpha;

        public static final int abc_textfield_search_activated_mtrl_alpha;

        public static final int abc_textfield_search_default_mtrl_alpha;

        public static final int abc_textfield_search_material;

        /**
         * The literal 2131230809 closes the consecutive run that began at 2131230724. The next
         * value, 2131230945, skips the 135 numbers from 2131230810 to 2131230944.
         */
        public static final int abc_vector_test = 2131230809;

        public static final int btn_checkbox_checked_mtrl = 2131230945;

        public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230946;

        public static final int btn_checkbox_unchecked_mtrl = 2131230947;

        public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230948;

        /**
         * Numbering jumps from 2131230948 to 2131230994 here, and these four values rise by one up
         * to 2131230997.
         */
        public static final int btn_radio_off_mtrl = 2131230994;

        public static final int btn_radio_off_to_on_mtrl_animation = 2131230995;

        public static final int btn_radio_on_mtrl = 2131230996;

        public static final int btn_radio_on_to_off_mtrl_animation = 2131230997;

        /**
         * Another jump, from 2131230997 to 2131231284. This group then rises by one to 2131231295
         * on notify_panel_notification_icon_bg.
         */
        public static final int notification_action_background = 2131231284;

        public static final int notification_bg = 2131231285;

        public static final int notification_bg_low = 2131231286;

        public static final int notification_bg_low_normal = 2131231287;

        public static final int notification_bg_low_pressed = 2131231288;

        public static final int notification_bg_normal = 2131231289;

        public static final int notification_bg_normal_pressed = 2131231290;

        public static final int notification_icon_background = 2131231291;

        public static final int notification_template_icon_bg = 2131231292;

        public static final int notification_template_icon_low_bg = 2131231293;

        public static final int notification_tile_bg = 2131231294;

        public static final int notify_panel_notification_icon_bg = 2131231295;

        /**
         * The last two fields jump from 2131231295 to 2131231346 and 2131231347, and both are
         * literals.
         */
        public static final int tooltip_frame_dark = 2131231346;

        public static final int tooltip_frame_light = 2131231347;

        static {
            // This block runs once, at class initialisation, and assigns all 46 blank finals. The
            // compiler requires each to be assigned here exactly once, so turning a field between
            // the literal and blank forms means editing its declaration and this block together.
            // The block reads no field, so the order of assignments has no effect.
            abc_ab_share_pack_mtrl_alpha = 2131230724;
            abc_btn_borderless_material = 2131230726;
            abc_btn_check_material = 2131230727;
            abc_btn_check_material_anim = 2131230728;
            abc_btn_colored_material = 2131230731;
            abc_btn_default_mtrl_shape = 2131230732;
            abc_btn_radio_material = 2131230733;
            abc_btn_radio_material_anim = 2131230734;
            abc_cab_background_internal_bg = 2131230739;
            abc_cab_background_top_material = 2131230740;
            abc_cab_background_top_mtrl_alpha = 2131230741;
            abc_dialog_material_background = 2131230743;
            abc_edit_text_material = 2131230744;
            abc_ic_ab_back_material = 2131230745;
            abc_ic_commit_search_api_mtrl_alpha = 2131230748;
            abc_ic_menu_copy_mtrl_am_alpha = 2131230750;
            abc_ic_menu_cut_mtrl_alpha = 2131230751;
            abc_ic_menu_paste_mtrl_am_alpha = 2131230753;
            abc_ic_menu_selectall_mtrl_alpha = 2131230754;
            abc_ic_menu_share_mtrl_alpha = 2131230755;
            abc_list_divider_mtrl_alpha = 2131230767;
            abc_menu_hardkey_panel_mtrl_mult = 2131230778;
            abc_popup_background_mtrl_mult = 2131230779;
            abc_ratingbar_indicator_material = 2131230780;
            abc_ratingbar_material = 2131230781;
            abc_ratingbar_small_material = 2131230782;
            abc_seekbar_thumb_material = 2131230788;
            abc_seekbar_tick_mark_material = 2131230789;
            abc_seekbar_track_material = 2131230790;
            abc_spinner_mtrl_am_alpha = 2131230791;
            abc_spinner_textfield_background_material = 2131230792;
            abc_switch_thumb_material = 2131230793;
            abc_switch_track_mtrl_alpha = 2131230794;
            abc_tab_indicator_material = 2131230795;
            abc_text_cursor_material = 2131230797;
            abc_text_select_handle_left_mtrl_dark = 2131230798;
            abc_text_select_handle_left_mtrl_light = 2131230799;
            abc_text_select_handle_middle_mtrl_dark = 2131230800;
            abc_text_select_handle_middle_mtrl_light = 2131230801;
            abc_text_select_handle_right_mtrl_dark = 2131230802;
            abc_text_select_handle_right_mtrl_light = 2131230803;
            abc_textfield_activated_mtrl_alpha = 2131230804;
            abc_textfield_default_mtrl_alpha = 2131230805;
            abc_textfield_search_activated_mtrl_alpha = 2131230806;
            abc_textfield_search_default_mtrl_alpha = 2131230807;
            // The final assignment supplies 2131230808, the value just below the literal
            // 2131230809 on abc_vector_test.
            abc_textfield_search_material = 2131230808;
        }

}

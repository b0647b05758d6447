package com.zennelia.chinaunicom.wxh.android;

/**
 * Holds drawable resource IDs. Each value packs three fields as 0xPPTTEEEE: package byte 0x7f,
 * type byte 0x08 shared by every entry here, and a 16-bit entry index. For example, 0x7f0800f5
 * splits into package 0x7f, type 0x08 and entry 0xf5 = 245. A value is only an ID, not a Drawable;
 * pass it to Resources or ContextCompat to load the image. The package byte is 0x7f, so no ID here
 * is ever 0, and 0 stays free as a "no drawable" marker. These are compile-time constants, so
 * javac copies the numbers into every class that reads them. Changing a value here has no effect
 * on those callers until they are recompiled as well.
 */
public final class R$drawable {
  /**
   * Entries are listed in ascending name order, and the index rises by exactly one per line, from
   * 0x06 up to 0xfe. Adding or removing a name shifts the index of every later entry. Any ID kept
   * outside the running process, such as in saved state, preferences or a database, can then point
   * at a different drawable. Store the name and resolve it at runtime when an ID has to outlive
   * one build.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080006;
  
  public static final int abc_action_bar_item_background_material = 0x7f080007;
  
  public static final int abc_btn_borderless_material = 0x7f080008;
  
  public static final int abc_btn_check_material = 0x7f080009;
  
  /**
   * The _000 and _015 pair sit at 0x0a and 0x0b only because no other name sorts between them.
   * Fetch each one by its own constant instead of adding an offset to the first.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f08000a;
  
  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f08000b;
  
  public static final int abc_btn_colored_material = 0x7f08000c;
  
  public static final int abc_btn_default_mtrl_shape = 0x7f08000d;
  
  public static final int abc_btn_radio_material = 0x7f08000e;
  
  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f08000f;
  
  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080010;
  
  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080011;
  
  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080012;
  
  public static final int abc_cab_background_internal_bg = 0x7f080013;
  
  public static final int abc_cab_background_top_material = 0x7f080014;
  
  public static final int abc_cab_background_top_mtrl_alpha = 0x7f080015;
  
  public static final int abc_control_background_material = 0x7f080016;
  
  public static final int abc_dialog_material_background = 0x7f080017;
  
  public static final int abc_edit_text_material = 0x7f080018;
  
  public static final int abc_ic_ab_back_material = 0x7f080019;
  
  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f08001a;
  
  public static final int abc_ic_clear_material = 0x7f08001b;
  
  public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f08001c;
  
  public static final int abc_ic_go_search_api_material = 0x7f08001d;
  
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f08001e;
  
  public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f08001f;
  
  public static final int abc_ic_menu_overflow_material = 0x7f080020;
  
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080021;
  
  public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080022;
  
  public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080023;
  
  public static final int abc_ic_search_api_material = 0x7f080024;
  
  public static final int abc_ic_star_black_16dp = 0x7f080025;
  
  public static final int abc_ic_star_black_36dp = 0x7f080026;
  
  public static final int abc_ic_star_black_48dp = 0x7f080027;
  
  public static final int abc_ic_star_half_black_16dp = 0x7f080028;
  
  public static final int abc_ic_star_half_black_36dp = 0x7f080029;
  
  public static final int abc_ic_star_half_black_48dp = 0x7f08002a;
  
  public static final int abc_ic_voice_search_api_material = 0x7f08002b;
  
  public static final int abc_item_background_holo_dark = 0x7f08002c;
  
  public static final int abc_item_background_holo_light = 0x7f08002d;
  
  public static final int abc_list_divider_material = 0x7f08002e;
  
  public static final int abc_list_divider_mtrl_alpha = 0x7f08002f;
  
  public static final int abc_list_focused_holo = 0x7f080030;
  
  public static final int abc_list_longpressed_holo = 0x7f080031;
  
  public static final int abc_list_pressed_holo_dark = 0x7f080032;
  
  public static final int abc_list_pressed_holo_light = 0x7f080033;
  
  public static final int abc_list_selector_background_transition_holo_dark = 0x7f080034;
  
  public static final int abc_list_selector_background_transition_holo_light = 0x7f080035;
  
  public static final int abc_list_selector_disabled_holo_dark = 0x7f080036;
  
  public static final int abc_list_selector_disabled_holo_light = 0x7f080037;
  
  public static final int abc_list_selector_holo_dark = 0x7f080038;
  
  public static final int abc_list_selector_holo_light = 0x7f080039;
  
  public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f08003a;
  
  public static final int abc_popup_background_mtrl_mult = 0x7f08003b;
  
  public static final int abc_ratingbar_indicator_material = 0x7f08003c;
  
  public static final int abc_ratingbar_material = 0x7f08003d;
  
  public static final int abc_ratingbar_small_material = 0x7f08003e;
  
  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f08003f;
  
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080040;
  
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080041;
  
  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080042;
  
  public static final int abc_scrubber_track_mtrl_alpha = 0x7f080043;
  
  public static final int abc_seekbar_thumb_material = 0x7f080044;
  
  public static final int abc_seekbar_tick_mark_material = 0x7f080045;
  
  public static final int abc_seekbar_track_material = 0x7f080046;
  
  public static final int abc_spinner_mtrl_am_alpha = 0x7f080047;
  
  public static final int abc_spinner_textfield_background_material = 0x7f080048;
  
  public static final int abc_switch_thumb_material = 0x7f080049;
  
  public static final int abc_switch_track_mtrl_alpha = 0x7f08004a;
  
  public static final int abc_tab_indicator_material = 0x7f08004b;
  
  public static final int abc_tab_indicator_mtrl_alpha = 0x7f08004c;
  
  public static final int abc_text_cursor_material = 0x7f08004d;
  
  public static final int abc_text_select_handle_left_mtrl_dark = 0x7f08004e;
  
  public static final int abc_text_select_handle_left_mtrl_light = 0x7f08004f;
  
  public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f080050;
  
  public static final int abc_text_select_handle_middle_mtrl_light = 0x7f080051;
  
  public static final int abc_text_select_handle_right_mtrl_dark = 0x7f080052;
  
  public static final int abc_text_select_handle_right_mtrl_light = 0x7f080053;
  
  public static final int abc_textfield_activated_mtrl_alpha = 0x7f080054;
  
  public static final int abc_textfield_default_mtrl_alpha = 0x7f080055;
  
  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080056;
  
  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f080057;
  
  public static final int abc_textfield_search_material = 0x7f080058;
  
  public static final int abc_vector_test = 0x7f080059;
  
  public static final int avd_hide_password = 0x7f08005a;
  
  public static final int avd_show_password = 0x7f08005b;
  
  public static final int bg_button_disable = 0x7f08005c;
  
  public static final int bg_button_enable = 0x7f08005d;
  
  public static final int bg_guild_enter = 0x7f08005e;
  
  public static final int bg_login = 0x7f08005f;
  
  public static final int bg_login_button = 0x7f080060;
  
  public static final int bg_login_button_no = 0x7f080061;
  
  public static final int bg_login_image_code = 0x7f080062;
  
  public static final int bg_moreset = 0x7f080063;
  
  public static final int bg_nothing = 0x7f080064;
  
  public static final int bg_ocr_photo = 0x7f080065;
  
  public static final int bg_removeminor_seqno = 0x7f080066;
  
  public static final int bg_removeminor_valid = 0x7f080067;
  
  public static final int bt_removeminor_cancel = 0x7f080068;
  
  public static final int bt_removeminor_submit = 0x7f080069;
  
  public static final int button_many_card = 0x7f08006a;
  
  public static final int button_many_card_business_hall = 0x7f08006b;
  
  public static final int button_many_card_business_hall_2 = 0x7f08006c;
  
  public static final int button_remove_focus = 0x7f08006d;
  
  public static final int button_remove_normal = 0x7f08006e;
  
  public static final int call_checked = 0x7f08006f;
  
  public static final int checkbox_backgroud = 0x7f080070;
  
  public static final int checked_bg = 0x7f080071;
  
  public static final int choice_photo_backgroud = 0x7f080072;
  
  public static final int circle = 0x7f080073;
  
  public static final int collection_of_personal_information = 0x7f080074;
  
  public static final int common_checkbox_style = 0x7f080075;
  
  public static final int common_fillet_1 = 0x7f080076;
  
  public static final int contact_search_bg = 0x7f080077;
  
  public static final int default_scroll_handle_bottom = 0x7f080078;
  
  public static final int default_scroll_handle_left = 0x7f080079;
  
  public static final int default_scroll_handle_right = 0x7f08007a;
  
  public static final int default_scroll_handle_top = 0x7f08007b;
  
  public static final int dengl_logo = 0x7f08007c;
  
  public static final int design_bottom_navigation_item_background = 0x7f08007d;
  
  public static final int design_fab_background = 0x7f08007e;
  
  public static final int design_ic_visibility = 0x7f08007f;
  
  public static final int design_ic_visibility_off = 0x7f080080;
  
  public static final int design_password_eye = 0x7f080081;
  
  public static final int design_snackbar_background = 0x7f080082;
  
  public static final int emotionstore_progresscancelbtn = 0x7f080083;
  
  public static final int h_icon_clear_normal = 0x7f080084;
  
  public static final int h_icon_clear_press = 0x7f080085;
  
  public static final int ic_launcher = 0x7f080086;
  
  public static final int ic_mtrl_chip_checked_black = 0x7f080087;
  
  public static final int ic_mtrl_chip_checked_circle = 0x7f080088;
  
  public static final int ic_mtrl_chip_close_circle = 0x7f080089;
  
  public static final int icon_call = 0x7f08008a;
  
  public static final int icon_call_1 = 0x7f08008b;
  
  public static final int icon_call_2 = 0x7f08008c;
  
  public static final int icon_call_3 = 0x7f08008d;
  
  public static final int icon_call_4 = 0x7f08008e;
  
  public static final int icon_commo_nor = 0x7f08008f;
  
  public static final int icon_common_sel = 0x7f080090;
  
  public static final int icon_logo_c = 0x7f080091;
  
  public static final int icon_shouq = 0x7f080092;
  
  public static final int icon_tgj = 0x7f080093;
  
  public static final int input_alias_border = 0x7f080094;
  
  public static final int input_blacklist_border = 0x7f080095;
  
  public static final int input_blacklist_cancelbutton_border = 0x7f080096;
  
  public static final int input_blacklist_okbutton_border = 0x7f080097;
  
  public static final int key_boder = 0x7f080098;
  
  public static final int key_boder_nopressed = 0x7f080099;
  
  public static final int list_bt_yjhwxh_img = 0x7f08009a;
  
  public static final int liveness_eye = 0x7f08009b;
  
  public static final int liveness_eye_open_closed = 0x7f08009c;
  
  public static final int liveness_head = 0x7f08009d;
  
  public static final int liveness_head_down = 0x7f08009e;
  
  public static final int liveness_head_left = 0x7f08009f;
  
  public static final int liveness_head_pitch = 0x7f0800a0;
  
  public static final int liveness_head_right = 0x7f0800a1;
  
  public static final int liveness_head_up = 0x7f0800a2;
  
  public static final int liveness_head_yaw = 0x7f0800a3;
  
  public static final int liveness_layout_bottom_tips = 0x7f0800a4;
  
  public static final int liveness_layout_camera_mask = 0x7f0800a5;
  
  public static final int liveness_layout_head_mask = 0x7f0800a6;
  
  public static final int liveness_left = 0x7f0800a7;
  
  public static final int liveness_mouth = 0x7f0800a8;
  
  public static final int liveness_mouth_open_closed = 0x7f0800a9;
  
  public static final int liveness_phoneimage = 0x7f0800aa;
  
  public static final int liveness_right = 0x7f0800ab;
  
  public static final int liveness_surfacemask = 0x7f0800ac;
  
  /**
   * "loading" sorts before "loading_0", so loading_0 is loading + 1 (0xae), not loading + 0.
   * loading_n is loading + n + 1 for n from 0 to 3. For example, loading_3 = 0xad + 4 = 0xb1.
   * Frame lists built with arithmetic break on that off-by-one. They also break if a name is added
   * between loading_3 and loading_background.
   */
  public static final int loading = 0x7f0800ad;
  
  public static final int loading_0 = 0x7f0800ae;
  
  public static final int loading_1 = 0x7f0800af;
  
  public static final int loading_2 = 0x7f0800b0;
  
  public static final int loading_3 = 0x7f0800b1;
  
  public static final int loading_background = 0x7f0800b2;
  
  public static final int manage_noactive_outtime = 0x7f0800b3;
  
  public static final int manage_noactive_outtimedesc = 0x7f0800b4;
  
  public static final int many_card_business_hall_bg = 0x7f0800b5;
  
  public static final int many_card_business_hall_ed_bg = 0x7f0800b6;
  
  public static final int me_border = 0x7f0800b7;
  
  public static final int me_login_addminor_border = 0x7f0800b8;
  
  public static final int me_notice_border = 0x7f0800b9;
  
  public static final int me_tips_boder = 0x7f0800ba;
  
  public static final int minor_item_list_border = 0x7f0800bb;
  
  public static final int minoralias_border = 0x7f0800bc;
  
  public static final int minorseq_border = 0x7f0800bd;
  
  public static final int mtrl_snackbar_background = 0x7f0800be;
  
  public static final int mtrl_tabs_default_indicator = 0x7f0800bf;
  
  public static final int navigation_empty_icon = 0x7f0800c0;
  
  public static final int normal_bg = 0x7f0800c1;
  
  public static final int notification_action_background = 0x7f0800c2;
  
  public static final int notification_bg = 0x7f0800c3;
  
  public static final int notification_bg_low = 0x7f0800c4;
  
  public static final int notification_bg_low_normal = 0x7f0800c5;
  
  public static final int notification_bg_low_pressed = 0x7f0800c6;
  
  public static final int notification_bg_normal = 0x7f0800c7;
  
  public static final int notification_bg_normal_pressed = 0x7f0800c8;
  
  public static final int notification_icon_background = 0x7f0800c9;
  
  public static final int notification_template_icon_bg = 0x7f0800ca;
  
  public static final int notification_template_icon_low_bg = 0x7f0800cb;
  
  public static final int notification_tile_bg = 0x7f0800cc;
  
  public static final int notify_panel_notification_icon_bg = 0x7f0800cd;
  
  public static final int order_hand_signed_dialog = 0x7f0800ce;
  
  public static final int order_hand_signed_image = 0x7f0800cf;
  
  public static final int order_hand_signed_rounded_corners = 0x7f0800d0;
  
  public static final int order_notify_cancelbutton_boder = 0x7f0800d1;
  
  public static final int order_notify_okbutton_boder = 0x7f0800d2;
  
  public static final int order_notify_okbutton_disable_boder = 0x7f0800d3;
  
  public static final int order_notify_productdetail_boder = 0x7f0800d4;
  
  public static final int productdesc_border = 0x7f0800d5;
  
  public static final int qidongye = 0x7f0800d6;
  
  public static final int qry_filternum_border = 0x7f0800d7;
  
  public static final int red = 0x7f0800d8;
  
  public static final int removeminor_button_border = 0x7f0800d9;
  
  public static final int removeminor_comfirm_backgroud = 0x7f0800da;
  
  public static final int removeminor_numberinfo_border = 0x7f0800db;
  
  public static final int removeminor_numberinfo_detail_border = 0x7f0800dc;
  
  public static final int removeminor_numberinfo_detail_exit_border = 0x7f0800dd;
  
  public static final int removeminor_numberinfo_title = 0x7f0800de;
  
  public static final int search_bar_edit_normal = 0x7f0800df;
  
  public static final int search_bar_edit_pressed = 0x7f0800e0;
  
  public static final int search_bar_edit_selector = 0x7f0800e1;
  
  public static final int search_bar_icon_normal = 0x7f0800e2;
  
  public static final int set_item_list_border = 0x7f0800e3;
  
  public static final int set_logout_border = 0x7f0800e4;
  
  public static final int shape_bg = 0x7f0800e5;
  
  public static final int show_head_toast_bg = 0x7f0800e6;
  
  public static final int sidebar_background = 0x7f0800e7;
  
  public static final int sms_edit_border = 0x7f0800e8;
  
  public static final int smsdetail_recv_boder = 0x7f0800e9;
  
  public static final int smsdetail_send_boder = 0x7f0800ea;
  
  public static final int tag_bg = 0x7f0800eb;
  
  public static final int text_color = 0x7f0800ec;
  
  public static final int tooltip_frame_dark = 0x7f0800ed;
  
  public static final int tooltip_frame_light = 0x7f0800ee;
  
  public static final int upgrademethod_normal = 0x7f0800ef;
  
  public static final int upgrademethod_selected = 0x7f0800f0;
  
  public static final int user_bg = 0x7f0800f1;
  
  public static final int validmsg_border = 0x7f0800f2;
  
  public static final int vice_more_close = 0x7f0800f3;
  
  public static final int vice_more_open = 0x7f0800f4;
  
  /**
   * wxh_dial_0 to wxh_dial_9 hold 0xf5 to 0xfe. In this set, wxh_dial_0 + n equals wxh_dial_n for
   * a digit n from 0 to 9. For example, n = 4 gives 0xf5 + 4 = 0xf9. That holds only while no
   * other name sorts between them. An array of the ten constants indexed by digit keeps working if
   * the IDs move, and it also rejects n outside 0 to 9 instead of landing on an unrelated
   * resource.
   */
  public static final int wxh_dial_0 = 0x7f0800f5;
  
  public static final int wxh_dial_1 = 0x7f0800f6;
  
  public static final int wxh_dial_2 = 0x7f0800f7;
  
  public static final int wxh_dial_3 = 0x7f0800f8;
  
  public static final int wxh_dial_4 = 0x7f0800f9;
  
  public static final int wxh_dial_5 = 0x7f0800fa;
  
  public static final int wxh_dial_6 = 0x7f0800fb;
  
  public static final int wxh_dial_7 = 0x7f0800fc;
  
  public static final int wxh_dial_8 = 0x7f0800fd;
  
  /**
   * wxh_dial_9 takes entry 0xfe, the highest index in this type. The entry field is 16 bits wide,
   * so the next entry would be 0xff and then 0x100 (0x7f080100) without reaching the type byte. Up
   * to 0xffff entries fit before that field overflows.
   */
  public static final int wxh_dial_9 = 0x7f0800fe;
  
  /**
   * Blocks instantiation; the class only carries static constants.
   */
  private R$drawable() {}
}

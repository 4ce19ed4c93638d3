package com.miviria.hikingmap;

public final class R {

    public static final class style {
        public static final int AppRatingBar = 0x7f110008;
        public static final int AppTheme = 0x7f110009;
        public static final int MyButton = 0x7f110102;
        public static final int MyTheme_Splash = 0x7f110103;
        public static final int NPWidget = 0x7f110104;
        public static final int NPWidget_Holo_Light_NumberPicker = 0x7f110105;
        public static final int NPWidget_Holo_NumberPicker = 0x7f110106;
        public static final int NPWidget_NumberPicker = 0x7f110107;
        public static final int ShadowStyleTextTheme = 0x7f110127;
        public static final int TextAppearance_TabPageIndicator = 0x7f1101ac;
        public static final int Theme_PageIndicatorDefaults = 0x7f110200;
        public static final int WarpLinearLayoutDefault = 0x7f110233;
        public static final int Widget = 0x7f110234;
        public static final int Widget_IconPageIndicator = 0x7f11028b;
        public static final int Widget_TabPageIndicator = 0x7f1102ef;
        public static final int daily_record_user_info = 0x7f1102f8;
        public static final int daily_record_user_info_blue = 0x7f1102f9;
        public static final int daily_record_user_info_btn = 0x7f1102fa;
        public static final int daily_user_title = 0x7f1102fb;
        public static final int frag_home_data_txt = 0x7f1102fc;
        public static final int frag_home_title_txt = 0x7f1102fd;
        public static final int frg_type_title = 0x7f1102fe;
        public static final int general_btn = 0x7f1102ff;
        public static final int goal_number = 0x7f110300;
        public static final int goal_unit = 0x7f110301;
        public static final int gps_data_txt = 0x7f110302;
        public static final int home_gole_txt = 0x7f110303;
        public static final int list_item = 0x7f110304;
        public static final int login_btn = 0x7f110305;
        public static final int login_input_edit = 0x7f110306;
        public static final int login_input_label = 0x7f110307;
        public static final int login_more_label = 0x7f110308;
        public static final int main_tab_button = 0x7f110309;
        public static final int modal_num = 0x7f11030a;
        public static final int mw_action_btn_txt = 0x7f11030b;
        public static final int mw_checkbox = 0x7f11030c;
        public static final int mw_spinner_txt = 0x7f11030d;
        public static final int normal_text = 0x7f11030e;
        public static final int personal_summary_btn = 0x7f11030f;
        public static final int personal_summary_month = 0x7f110310;
        public static final int radio_style_workout_type = 0x7f110311;
        public static final int record_edit_desc = 0x7f110312;
        public static final int record_edit_edit = 0x7f110313;
        public static final int record_edit_label = 0x7f110314;
        public static final int record_edit_label_small = 0x7f110315;
        public static final int record_edit_spinner_txt = 0x7f110316;
        public static final int record_edit_title = 0x7f110317;
        public static final int shoes_edit_label = 0x7f110318;
        public static final int simple_dlg_title = 0x7f110319;
        public static final int sport_action_btn = 0x7f11031a;
        public static final int sport_ask_btn = 0x7f11031b;
        public static final int sport_db_big_val = 0x7f11031c;
        public static final int sport_db_lab = 0x7f11031d;
        public static final int sport_db_main_lab = 0x7f11031e;
        public static final int sport_db_main_val = 0x7f11031f;
        public static final int sport_db_small_val = 0x7f110320;
        public static final int sport_map_big_val = 0x7f110321;
        public static final int sport_map_lab = 0x7f110322;
        public static final int sport_map_main_val = 0x7f110323;
        public static final int sport_map_small_val = 0x7f110324;
        public static final int tab_button_club_function = 0x7f110325;
        public static final int tabbar_txt = 0x7f110326;
        public static final int toolbar_txt = 0x7f110327;
        public static final int topbar_subtitle = 0x7f110329;
        public static final int topbar_title = 0x7f11032a;
        public static final int tr_big_click = 0x7f11032b;
        public static final int tr_dist_label = 0x7f11032c;
        public static final int tr_dist_value = 0x7f11032d;
        public static final int tr_pace_label = 0x7f11032e;
        public static final int tr_txt_black = 0x7f11032f;
        public static final int tr_txt_click = 0x7f110330;
        public static final int tr_txt_darkgray = 0x7f110331;
        public static final int tr_txt_discription = 0x7f110332;
        public static final int tr_txt_gray = 0x7f110333;
        public static final int tr_txt_laptable = 0x7f110334;
        public static final int tr_txt_pacetable = 0x7f110335;
        public static final int workout_type_title = 0x7f110336;

        private style() {}
    }

    public static final class styleable {
        public static final int BezelImageView_borderDrawable = 0;
        public static final int BezelImageView_desaturateOnPress = 1;
        public static final int BezelImageView_maskDrawable = 2;
        public static final int CirclePageIndicator_android_background = 1;
        public static final int CirclePageIndicator_android_orientation = 0;
        public static final int CirclePageIndicator_centered = 2;
        public static final int CirclePageIndicator_fillColor = 3;
        public static final int CirclePageIndicator_pageColor = 4;
        public static final int CirclePageIndicator_radius = 5;
        public static final int CirclePageIndicator_snap = 6;
        public static final int CirclePageIndicator_strokeColor = 7;
        public static final int CirclePageIndicator_strokeWidth = 8;
        public static final int DashedLine_setColor = 0;
        public static final int LinePageIndicator_android_background = 0;
        public static final int LinePageIndicator_centered = 1;
        public static final int LinePageIndicator_gapWidth = 2;
        public static final int LinePageIndicator_lineWidth = 3;
        public static final int LinePageIndicator_selectedColor = 4;
        public static final int LinePageIndicator_strokeWidth = 5;
        public static final int LinePageIndicator_unselectedColor = 6;
        public static final int MwTextView_customFontFamily = 0;
        public static final int NewClubView_subTitle = 0;
        public static final int NumberPicker_internalLayout = 0;
        public static final int NumberPicker_internalMaxHeight = 1;
        public static final int NumberPicker_internalMaxWidth = 2;
        public static final int NumberPicker_internalMinHeight = 3;
        public static final int NumberPicker_internalMinWidth = 4;
        public static final int NumberPicker_selectionDivider = 5;
        public static final int NumberPicker_selectionDividerHeight = 6;
        public static final int NumberPicker_selectionDividersDistance = 7;
        public static final int NumberPicker_solidColor = 8;
        public static final int NumberPicker_virtualButtonPressedDrawable = 9;
        public static final int TitlePageIndicator_android_background = 2;
        public static final int TitlePageIndicator_android_textColor = 1;
        public static final int TitlePageIndicator_android_textSize = 0;
        public static final int TitlePageIndicator_clipPadding = 3;
        public static final int TitlePageIndicator_footerColor = 4;
        public static final int TitlePageIndicator_footerIndicatorHeight = 5;
        public static final int TitlePageIndicator_footerIndicatorStyle = 6;
        public static final int TitlePageIndicator_footerIndicatorUnderlinePadding = 7;
        public static final int TitlePageIndicator_footerLineHeight = 8;
        public static final int TitlePageIndicator_footerPadding = 9;
        public static final int TitlePageIndicator_linePosition = 10;
        public static final int TitlePageIndicator_selectedBold = 11;
        public static final int TitlePageIndicator_selectedColor = 12;
        public static final int TitlePageIndicator_titlePadding = 13;
        public static final int TitlePageIndicator_topPadding = 14;
        public static final int UnderlinePageIndicator_android_background = 0;
        public static final int UnderlinePageIndicator_fadeDelay = 1;
        public static final int UnderlinePageIndicator_fadeLength = 2;
        public static final int UnderlinePageIndicator_fades = 3;
        public static final int UnderlinePageIndicator_selectedColor = 4;
        public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
        public static final int ViewPagerIndicator_vpiIconPageIndicatorStyle = 1;
        public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle = 2;
        public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 3;
        public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 4;
        public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 5;
        public static final int WarpLinearLayout_grivate = 0;
        public static final int WarpLinearLayout_horizontal_Space = 1;
        public static final int WarpLinearLayout_isFull = 2;
        public static final int WarpLinearLayout_vertical_Space = 3;
        public static final int[] BezelImageView = { 0x7f04004f, 0x7f040123, 0x7f0401f9 };
        public static final int[] CirclePageIndicator = { 0x010100c4, 0x010100d4, 0x7f0400ab, 0x7f04016a, 0x7f040237, 0x7f04025d, 0x7f040289, 0x7f0402a1, 0x7f0402a2 };
        public static final int[] DashedLine = { 0x7f040275 };
        public static final int[] LinePageIndicator = { 0x010100d4, 0x7f0400ab, 0x7f040181, 0x7f0401e4, 0x7f040270, 0x7f0402a2, 0x7f040320 };
        public static final int[] MwTextView = { 0x7f04011c };
        public static final int[] NewClubView = { 0x7f0402a4 };
        public static final int[] NumberPicker = { 0x7f0401a8, 0x7f0401a9, 0x7f0401aa, 0x7f0401ab, 0x7f0401ac, 0x7f040271, 0x7f040272, 0x7f040273, 0x7f04028a, 0x7f040327 };
        public static final int[] TitlePageIndicator = { 0x01010095, 0x01010098, 0x010100d4, 0x7f0400c9, 0x7f040179, 0x7f04017a, 0x7f04017b, 0x7f04017c, 0x7f04017d, 0x7f04017e, 0x7f0401e2, 0x7f04026f, 0x7f040270, 0x7f040303, 0x7f04030e };
        public static final int[] UnderlinePageIndicator = { 0x010100d4, 0x7f040162, 0x7f040163, 0x7f040164, 0x7f040270 };
        public static final int[] ViewPagerIndicator = { 0x7f040329, 0x7f04032a, 0x7f04032b, 0x7f04032c, 0x7f04032d, 0x7f04032e };
        public static final int[] WarpLinearLayout = { 0x7f040183, 0x7f040197, 0x7f0401ae, 0x7f040325 };

        private styleable() {}
    }

    public static final class xml {
        public static final int fileprovider = 0x7f130001;

        private xml() {}
    }
}

package com.jalmebex;

public final class R {

    public static final class anim {
        public static final int actionsheet_dialog_in = 2130968576;
        public static final int actionsheet_dialog_out = 2130968577;
        public static final int anim_loading = 2130968579;
        public static final int anima_slide_left_in = 2130968580;
        public static final int anima_slide_left_out = 2130968581;
        public static final int anima_slide_right_in = 2130968582;
        public static final int anima_slide_right_out = 2130968583;
        public static final int pstyle = 2130968594;
        public static final int slide_in_from_bottom = 2130968598;
        public static final int slide_in_from_top = 2130968599;
        public static final int slide_out_to_bottom = 2130968600;
        public static final int slide_out_to_top = 2130968601;
    }

    public static final class attr {
        public static final int dan_border_color = 2130772019;
        public static final int dan_border_width = 2130772018;
        public static final int ptrAdapterViewBackground = 2130772015;
        public static final int ptrAnimationStyle = 2130772011;
        public static final int ptrDrawable = 2130772005;
        public static final int ptrDrawableBottom = 2130772017;
        public static final int ptrDrawableEnd = 2130772007;
        public static final int ptrDrawableStart = 2130772006;
        public static final int ptrDrawableTop = 2130772016;
        public static final int ptrHeaderBackground = 2130772000;
        public static final int ptrHeaderSubTextColor = 2130772002;
        public static final int ptrHeaderTextAppearance = 2130772009;
        public static final int ptrHeaderTextColor = 2130772001;
        public static final int ptrListViewExtrasEnabled = 2130772013;
        public static final int ptrMode = 2130772003;
        public static final int ptrOverScroll = 2130772008;
        public static final int ptrRefreshableViewBackground = 2130771999;
        public static final int ptrRotateDrawableWhilePulling = 2130772014;
        public static final int ptrScrollingWhileRefreshingEnabled = 2130772012;
        public static final int ptrShowIndicator = 2130772004;
        public static final int ptrSubHeaderTextAppearance = 2130772010;
    }

    public static final class color {
        public static final int a_black = 2131165249;
        public static final int actionbar_title_color = 2131165203;
        public static final int actionsheet_blue = 2131165251;
        public static final int actionsheet_gray = 2131165253;
        public static final int actionsheet_red = 2131165252;
        public static final int activity_background = 2131165204;
        public static final int alertdialog_line = 2131165250;
        public static final int app_bg = 2131165207;
        public static final int background_white = 2131165205;
        public static final int background_white_sel = 2131165206;
        public static final int black = 2131165216;
        public static final int black_light = 2131165217;
        public static final int btn_red = 2131165218;
        public static final int contents_text = 2131165224;
        public static final int dan_com_selected = 2131165223;
        public static final int encode_view = 2131165225;
        public static final int gradient_end = 2131165222;
        public static final int gradient_start = 2131165221;
        public static final int help_button_view = 2131165226;
        public static final int help_view = 2131165227;
        public static final int line_black = 2131165201;
        public static final int possible_result_points = 2131165228;
        public static final int result_image_border = 2131165229;
        public static final int result_minor_text = 2131165230;
        public static final int result_points = 2131165231;
        public static final int result_text = 2131165232;
        public static final int result_view = 2131165233;
        public static final int sbc_header_text = 2131165234;
        public static final int sbc_header_view = 2131165235;
        public static final int sbc_layout_view = 2131165237;
        public static final int sbc_list_item = 2131165236;
        public static final int sbc_page_number_text = 2131165238;
        public static final int sbc_snippet_text = 2131165239;
        public static final int share_text = 2131165240;
        public static final int share_view = 2131165241;
        public static final int status_text = 2131165243;
        public static final int status_view = 2131165242;
        public static final int tabs_bg = 2131165219;
        public static final int tabs_bg_sel = 2131165220;
        public static final int text_black_dark = 2131165209;
        public static final int text_black_light = 2131165208;
        public static final int text_green = 2131165211;
        public static final int text_green_light = 2131165212;
        public static final int text_green_poptitle = 2131165213;
        public static final int text_red = 2131165210;
        public static final int text_yellow = 2131165215;
        public static final int text_yellow_light = 2131165214;
        public static final int trans = 2131165248;
        public static final int transparent = 2131165244;
        public static final int viewfinder_frame = 2131165245;
        public static final int viewfinder_laser = 2131165246;
        public static final int viewfinder_mask = 2131165247;
        public static final int white = 2131165202;
    }

    public static final class dimen {
        public static final int dp1 = 2131361811;
        public static final int dp10 = 2131361815;
        public static final int dp100 = 2131361824;
        public static final int dp120 = 2131361825;
        public static final int dp15 = 2131361816;
        public static final int dp150 = 2131361826;
        public static final int dp180 = 2131361827;
        public static final int dp2 = 2131361812;
        public static final int dp20 = 2131361817;
        public static final int dp200 = 2131361828;
        public static final int dp250 = 2131361829;
        public static final int dp280 = 2131361830;
        public static final int dp3 = 2131361813;
        public static final int dp30 = 2131361818;
        public static final int dp300 = 2131361831;
        public static final int dp40 = 2131361819;
        public static final int dp400 = 2131361832;
        public static final int dp5 = 2131361814;
        public static final int dp50 = 2131361820;
        public static final int dp60 = 2131361821;
        public static final int dp70 = 2131361822;
        public static final int dp80 = 2131361823;
        public static final int header_footer_left_right_padding = 2131361808;
        public static final int header_footer_top_bottom_padding = 2131361809;
        public static final int indicator_corner_radius = 2131361806;
        public static final int indicator_internal_padding = 2131361807;
        public static final int indicator_right_padding = 2131361805;
        public static final int my_text_size1 = 2131361837;
        public static final int my_text_size2 = 2131361836;
        public static final int my_text_size3 = 2131361835;
        public static final int my_text_size4 = 2131361834;
        public static final int my_text_size5 = 2131361833;
        public static final int my_titlebar_height = 2131361810;
    }

    public static final class drawable {
        public static final int actionsheet_bottom_normal = 2130837505;
        public static final int actionsheet_bottom_pressed = 2130837506;
        public static final int actionsheet_bottom_selector = 2130837507;
        public static final int actionsheet_middle_normal = 2130837508;
        public static final int actionsheet_middle_pressed = 2130837509;
        public static final int actionsheet_middle_selector = 2130837510;
        public static final int actionsheet_single_normal = 2130837511;
        public static final int actionsheet_single_pressed = 2130837512;
        public static final int actionsheet_single_selector = 2130837513;
        public static final int actionsheet_top_normal = 2130837514;
        public static final int actionsheet_top_pressed = 2130837515;
        public static final int actionsheet_top_selector = 2130837516;
        public static final int btn_com_sqdl_addpic_addbox = 2130837533;
        public static final int default_ptr_flip = 2130837577;
        public static final int default_ptr_rotate = 2130837578;
        public static final int friends_sends_pictures_no = 2130837610;
        public static final int gou_normal = 2130837627;
        public static final int gou_selected = 2130837628;
        public static final int ic_com_loading1 = 2130837703;
        public static final int ic_com_loading2 = 2130837704;
        public static final int ic_empty_pic = 2130837705;
        public static final int ic_net_work_broken = 2130837708;
        public static final int ic_no_data = 2130837709;
        public static final int ic_not_found_pic = 2130837710;
        public static final int ic_refresh_nor = 2130837719;
        public static final int indicator_arrow = 2130837728;
        public static final int indicator_bg_bottom = 2130837729;
        public static final int indicator_bg_top = 2130837730;
        public static final int search_cancel = 2130837911;
        public static final int sel_com = 2130837912;
        public static final int shape_loading = 2130837924;
    }

    public static final class id {
        public static final int body = 2131100058;
        public static final int both = 2131099656;
        public static final int btnback = 2131100055;
        public static final int btnright = 2131100057;
        public static final int danHorizontalScrollView1 = 2131100601;
        public static final int disabled = 2131099653;
        public static final int fl_inner = 2131100558;
        public static final int flip = 2131099661;
        public static final int gridview = 2131099662;
        public static final int ibDelete = 2131100246;
        public static final int image = 2131100425;
        public static final int imageButton1 = 2131100554;
        public static final int imageView = 2131100427;
        public static final int imageView1 = 2131099677;
        public static final int indicator = 2131099879;
        public static final int info = 2131100428;
        public static final int ivAddImgView = 2131100245;
        public static final int ivAnim = 2131100555;
        public static final int lLayout_content = 2131100705;
        public static final int layoutPictrueBrowse = 2131100538;
        public static final int listView = 2131100298;
        public static final int loading = 2131100426;
        public static final int loadingLay = 2131100297;
        public static final int manualOnly = 2131099657;
        public static final int num = 2131100429;
        public static final int pbLoadMore = 2131100557;
        public static final int pager = 2131100155;
        public static final int progressBar1 = 2131100267;
        public static final int pullDownFromTop = 2131099658;
        public static final int pullFromEnd = 2131099655;
        public static final int pullFromStart = 2131099654;
        public static final int pullUpFromBottom = 2131099659;
        public static final int pull_to_refresh_image = 2131100559;
        public static final int pull_to_refresh_progress = 2131100560;
        public static final int pull_to_refresh_sub_text = 2131100562;
        public static final int pull_to_refresh_text = 2131100561;
        public static final int pulldown_footer_loadingss = 2131100564;
        public static final int pulldown_footer_text = 2131100563;
        public static final int rotate = 2131099660;
        public static final int sLayout_content = 2131100704;
        public static final int scrollview = 2131099664;
        public static final int selectImage = 2131100433;
        public static final int tag_imgs = 2131099665;
        public static final int textView1 = 2131099678;
        public static final int title = 2131100056;
        public static final int top = 2131099652;
        public static final int tvFooter = 2131100556;
        public static final int tv_id = 2131100532;
        public static final int txt_cancel = 2131100706;
        public static final int txt_title = 2131100703;
        public static final int webview = 2131099663;
    }

    public static final class layout {
        public static final int activity_select_phone = 2130903092;
        public static final int com_add_imageview = 2130903122;
        public static final int custom_toast = 2130903127;
        public static final int dialog_progress = 2130903132;
        public static final int fragment_photofolder = 2130903139;
        public static final int fragment_photoselect = 2130903140;
        public static final int item_pager_image = 2130903154;
        public static final int item_photofolder = 2130903155;
        public static final int item_selectphoto = 2130903158;
        public static final int net_work_broken = 2130903173;
        public static final int notify_item_upgrade = 2130903178;
        public static final int pictrue_browser_activity = 2130903181;
        public static final int pull_to_refresh_empty = 2130903186;
        public static final int pull_to_refresh_empty_animation = 2130903187;
        public static final int pull_to_refresh_footer = 2130903188;
        public static final int pull_to_refresh_header_horizontal = 2130903189;
        public static final int pull_to_refresh_header_vertical = 2130903190;
        public static final int pulldown_footer = 2130903191;
        public static final int test = 2130903201;
        public static final int upgrade_notify = 2130903230;
        public static final int view_actionsheet = 2130903231;
    }

    public static final class string {
        public static final int app_name = 2131492871;
        public static final int pull_to_refresh_from_bottom_pull_label = 2131492867;
        public static final int pull_to_refresh_from_bottom_refreshing_label = 2131492869;
        public static final int pull_to_refresh_from_bottom_release_label = 2131492868;
        public static final int pull_to_refresh_pull_label = 2131492870;
        public static final int pull_to_refresh_pull_labels = 2131492864;
        public static final int pull_to_refresh_refreshing_label = 2131492866;
        public static final int pull_to_refresh_release_label = 2131492865;
    }

    public static final class style {
        public static final int ActionSheetDialogAnimation = 2131427336;
        public static final int ActionSheetDialogStyle = 2131427335;
        public static final int AppBaseTheme = 2131427333;
        public static final int AppTheme = 2131427334;
    }

    public static final class styleable {
        public static final int[] DanCircleImageView = {R.attr.dan_border_width, R.attr.dan_border_color};
        public static final int[] PullToRefresh = {R.attr.ptrRefreshableViewBackground, R.attr.ptrHeaderBackground, R.attr.ptrHeaderTextColor, R.attr.ptrHeaderSubTextColor, R.attr.ptrMode, R.attr.ptrShowIndicator, R.attr.ptrDrawable, R.attr.ptrDrawableStart, R.attr.ptrDrawableEnd, R.attr.ptrOverScroll, R.attr.ptrHeaderTextAppearance, R.attr.ptrSubHeaderTextAppearance, R.attr.ptrAnimationStyle, R.attr.ptrScrollingWhileRefreshingEnabled, R.attr.ptrListViewExtrasEnabled, R.attr.ptrRotateDrawableWhilePulling, R.attr.ptrAdapterViewBackground, R.attr.ptrDrawableTop, R.attr.ptrDrawableBottom};
        public static final int PullToRefresh_ptrAdapterViewBackground = 16;
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrDrawableBottom = 18;
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        public static final int PullToRefresh_ptrDrawableStart = 7;
        public static final int PullToRefresh_ptrDrawableTop = 17;
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
        public static final int PullToRefresh_ptrMode = 4;
        public static final int PullToRefresh_ptrOverScroll = 9;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
        public static final int PullToRefresh_ptrShowIndicator = 5;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
        public static final int DanCircleImageView_dan_border_width = 0;
        public static final int DanCircleImageView_dan_border_color = 1;
    }
}

package com.ixvotec.commondialog;

public final class R {

	public static final class drawable {

		public static final int ixvotec_common_dialog_enable_dialog_left_btn_bkg = 2131230831;
		public static final int ixvotec_common_dialog_enable_dialog_right_btn_bkg = 2131230832;
		public static final int ixvotec_common_dialog_left_btn_bkg = 2131230833;
		public static final int ixvotec_common_dialog_right_btn_bkg = 2131230834;
		public static final int ixvotec_boost_tag_ic_closed = 2131230830;

		public static final int ixvotec_dialog_left_button_bkg_pressed = 2131230835;
		public static final int ixvotec_dialog_right_button_bkg_pressed = 2131230836;


		public static final int ixvotec_bg_gdpr_dialog_circle_selected = 2131230829;
		public static final int ixvotec_bg_gdpr_dialog_circle_normal = 2131230828;
		public static final int ixvotec__gdpr_pic_game = 2131230826;

		public static final int ixvotec_gdpr_dialog_scrollbar = 2131230837;

		public static final int ixvotec_bg_gdpr_dialog = 2131230827;

	/*引入资源图片*/
		/*登录按钮相关*/
		public static final int common_full_open_on_phone = 2131230883;
		public static final int common_google_signin_btn_icon_dark = 2131230884;
		public static final int common_google_signin_btn_icon_dark_focused = 2131230885;
		public static final int common_google_signin_btn_icon_dark_normal = 2131230886;
		public static final int common_google_signin_btn_icon_dark_normal_background = 2131230887;
		public static final int common_google_signin_btn_icon_disabled = 2131230888;
		public static final int common_google_signin_btn_icon_light = 2131230889;
		public static final int common_google_signin_btn_icon_light_focused = 2131230890;
		public static final int common_google_signin_btn_icon_light_normal = 2131230891;
		public static final int common_google_signin_btn_icon_light_normal_background = 2131230892;
		public static final int common_google_signin_btn_text_dark = 2131230893;
		public static final int common_google_signin_btn_text_dark_focused = 2131230894;
		public static final int common_google_signin_btn_text_dark_normal = 2131230895;
		public static final int common_google_signin_btn_text_dark_normal_background = 2131230896;
		public static final int common_google_signin_btn_text_disabled = 2131230897;
		public static final int common_google_signin_btn_text_light = 2131230898;
		public static final int common_google_signin_btn_text_light_focused = 2131230899;
		public static final int common_google_signin_btn_text_light_normal = 2131230900;
		public static final int common_google_signin_btn_text_light_normal_background = 2131230901;

		/*授权相关*/
		public static final int googleg_disabled_color_18 = 2131230910;
		public static final int googleg_standard_color_18 = 2131230911;

	}

	public static final class style{

        public static final int dialog = 2131624354;
	}

	public static final class layout {

		public static final int ixvotec_dialog_gdpr_cancel_main_layout = 2131427363;
		public static final int ixvotec_dialog_gdpr_policy_main_layout = 2131427364;
		public static final int ixvotec_pager_gdpr_dialog_layout = 2131427365;
	}

	public static final class id {

		public static final int adjust_height = 2131296285;
		public static final int adjust_width = 2131296286;
		public static final int auto = 2131296292;
		public static final int bottom_desc = 2131296299;
		public static final int content = 2131296332;
		public static final int dark = 2131296337;
		public static final int icon_only = 2131296371;
		public static final int light = 2131296388;
		public static final int main_content = 2131296398;
		public static final int none = 2131296415;
		public static final int standard = 2131296479;
		public static final int wide = 2131296533;

		public static final int dot_layout = 2131296348;
		public static final int pager_content = 2131296423;
		public static final int main_pager = 2131296399;
		public static final int root = 2131296443;

		public static final int exit_btn = 2131296356;
		public static final int next_btn = 2131296412;

		public static final int close_btn = 2131296318;

		public static final int pager_image = 2131296424;
		public static final int pager_title = 2131296426;
		public static final int pager_scrollview = 2131296425;

	}

	public static final class string{

		public static final int gdpr_custom_title = 2131558488;
		public static final int gdpr_custom_content = 2131558487;

		public static final int gdpr_policy_content = 2131558489;
		public static final int gdpr_policy_title = 2131558492;
		public static final int gdpr_policy_dialog_out_desc = 2131558491;
		public static final int gdpr_policy_dialog_button = 2131558490;

		/*登录按钮相关*/
		public static final int common_google_play_services_enable_button = 2131558463;
		public static final int common_google_play_services_enable_text = 2131558464;
		public static final int common_google_play_services_enable_title = 2131558465;
		public static final int common_google_play_services_install_button = 2131558466;
		public static final int common_google_play_services_install_text = 2131558467;
		public static final int common_google_play_services_install_title = 2131558468;
		public static final int common_google_play_services_notification_ticker = 2131558470;
		public static final int common_google_play_services_unknown_issue = 2131558471;
		public static final int common_google_play_services_unsupported_text = 2131558472;
		public static final int common_google_play_services_update_button = 2131558473;
		public static final int common_google_play_services_update_text = 2131558474;
		public static final int common_google_play_services_update_title = 2131558475;
		public static final int common_google_play_services_updating_text = 2131558476;
		public static final int common_google_play_services_wear_update_text = 2131558477;
		public static final int common_open_on_phone = 2131558478;
		public static final int common_signin_button_text = 2131558479;
		public static final int common_signin_button_text_long = 2131558480;

		/*退出弹窗内容*/
        public static final int gdpr_cancel_dialog_desc = 2131558486;
        public static final int gdpr_cancel_dialog_button = 2131558484;
        public static final int gdpr_cancel_dialog_button_exit = 2131558485;


    }

    public static final class color{

        public static final int black = 2131099678;
        public static final int white = 2131099788;
        public static final int light_white = 2131099749;
        public static final int font_blue = 2131099742;
        public static final int light_gray = 2131099748;

        public static final int common_google_signin_btn_text_dark = 2131099715;
        public static final int common_google_signin_btn_text_dark_default = 2131099716;
        public static final int common_google_signin_btn_text_dark_disabled = 2131099717;
        public static final int common_google_signin_btn_text_dark_focused = 2131099718;
        public static final int common_google_signin_btn_text_dark_pressed = 2131099719;
        public static final int common_google_signin_btn_text_light = 2131099720;
        public static final int common_google_signin_btn_text_light_default = 2131099721;
        public static final int common_google_signin_btn_text_light_disabled = 2131099722;
        public static final int common_google_signin_btn_text_light_focused = 2131099723;
        public static final int common_google_signin_btn_text_light_pressed = 2131099724;
        public static final int common_google_signin_btn_tint = 2131099725;

		public static final int gdpr_dialog_click_text = 2131099745;

	}

    public static final class attr {

        public static final int scopeUris = 2130968848;
        public static final int colorScheme = 2130968677;
        public static final int buttonSize = 2130968647;
        public static final int circleCrop = 2130968660;
        public static final int imageAspectRatioAdjust = 2130968773;
        public static final int imageAspectRatio = 2130968772;
    }



    public static final class integer{
        public static final int google_play_services_version = 2131361799;
    }

	public static final class styleable {

		// 定义style
		public static final int[] LoadingImageView = new int[] {
				R.attr.circleCrop,
				R.attr.imageAspectRatio,
				R.attr.imageAspectRatioAdjust
		};

		public static final int LoadingImageView_imageAspectRatioAdjust = 2;
		public static final int LoadingImageView_imageAspectRatio = 1;
		public static final int LoadingImageView_circleCrop = 0;

        /*style*/
        public static final int[] SignInButton = new int[]{
                R.attr.buttonSize,
                R.attr.colorScheme,
                R.attr.scopeUris
        };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
	}
}

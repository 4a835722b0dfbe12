package com.cymeza.googleanalytics;

public final class R {
    public static final class attr {
        public static final int adSize = 0x7f01002d;
        public static final int adSizes = 0x7f01002e;
        public static final int adUnitId = 0x7f01002f;
        public static final int buttonSize = 0x7f010137;
        public static final int circleCrop = 0x7f010108;
        public static final int colorScheme = 0x7f010138;
        public static final int imageAspectRatio = 0x7f010107;
        public static final int imageAspectRatioAdjust = 0x7f010106;
        public static final int scopeUris = 0x7f010139;
    }
    public static final class styleable {
        /**
         * Attributes that are used with the AdsAttrs.
         */
        public static final int[] AdsAttrs = {
            0x7f01002d, 0x7f01002e, 0x7f01002f
        };
        /**
         * <p>This symbol is the offset where the {@link com.cymeza.googleanalytics.R.attr#adSize}
         * attribute's value can be found in the {@link #AdsAttrs} array.
         */
        public static final int AdsAttrs_adSize = 0;
        /**
         * <p>This symbol is the offset where the {@link com.cymeza.googleanalytics.R.attr#adSizes}
         * attribute's value can be found in the {@link #AdsAttrs} array.
         */
        public static final int AdsAttrs_adSizes = 1;
        /**
         * <p>This symbol is the offset where the {@link com.cymeza.googleanalytics.R.attr#adUnitId}
         * attribute's value can be found in the {@link #AdsAttrs} array.
         */
        public static final int AdsAttrs_adUnitId = 2;
        /**
         * Attributes that are used with the LoadingImageView.
         */
        public static final int[] LoadingImageView = {
            0x7f010106, 0x7f010107, 0x7f010108
        };
        /**
         * <p>This symbol is the offset where the {@link com.cymeza.googleanalytics.R.attr#circleCrop}
         * attribute's value can be found in the {@link #LoadingImageView} array.
         */
        public static final int LoadingImageView_circleCrop = 2;
        /**
         * <p>This symbol is the offset where the {@link com.cymeza.googleanalytics.R.attr#imageAspectRatio}
         * attribute's value can be found in the {@link #LoadingImageView} array.
         */
        public static final int LoadingImageView_imageAspectRatio = 1;
        /**
         * <p>This symbol is the offset where the {@link com.cymeza.googleanalytics.R.attr#imageAspectRatioAdjust}
         * attribute's value can be found in the {@link #LoadingImageView} array.
         */
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        /**
         * Attributes that are used with the SignInButton.
         */
        public static final int[] SignInButton = {
            0x7f010137, 0x7f010138, 0x7f010139
        };
        /**
         * <p>This symbol is the offset where the {@link com.cymeza.googleanalytics.R.attr#buttonSize}
         * attribute's value can be found in the {@link #SignInButton} array.
         */
        public static final int SignInButton_buttonSize = 0;
        /**
         * <p>This symbol is the offset where the {@link com.cymeza.googleanalytics.R.attr#colorScheme}
         * attribute's value can be found in the {@link #SignInButton} array.
         */
        public static final int SignInButton_colorScheme = 1;
        /**
         * <p>This symbol is the offset where the {@link com.cymeza.googleanalytics.R.attr#scopeUris}
         * attribute's value can be found in the {@link #SignInButton} array.
         */
        public static final int SignInButton_scopeUris = 2;
    }
    public static final class string {
        public static final int app_name = 0x7f07008f;
        public static final int common_google_play_services_enable_button = 0x7f07002a;
        public static final int common_google_play_services_enable_text = 0x7f07002b;
        public static final int common_google_play_services_enable_title = 0x7f07002c;
        public static final int common_google_play_services_install_button = 0x7f07002d;
        public static final int common_google_play_services_install_text = 0x7f07002e;
        public static final int common_google_play_services_install_title = 0x7f07002f;
        public static final int common_google_play_services_notification_ticker = 0x7f070030;
        public static final int common_google_play_services_unknown_issue = 0x7f070031;
        public static final int common_google_play_services_unsupported_text = 0x7f070032;
        public static final int common_google_play_services_update_button = 0x7f070033;
        public static final int common_google_play_services_update_text = 0x7f070034;
        public static final int common_google_play_services_update_title = 0x7f070035;
        public static final int common_google_play_services_updating_text = 0x7f070036;
        public static final int common_google_play_services_wear_update_text = 0x7f070037;
        public static final int common_open_on_phone = 0x7f070038;
        public static final int common_signin_button_text = 0x7f070039;
        public static final int common_signin_button_text_long = 0x7f07003a;
    }
    public static final class integer {
        public static final int google_play_services_version = 0x7f0b0007;
    }
    public static final class id {
        public static final int adjust_height = 0x7f0d0050;
        public static final int adjust_width = 0x7f0d0051;
        public static final int auto = 0x7f0d0037;
        public static final int button = 0x7f0d0068;
        public static final int center = 0x7f0d0039;
        public static final int dark = 0x7f0d0060;
        public static final int icon_only = 0x7f0d005d;
        public static final int light = 0x7f0d0061;
        public static final int none = 0x7f0d0025;
        public static final int normal = 0x7f0d0021;
        public static final int radio = 0x7f0d008a;
        public static final int standard = 0x7f0d005e;
        public static final int text = 0x7f0d0014;
        public static final int text2 = 0x7f0d0015;
        public static final int wide = 0x7f0d005f;
        public static final int wrap_content = 0x7f0d0036;
    }
    public static final class drawable {
      public static final int ic_plusone_medium_off_client=0x7f0200a4;
      public static final int ic_plusone_small_off_client=0x7f0200a5;
      public static final int ic_plusone_standard_off_client=0x7f0200a6;
      public static final int ic_plusone_tall_off_client=0x7f0200a7;
      public static final int googleg_disabled_color_18=0x7f020090;
      public static final int googleg_standard_color_18=0x7f020091;
      public static final int common_full_open_on_phone=0x7f020072;
      public static final int common_google_signin_btn_icon_light_normal=0x7f02007a;
      public static final int common_google_signin_btn_icon_light_normal_background=0x7f02007b;
      public static final int common_google_signin_btn_text_light=0x7f020081;
      public static final int common_google_signin_btn_text_light_focused=0x7f020082;
      public static final int common_google_signin_btn_text_light_normal=0x7f020083;
      public static final int common_google_signin_btn_text_light_normal_background=0x7f020084;
      public static final int common_google_signin_btn_icon_dark=0x7f020073;
      public static final int common_google_signin_btn_icon_dark_focused=0x7f020074;
      public static final int common_google_signin_btn_icon_dark_normal=0x7f020075;
      public static final int common_google_signin_btn_icon_dark_normal_background=0x7f020076;
      public static final int common_google_signin_btn_icon_disabled=0x7f020077;
      public static final int common_google_signin_btn_text_dark=0x7f02007c;
      public static final int common_google_signin_btn_text_dark_focused=0x7f02007d;
      public static final int common_google_signin_btn_text_dark_normal=0x7f02007e;
      public static final int common_google_signin_btn_text_dark_normal_background=0x7f02007f;
      public static final int common_google_signin_btn_text_disabled=0x7f020080;
      public static final int common_google_signin_btn_icon_light=0x7f020078;
      public static final int common_google_signin_btn_icon_light_focused=0x7f020079;

    }
    public static final class color {
      public static final int common_google_signin_btn_text_dark=0x7f0c0091;
      public static final int common_google_signin_btn_text_dark_default=0x7f0c002c;
      public static final int common_google_signin_btn_text_dark_disabled=0x7f0c002d;
      public static final int common_google_signin_btn_text_dark_focused=0x7f0c002e;
      public static final int common_google_signin_btn_text_dark_pressed=0x7f0c002f;
      public static final int common_google_signin_btn_text_light=0x7f0c0092;
      public static final int common_google_signin_btn_text_light_default=0x7f0c0030;
      public static final int common_google_signin_btn_text_light_disabled=0x7f0c0031;
      public static final int common_google_signin_btn_text_light_focused=0x7f0c0032;
      public static final int common_google_signin_btn_text_light_pressed=0x7f0c0033;
      public static final int common_google_signin_btn_tint=0x7f0c0093;

    }
    public static final class style {
        public static final int Theme_IAPTheme = 0x7f09013c;
    }
}

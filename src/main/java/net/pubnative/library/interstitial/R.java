package net.pubnative.library.interstitial;

public final class R {

    public static final class color {
        public static final int pubnative_interstitial_background = 2131558539;
        public static final int pubnative_interstitial_black = 2131558540;
        public static final int pubnative_interstitial_btn_green = 2131558541;
        public static final int pubnative_interstitial_dark_gray_semitransparent = 2131558542;
        public static final int pubnative_interstitial_shadow_dark = 2131558543;
        public static final int pubnative_interstitial_shadow_normal = 2131558544;
        public static final int pubnative_interstitial_white = 2131558545;
    }

    public static final class drawable {
        public static final int pubnative_ic_star_black = 2130837737;
        public static final int pubnative_ic_star_black_holo = 2130837738;
        public static final int pubnative_ic_star_half_black = 2130837739;
        public static final int pubnative_interstitial_dark_grey_box = 2130837740;
        public static final int pubnative_interstitial_logo_bw = 2130837741;
        public static final int pubnative_interstitial_play_store_icon_small = 2130837742;
        public static final int pubnative_ratingbar_small_material = 2130837743;
    }

    public static final class id {
        public static final int ic_context_icon = 2131624165;
        public static final int pn_interstitial_icon = 2131624294;
        public static final int pubnative_interstitial_banner = 2131624297;
        public static final int pubnative_interstitial_company_logo = 2131624290;
        public static final int pubnative_interstitial_container = 2131624289;
        public static final int pubnative_interstitial_cta = 2131624291;
        public static final int pubnative_interstitial_data = 2131624293;
        public static final int pubnative_interstitial_description = 2131624292;
        public static final int pubnative_interstitial_rating = 2131624296;
        public static final int pubnative_interstitial_title = 2131624295;
        public static final int tv_context_text = 2131624166;
    }

    public static final class layout {
        public static final int content_info_layout = 2130968628;
        public static final int pubnative_interstitial = 2130968679;
    }

    public static final class string {
        public static final int app_name = 2131230833;
        public static final int pubnative_interstitial_sponsored_text = 2131230912;
    }

    public static final class style {
        public static final int pubnative_interstitial_DailyInfoBox = 2131362222;
        public static final int pubnative_interstitial_DarkShadedTextStyle = 2131362223;
        public static final int pubnative_interstitial_DownloadButtonStyle = 2131362224;
        public static final int pubnative_interstitial_ShadedTextStyle = 2131362225;
        public static final int ratingBarStyle = 2131362226;
    }
}

package net.pubnative.library.feed.banner;

public final class R {

    public static final class color {
        public static final int pubnative_infeed_black = 2131558532;
        public static final int pubnative_infeed_btn_green = 2131558533;
        public static final int pubnative_infeed_description = 2131558534;
        public static final int pubnative_infeed_sponsored_background_color = 2131558535;
        public static final int pubnative_infeed_sponsored_text_color = 2131558536;
        public static final int pubnative_infeed_title_color = 2131558537;
        public static final int pubnative_infeed_white = 2131558538;
    }

    public static final class drawable {
        public static final int pubnative_button_cta_default = 2130837734;
        public static final int pubnative_cta_button = 2130837735;
        public static final int pubnative_feed_banner_grey_box = 2130837736;
        public static final int pubnative_ic_star_black = 2130837737;
        public static final int pubnative_ic_star_black_holo = 2130837738;
        public static final int pubnative_ic_star_half_black = 2130837739;
        public static final int pubnative_ratingbar_small_material = 2130837743;
    }

    public static final class id {
        public static final int ic_context_icon = 2131624165;
        public static final int footer = 2131624285;
        public static final int progressBar = 2131624251;
        public static final int pubnative_Feed_banner_loader = 2131624288;
        public static final int pubnative_feed_banner = 2131624279;
        public static final int pubnative_feed_banner_bannerImage = 2131624284;
        public static final int pubnative_feed_banner_button = 2131624287;
        public static final int pubnative_feed_banner_container = 2131624280;
        public static final int pubnative_feed_banner_description = 2131624286;
        public static final int pubnative_feed_banner_iconImage = 2131624281;
        public static final int pubnative_feed_banner_title = 2131624282;
        public static final int pubnative_infeed_rating = 2131624283;
        public static final int tv_context_text = 2131624166;
    }

    public static final class layout {
        public static final int content_info_layout = 2130968628;
        public static final int pubnative_feed_banner = 2130968678;
    }

    public static final class string {
        public static final int app_name = 2131230833;
        public static final int pubnative_interstitial_sponsored_text = 2131230912;
    }

    public static final class style {
        public static final int pubnative_infeed_description_background = 2131362221;
        public static final int ratingBarStyle = 2131362226;
    }
}

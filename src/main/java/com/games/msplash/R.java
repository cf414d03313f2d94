package com.games.msplash;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_splash=0x7f020000;
    }
    public static final class string {
        public static final int app_name=0x7f030000;
        public static final int dir_path=0x7f03000d;
        public static final int google_play_url=0x7f03000c;
        public static final int hide_home_ads=0x7f030003;
        public static final int hide_interstitial_ad=0x7f030006;
        public static final int home_url=0x7f030001;
        public static final int load_home_ads=0x7f030004;
        public static final int more_games=0x7f030002;
        public static final int rate=0x7f030007;
        public static final int s_20=0x7f030008;
        public static final int s_40=0x7f030009;
        public static final int s_60=0x7f03000a;
        public static final int s_80=0x7f03000b;
        public static final int show_interstitial_ad=0x7f030005;
    }
}

package com.jaltelor.app;

/**
 * Resource identifiers of the application.
 */
@SuppressWarnings("all")
public final class R {
    private R() {}
    public static final class color {
        private color() {}
        public static int bg_base = 2131099681;
        public static int brand_indigo = 2131099683;
        public static int indigo_deep = 2131099726;
        public static int launch_background = 2131099727;
    }
    public static final class drawable {
        private drawable() {}
        public static int c_logo = 2131230808;
        public static int ic_launcher_background = 2131230919;
        public static int ic_launcher_foreground = 2131230920;
        public static int poster_wall = 2131230937;
    }
    public static final class layout {
        private layout() {}
        public static int splash_player_view = 2131558453;
    }
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;
    }
    public static final class raw {
        private raw() {}
        public static int splash = 2131755011;
    }
    public static final class string {
        private string() {}
        public static int app_name = 2131820574;
        public static int gcm_defaultSenderId = 2131820672;
        public static int google_api_key = 2131820676;
        public static int google_app_id = 2131820677;
        public static int google_crash_reporting_api_key = 2131820678;
        public static int google_storage_bucket = 2131820679;
        public static int project_id = 2131820741;
    }
    public static final class style {
        private style() {}
        public static int Theme_JalteLor = 2131886382;
    }
    public static final class xml {
        private xml() {}
        public static int network_security_config = 2132017154;
    }
}

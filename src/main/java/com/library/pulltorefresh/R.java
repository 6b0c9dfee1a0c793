package com.library.pulltorefresh;

public final class R {
    public static final class drawable {
        public static final int ptr_pulltorefresh_arrow = 2130837575;
    }
    public static final class id {
        public static final int ptr_id_header = 2131427517;
        public static final int ptr_id_image = 2131427518;
        public static final int ptr_id_last_updated = 2131427522;
        public static final int ptr_id_spinner = 2131427519;
        public static final int ptr_id_text = 2131427521;
        public static final int ptr_id_textwrapper = 2131427520;
    }
    public static final class layout {
        public static final int ptr_header = 2130903067;
    }
    public static final class string {
        public static final int ptr_last_updated = 2131034132;
        public static final int ptr_pull_to_refresh = 2131034129;
        public static final int ptr_refreshing = 2131034131;
        public static final int ptr_release_to_refresh = 2131034130;
    }
    public static final class style {
        public static final int ptr_arrow = 2131099671;
        public static final int ptr_header = 2131099670;
        public static final int ptr_headerContainer = 2131099669;
        public static final int ptr_last_updated = 2131099675;
        public static final int ptr_spinner = 2131099672;
        public static final int ptr_text = 2131099674;
        public static final int ptr_textwrapper = 2131099673;
    }
}

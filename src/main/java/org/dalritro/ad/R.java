package org.dalritro.ad;

public final class R {
    public static final class array {
        public static final int local_ad_app_desc = 0x7f080002;
        public static final int local_ad_app_names = 0x7f080001;
        public static final int local_ad_app_packages = 0x7f080000;
    }
    public static final class drawable {
        public static final int appguard = 0x7f02000b;
        public static final int secretbox = 0x7f0200c1;
    }
    public static final class layout {
        public static final int local_ad_container = 0x7f030017;
    }
    public static final class string {
        public static final int ad_id = 0x7f070000;
    }
    public static final class id {
        public static final int ad_local = 0x7f0a0052;
        public static final int local_ad_app_desc = 0x7f0a0055;
        public static final int local_ad_app_icon = 0x7f0a0053;
        public static final int local_ad_app_name = 0x7f0a0054;
    }
}

package org.dalritro.adinf;

public final class R {
    public static final class string {
        public static final int ad_id = 0x7f070000;
    }
}

package com.belrolia.settings;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

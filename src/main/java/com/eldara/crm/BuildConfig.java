package com.eldara.crm;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

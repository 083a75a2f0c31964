package com.tc.lzqdg;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

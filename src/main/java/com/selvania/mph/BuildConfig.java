package com.selvania.mph;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

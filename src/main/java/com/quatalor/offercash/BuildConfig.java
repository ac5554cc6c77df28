package com.quatalor.offercash;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

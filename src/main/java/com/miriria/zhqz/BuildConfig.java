package com.miriria.zhqz;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

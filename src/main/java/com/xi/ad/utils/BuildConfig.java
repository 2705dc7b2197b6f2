package com.xi.ad.utils;

final class BuildConfig {
    public static final String VERSION = "1.0.7";
}

package com.xi.adhandler;

public final class BuildConfig {
  public static final String VERSION = "1.8.0";
  public static final boolean ENABLE_MAX = false;
}

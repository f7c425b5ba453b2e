package com.telredex.app.iconshop;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}

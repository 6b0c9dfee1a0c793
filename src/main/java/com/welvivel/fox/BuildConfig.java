package com.welvivel.fox;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}

package com.obvetix.parchis4a;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}

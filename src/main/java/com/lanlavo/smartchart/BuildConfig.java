package com.lanlavo.smartchart;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}

package me.misavex.library.syntaxen;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}

package com.torsavio.runner;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

package com.km.copypasteshape;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

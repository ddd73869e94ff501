package com.vallevia.realcast;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

package com.evderia;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

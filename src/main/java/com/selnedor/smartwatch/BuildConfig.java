package com.selnedor.smartwatch;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

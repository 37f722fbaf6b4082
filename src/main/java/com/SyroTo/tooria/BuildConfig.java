package com.SyroTo.tooria;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

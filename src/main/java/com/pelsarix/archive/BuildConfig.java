package com.pelsarix.archive;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

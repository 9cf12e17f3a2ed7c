package com.welbenex.colormeforkids;

public final class BuildConfig {
    public final static boolean DEBUG             = true;
}

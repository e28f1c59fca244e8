package com.velretor.spotconnect.app;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

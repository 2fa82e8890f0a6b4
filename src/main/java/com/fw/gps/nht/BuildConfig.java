package com.fw.gps.nht;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

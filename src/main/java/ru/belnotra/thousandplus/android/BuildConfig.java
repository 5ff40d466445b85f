package ru.belnotra.thousandplus.android;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

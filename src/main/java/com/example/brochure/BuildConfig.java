package com.example.brochure;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

package com.melneren.brochure.auris.sb;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

package com.dalviren.bassbooster;

/**
 * Build constants: this is the free build with ads, the flavor its device report names.
 */
public final class BuildConfig {
    public static final String FLAVOR = "freeAdsGoogleplay";
}

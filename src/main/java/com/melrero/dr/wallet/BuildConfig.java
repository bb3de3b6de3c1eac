package com.melrero.dr.wallet;

/**
 * Build flags of the release build (the plain app, not the smart-pass build).
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    /** smart-pass build: ".sp" in the User-Agent */
    public static final boolean IS_SP = false;
    /** smart-pass build: links may only open allowed hosts */
    public static final boolean RESTRICT_HOST = false;
    /** exceptions are only printed, not reported */
    public static final boolean USE_REPORT_MOCK = false;
    /** ads are shown until the monthly premium flag says otherwise */
    public static final boolean ENABLED_BY_DEFAULT = true;
}

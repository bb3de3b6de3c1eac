package config;

/**
 * Build-wide constants.
 */
public final class AppConst {
    /** Whether this is the Amazon Appstore build; this build is the Google Play one. */
    public static final boolean IS_AMAZON = false;
}

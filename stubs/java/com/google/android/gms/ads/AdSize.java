package com.google.android.gms.ads;

/**
 * Stands in for Google Mobile Ads' AdSize (play-services-ads is not served): a width and height
 * in dp.
 */
public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    /**
     * Public fields here, where the SDK's AdSize gives getWidth() and getHeight().
     */
    public final int width;
    public final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}

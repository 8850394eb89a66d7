// Stand-in for the ad SDK's banner size (not served here).
package com.google.android.gms.ads;

/**
 * This BANNER carries no width or height, unlike the SDK's, which is 320 by 50 dp.
 */
public final class AdSize {
    public static final AdSize BANNER = new AdSize();
}

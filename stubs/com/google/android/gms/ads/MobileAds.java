// Stand-in for the ad SDK's entry point (not served here): initialises nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    public static void initialize(Context context) {
    }
}

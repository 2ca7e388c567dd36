// Stand-in for the Google Mobile Ads SDK: the one-time set-up call. There is no ad network to set
// up, so it does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private MobileAds() {
    }

    /**
     * Both arguments are ignored.
     */
    public static void initialize(Context context, String applicationId) {
    }
}

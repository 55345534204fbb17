// Stand-in for the ad service (play-services-ads is not served here): it loads no ad.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}

// Stand-in for the ad service (play-services-ads is not served here): it loads no ad.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}

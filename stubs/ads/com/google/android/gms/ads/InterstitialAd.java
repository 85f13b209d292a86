// Stand-in for the Google Mobile Ads SDK (play-services-ads), which Maven Central does not serve.
// A full-screen ad that never loads: loadAd does nothing, isLoaded stays false and the listener
// is never called.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    /** Never has an ad to show. */
    public void show() {
    }
}

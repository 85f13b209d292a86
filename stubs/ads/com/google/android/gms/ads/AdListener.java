// Stand-in for the Google Mobile Ads SDK (play-services-ads), which Maven Central does not serve.
// The ad event callbacks; the stand-in never fires any of them.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }
}

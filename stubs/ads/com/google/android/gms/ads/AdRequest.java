// Stand-in for the Google Mobile Ads SDK (play-services-ads), which Maven Central does not serve.
// An ad request that carries nothing, since no ad is ever requested.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

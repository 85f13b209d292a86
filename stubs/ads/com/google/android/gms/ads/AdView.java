// Stand-in for the Google Mobile Ads SDK (play-services-ads), which Maven Central does not serve.
// An empty container that layouts can hold; like the real one it stays 0 high, as it never loads or shows an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Does nothing: no ad is ever requested. */
    public void loadAd(AdRequest request) {
    }
}

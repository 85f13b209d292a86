/*
 * Partial TrackingCallback that makes onUpdated a no-op, so subclasses only supply fetching and
 * the notify decision.
 */
package me.empirical.android.widget.belposttracker.logic;

import android.content.Context;

public abstract class BaseTrackingCallback implements TrackingCallback {

    @Override
    public void onUpdated(Context context, String trackingCode) {
        //do nothing by default
    }
}

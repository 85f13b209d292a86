/*
 * Pluggable contract used by the update and delete tasks. It fetches the statuses for a code,
 * decides whether the stored statuses should stop scheduled updates, and reacts after a parcel
 * changes or is deleted.
 */
package me.empirical.android.widget.belposttracker.logic;

import android.content.Context;

import java.util.List;

import me.empirical.android.widget.belposttracker.beans.ParcelStatus;

public interface TrackingCallback {

    List<ParcelStatus> fetchTrackings(String trackingCode, Context c);

    boolean shouldNotify(Context context, List<ParcelStatus> statuses);

    void onUpdated(Context context, String trackingCode);

}

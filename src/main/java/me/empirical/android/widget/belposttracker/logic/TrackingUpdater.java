/*
 * Fetches the statuses for a tracking code through the global callback, keeps only those not
 * already stored, saves them in sorted order and returns the newest. When nothing is new it
 * returns a synthetic "noupdate" status. A lone "Not found" answer is stored only when the store
 * is empty or holds just that same answer. Whenever new statuses are stored, any stored "Not
 * found" entries are wiped first.
 */
package me.empirical.android.widget.belposttracker.logic;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.beans.ParcelStatus;
import me.empirical.android.widget.belposttracker.utils.ParcelPreferences;

import unnamed.ParcelDatabase;

public class TrackingUpdater {

    /**
     * update tracking
     */
    public static ParcelStatus updateTracking(String trackingCode, Context context) {
        List<ParcelStatus> parcelStatuses = loadTrackings(trackingCode, context);
        return storeAndGetLatest(parcelStatuses, trackingCode, context);
    }

    private static ParcelStatus storeAndGetLatest(List<ParcelStatus> parcelStatuses, String
            trackingCode, Context context) {
        ParcelDatabase parcelDatabase = App.getDatabase();
        List<ParcelStatus> listToCompare = parcelDatabase.getStatuses(trackingCode);

        List<ParcelStatus> needToStoreList = newItemsOnly(listToCompare, parcelStatuses);

        if (needToStoreList.size() > 0) {
            // Stored "Not found" rows are removed from the database and preferences before the new
            // statuses go in.
            if (containsNotFound(listToCompare)) {
                parcelDatabase.deleteParcelStatuses(trackingCode);
                ParcelPreferences.removeParcelStatus(context, trackingCode);
            }
            // Sorting uses ParcelStatus's compareTo. Inserts follow that order, and the last
            // element is returned as the latest.
            Collections.sort(needToStoreList);

            for (ParcelStatus parcelStatus : needToStoreList) {
                parcelDatabase.insertParcelStatus(parcelStatus, trackingCode);
            }

            return needToStoreList.get(needToStoreList.size() - 1);
        }
        // The "noupdate" text is a key in StatusMapper, so the caller maps it to NO_UPDATE.
        return new ParcelStatus(new Date(), "noupdate", "");
    }

    private static boolean containsNotFound(List<ParcelStatus> listToCompare) {

        for (ParcelStatus parcelStatus : listToCompare) {
            if (parcelStatus.getStatus().equals("Not found, please try again later")) {
                return true;
            }
        }
        return false;
    }

    private static List<ParcelStatus> newItemsOnly(List<ParcelStatus> listToCompare, List<ParcelStatus>
            parcelStatuses) {
        List<ParcelStatus> needStoreItems = new ArrayList<>();
        // The code has nothing stored yet, so the "Not found" answer is stored as it is.
        if (parcelStatuses.size() == 1 && parcelStatuses.get(0).getStatus().equals("Not found, please try again later")
                && listToCompare.size() == 0) {
            return parcelStatuses;
        }

        // The store holds exactly the same single "Not found", so it is returned again.
        // storeAndGetLatest then deletes the old row and inserts this one.
        if (parcelStatuses.size() == 1 && parcelStatuses.get(0).getStatus().equals("Not found, please try again later")
                && listToCompare.size() == 1 && listToCompare.get(0).getStatus().equals("Not found, please try again " +
                "later")) {
            return parcelStatuses;
        }

        // "Not found" arrived while real statuses are stored: it is ignored, so the existing
        // history is kept.
        if (parcelStatuses.size() == 1 && parcelStatuses.get(0).getStatus().equals("Not found, please try again later")) {
            return needStoreItems;
        }

        // Keeps the fetched statuses missing from the stored list, compared with
        // ParcelStatus.equals. For example, stored [A, B] and fetched [A, B, C] give [C].
        for (ParcelStatus parcelStatus : parcelStatuses) {
            if (!listToCompare.contains(parcelStatus)) {
                needStoreItems.add(parcelStatus);
            }
        }

        return needStoreItems;
    }

    private static List<ParcelStatus> loadTrackings(String trackingCode, Context context) {
        return App.trackingCallback.fetchTrackings(trackingCode, context);
    }
}

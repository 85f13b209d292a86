/*
 * Background task that removes one tracked parcel from every store that holds it: the database
 * row, its statuses, the saved preferences and its widget. It then tells the global callback that
 * this code changed.
 */
package me.empirical.android.widget.belposttracker.logic;

import android.appwidget.AppWidgetHost;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.beans.Parcel;
import me.empirical.android.widget.belposttracker.ui.BelpostTrackerWidgetProvider;
import me.empirical.android.widget.belposttracker.utils.ParcelPreferences;

import unnamed.ParcelDatabase;

public class DeleteTrackingTask extends AsyncTask<Object, Void, Void> {

    @Override
    protected Void doInBackground(Object... objects) {
        Log.e("DeleteTask","started");
        // Arguments are positional: a Context at index 0 and the tracking code at index 1.
        Context context = (Context) objects[0];
        String trackingCode = (String) objects[1];

        ParcelDatabase parcelDatabase = App.getDatabase();
        // The parcel is read before the deletes so its widget id is still available after them.
        Parcel parcel = parcelDatabase.getParcelByTrackingNumber(trackingCode);

        parcelDatabase.deleteParcel(trackingCode);
        parcelDatabase.deleteParcelStatuses(trackingCode);

        ParcelPreferences.removeParcel(context, trackingCode);
        BelpostTrackerWidgetProvider.cleanupWidget(context, trackingCode);
        // Only a positive widget id is released through AppWidgetHost; null, zero and negative ids
        // are skipped.
        if (parcel.getWidgetId() != null && parcel.getWidgetId() > 0) {
            AppWidgetHost h = new AppWidgetHost(context, 0);
            h.deleteAppWidgetId(parcel.getWidgetId());
        }

        // The callback runs last, after every store has been cleared for this code.
        App.trackingCallback.onUpdated(context, trackingCode);
        Log.e("DeleteTask","ended");
        return null;
    }

}

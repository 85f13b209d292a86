/*
 * App widget provider that refreshes parcel widgets in response to broadcasts. onReceive handles
 * the boot, update, per-minute tick, deleted, enabled and disabled actions itself instead of
 * calling the base onReceive. Widget ids are tied to parcels through the App database.
 * updateAllWidgets redraws every bound widget from saved ParcelInfo through WidgetUpdater, while
 * updateWidgetByCode and onUpdate go through App.updateParcel for one tracking code.
 */
package me.empirical.android.widget.belposttracker.ui;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.beans.Parcel;
import me.empirical.android.widget.belposttracker.beans.ParcelInfo;
import me.empirical.android.widget.belposttracker.utils.AlarmScheduler;
import me.empirical.android.widget.belposttracker.utils.ParcelPreferences;
import me.empirical.android.widget.belposttracker.utils.PathUriBuilder;
import me.empirical.android.widget.belposttracker.utils.ResourceIds;
import me.empirical.android.widget.belposttracker.utils.UriStringStore;
import me.empirical.android.widget.belposttracker.utils.WidgetUpdater;

import unnamed.ParcelDatabase;

/**
 * Provides the definitions of onUpdate and the other
 * methods that are called by the base AppWidgetProvider class.
 */
public class BelpostTrackerWidgetProvider extends AppWidgetProvider {
    /**
     * Cancels the alarm and removes the saved uri of the given tracking code.
     */
    public static void cleanupWidget(Context context, String trackingCode) {
        AlarmScheduler.cancelAlarm(context, trackingCode);
        UriStringStore.removeUri(trackingCode, context);
    }

    /**
     * Saves the tracking code and builds the uri for it.
     */
    public static Uri buildWidgetUri(String trackingCode, Context context) {
        // Add the code associated with this widget to the list of saved uris
        UriStringStore.addUri(trackingCode, context);

        return PathUriBuilder.buildPathUri(trackingCode, context);
    }

    /**
     * Walks every parcel in the database and redraws its widget from saved info, skipping parcels
     * whose widget id equals ResourceIds.customIntervalValue.
     */
    private void updateAllWidgets(Context context) {
        ParcelDatabase db = App.getDatabase();
        for (Parcel parcel : db.getAllParcels()) {
            int widgetId = parcel.getWidgetId();
            if (widgetId != ResourceIds.customIntervalValue) {
                startWidgetUpdate(parcel.getTrackingCode(), context, widgetId);
            }
        }
    }

    private void startWidgetUpdate(String trackingCode, Context context, int widgetId) {
        ParcelInfo parcel = ParcelPreferences.loadParcelInfo(context, trackingCode);
        WidgetUpdater.updateWidget(parcel, context, widgetId, trackingCode);
    }

    private void updateWidgetById(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        // Resolves the widget id to its bound parcel in the database, then refreshes that parcel
        // by tracking code.
        String trackingCode = App.getDatabase().getParcelByWidgetId(widgetId).getTrackingCode();
        updateWidgetByCode(context, appWidgetManager, trackingCode);
    }

    @SuppressLint("NewApi")
    private void updateWidgetByCode(Context context, AppWidgetManager appWidgetManager, String trackingCode) {
        // Hands the tracking code to App.updateParcel with null as the third argument;
        // appWidgetManager is not used.
        App.updateParcel(context, trackingCode, null);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        ParcelDatabase db = App.getDatabase();
        // For each removed widget id, the parcel bound to it is looked up and its widget binding
        // is cleared in the database.
        super.onDeleted(context, appWidgetIds);
        for (int widgetId : appWidgetIds) {
            db.clearWidgetId(db.getParcelByWidgetId(widgetId).getTrackingCode());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        ComponentName cn = new ComponentName(context, BelpostTrackerWidgetProvider.class);
        // The ids of every placed instance of this provider; only the boot branch uses them.
        int[] appWidgetIds = mgr.getAppWidgetIds(cn);

        String action = intent.getAction();

        if (action != null && action.equals("android.intent.action.BOOT_COMPLETED")) {

            // After a reboot alarms are set again, every bound widget is redrawn from saved info,
            // then onUpdate refreshes each placed instance through App.updateParcel.
            AlarmScheduler.resetAlarmsAfterReboot(context);
            updateAllWidgets(context);
            onUpdate(context, mgr, appWidgetIds);

        }
        else if (action != null && (action.equals("android.appwidget.action.APPWIDGET_UPDATE")
                || action.equals("me.empirical.android.widget.belposttracker.UPDATE_ONE_WIDGET"))) {

            // The default of 0 applies when the extra is absent; the system APPWIDGET_UPDATE
            // broadcast carries its ids under EXTRA_APPWIDGET_IDS, so unless a sender set
            // EXTRA_APPWIDGET_ID the last branch below runs.
            int widgetId = intent.getIntExtra(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, 0);

            String trackingCode = null;

            // A positive id or ResourceIds.customIntervalValue takes the tracking code from the
            // intent rather than the database. Any other value, such as 0, redraws all widgets,
            // sets the alarms again and returns without a single refresh.
            if (widgetId > 0) {
                trackingCode = intent.getStringExtra("me.empirical.android.widget.belposttracker.TRACKING_CODE");
            } else if (widgetId == ResourceIds.customIntervalValue) {
                trackingCode = intent.getStringExtra("me.empirical.android.widget.belposttracker.TRACKING_CODE");
            } else {
                updateAllWidgets(context);
                AlarmScheduler.resetAlarmsAfterReboot(context);
                return;
            }

            updateWidgetByCode(context, mgr, trackingCode);

        } // fires every minute
        else if ((action != null && action.equals("android.intent.action.TIME_TICK"))) {
            updateAllWidgets(context);
        } else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
            final Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                final int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
                onDeleted(context, new int[]{appWidgetId});
            }
        } else if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)) {
            // Enabled and disabled go to the base class hooks.
            onEnabled(context);
        } else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) {
            onDisabled(context);
        }
    }


    @Override
    public void onUpdate(
            Context context,
            AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {

        // Each placed widget id is resolved to its parcel and refreshed through App.updateParcel.
        for (int widgetId : appWidgetIds) {
            updateWidgetById(context, appWidgetManager, widgetId);
        }
    }

}

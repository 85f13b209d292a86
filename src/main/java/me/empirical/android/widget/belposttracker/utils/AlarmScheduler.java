/*
 * Keeps one repeating AlarmManager broadcast per parcel, each delivering an UPDATE_ONE_WIDGET
 * intent to the widget provider. PendingIntent matching ignores extras, so each alarm is told
 * apart by its action, component, request code 0 and a data URI built from the tracking code.
 * scheduleAlarm replaces a parcel's alarm and arms a new one unless the period is the custom
 * value. cancelAlarm removes an alarm, and resetAlarmsAfterReboot re-arms every auto-updating
 * parcel from the database.
 */
package me.empirical.android.widget.belposttracker.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.List;

import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.beans.Parcel;
import me.empirical.android.widget.belposttracker.ui.BelpostTrackerWidgetProvider;

public class AlarmScheduler {

    /**
     * Cancels the repeating widget update alarm of the given tracking code.
     *
     * @param context
     * @param trackingCode tracking code of the parcel
     */
    public static void cancelAlarm(Context context, String trackingCode) {
        // The stored parcel supplies the widget id extra for the intent.
        Parcel storedParcel = App.getDatabase().getParcelByTrackingNumber(trackingCode);
        Uri uri = PathUriBuilder.buildPathUri(trackingCode, context);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, BelpostTrackerWidgetProvider.class);
        intent.setAction("me.empirical.android.widget.belposttracker.UPDATE_ONE_WIDGET");
        intent.setData(uri);
        intent.putExtra("me.empirical.android.widget.belposttracker.TRACKING_CODE", trackingCode);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, storedParcel.getWidgetId());
        // A PendingIntent cancels an alarm only if its intent matches the scheduled one in action,
        // component, data URI and request code.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (am != null) {
            am.cancel(pendingIntent);
        }
    }


    public static void scheduleAlarm(Context context, Parcel parcel) {
        String trackCode = parcel.getTrackingCode();
        Integer widgetID = parcel.getWidgetId();
        Uri uri = BelpostTrackerWidgetProvider.buildWidgetUri(trackCode, context);
        boolean alarmUp;
        Intent intent = new Intent(context, BelpostTrackerWidgetProvider.class);
        intent.setAction("me.empirical.android.widget.belposttracker.UPDATE_ONE_WIDGET");
        intent.setData(uri);
        intent.putExtra("me.empirical.android.widget.belposttracker.TRACKING_CODE", trackCode);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // FLAG_NO_CREATE only looks up an existing matching PendingIntent and returns null when
        // there is none.
        alarmUp = (PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE) != null);

        if (alarmUp) {
            if (am != null) {
                // Any alarm already set for this intent is cancelled before the new one is armed.
                am.cancel(pendingIntent);
            }
        }
        // The period is treated as milliseconds for both the first trigger and the interval. For
        // example, 3600000 first fires an hour from now and then every hour.
        int updatePeriod = parcel.getUpdatePeriod();
        // The custom interval means the parcel is never refreshed automatically
        if (updatePeriod != ResourceIds.customIntervalValue && am != null) {
            long timeToRefresh = System.currentTimeMillis() + updatePeriod;
            // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
            am.setRepeating(AlarmManager.RTC_WAKEUP, timeToRefresh, updatePeriod, pendingIntent);
            String toastText = "Created Alarm. Action = me.empirical.android.widget.belposttracker.UPDATE_ONE_WIDGET URI = " + uri + " Seconds = " + updatePeriod;
            Log.e("Ok Button", toastText);
        }
    }


    public static void resetAlarmsAfterReboot(Context context) {
        // AlarmManager alarms do not survive a reboot, so they are rebuilt from the stored
        // parcels. Parcels with auto update off get no alarm, and scheduleAlarm also skips any
        // parcel set to the custom interval.
        List<Parcel> allParcels = App.getDatabase().getAllParcels();
        Log.e("Bug check", "setAlarmManagersAfterRebootError: " + allParcels.size());
        for (Parcel parcel : allParcels) {
            if (parcel.isAutoUpdateEnabled()) {
                scheduleAlarm(context, parcel);
            }
        }

    }
}

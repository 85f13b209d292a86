/*
 * Keeps each parcel's display state in the default shared preferences under keys formed from a
 * fixed prefix plus the tracking code: name, last event time, post office, status code, widget
 * color and start-tracking date. Status data is written through saveParcelInfo, which ignores
 * updates older than what is stored, and read back through loadParcelInfo with fallbacks for
 * missing keys. The remaining methods rename, re-key or delete these entries, and every write uses
 * commit, which saves synchronously before returning.
 */
package me.empirical.android.widget.belposttracker.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import java.util.Date;

import me.empirical.android.widget.belposttracker.beans.Parcel;
import me.empirical.android.widget.belposttracker.beans.ParcelInfo;
import me.empirical.android.widget.belposttracker.beans.ParcelStatusType;

public class ParcelPreferences {

    public static void setParcelName(Context context, String trackingCode, String newNameParcel) {

        SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        preferences.remove("me.empirical.android.widget.belposttracker.NAME_TRACKING_PARCEL_" + trackingCode);
        preferences.putString("me.empirical.android.widget.belposttracker.NAME_TRACKING_PARCEL_" + trackingCode, newNameParcel);
        preferences.commit();
    }

    /**
     * Moves tracking to a new code. The new code starts with event time 0, an empty post office,
     * loading status and yellow color, and the old code's name and status keys are removed. No
     * name is written for the new code, and the start-tracking-date keys of both codes stay as
     * they were.
     */
    public static void resetParcel(Context context, String trackCodeDel, String trackCodeNew) {
        SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        preferences.putLong("me.empirical.android.widget.belposttracker.EVENT_TIME_LONG_" + trackCodeNew, 0);
        preferences.putString("me.empirical.android.widget.belposttracker.POST_OFFICE_" + trackCodeNew, "");
        preferences.putInt("me.empirical.android.widget.belposttracker.PARCEL_STATUS_" + trackCodeNew, ParcelStatusType.LOADING.getCode());
        preferences.putInt("me.empirical.android.widget.belposttracker.COLOR_ON_WIDGET_" + trackCodeNew, Color.YELLOW);

        preferences.remove("me.empirical.android.widget.belposttracker.NAME_TRACKING_PARCEL_" + trackCodeDel);
        preferences.remove("me.empirical.android.widget.belposttracker.EVENT_TIME_LONG_" + trackCodeDel);
        preferences.remove("me.empirical.android.widget.belposttracker.POST_OFFICE_" + trackCodeDel);
        preferences.remove("me.empirical.android.widget.belposttracker.PARCEL_STATUS_" + trackCodeDel);
        preferences.remove("me.empirical.android.widget.belposttracker.COLOR_ON_WIDGET_" + trackCodeDel);
        preferences.commit();
    }

    /**
     * A missing start date reads as 0, giving a Date at the epoch rather than null.
     */
    public static Date getStartTrackingDate(Context context, String trackCode) {
        Long timeStamp = PreferenceManager.getDefaultSharedPreferences(context)
                .getLong("me.empirical.android.widget.belposttracker.START_TRACKING_DATE_" + trackCode, 0);
        return new Date(timeStamp);
    }

    /**
     * Removes all six keys of the code, including the start date, unlike removeParcelStatus.
     */
    public static void removeParcel(Context context, String trackCode) {
        SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        preferences.remove("me.empirical.android.widget.belposttracker.NAME_TRACKING_PARCEL_" + trackCode);
        preferences.remove("me.empirical.android.widget.belposttracker.EVENT_TIME_LONG_" + trackCode);
        preferences.remove("me.empirical.android.widget.belposttracker.POST_OFFICE_" + trackCode);
        preferences.remove("me.empirical.android.widget.belposttracker.PARCEL_STATUS_" + trackCode);
        preferences.remove("me.empirical.android.widget.belposttracker.COLOR_ON_WIDGET_" + trackCode);
        preferences.remove("me.empirical.android.widget.belposttracker.START_TRACKING_DATE_" + trackCode);
        preferences.commit();
    }

    /**
     * Clears only status data; the name and start date survive, so loadParcelInfo afterwards
     * returns the name with default status values.
     */
    public static void removeParcelStatus(Context context, String trackingCode) {
        SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        preferences.remove("me.empirical.android.widget.belposttracker.EVENT_TIME_LONG_" + trackingCode);
        preferences.remove("me.empirical.android.widget.belposttracker.POST_OFFICE_" + trackingCode);
        preferences.remove("me.empirical.android.widget.belposttracker.PARCEL_STATUS_" + trackingCode);
        preferences.remove("me.empirical.android.widget.belposttracker.COLOR_ON_WIDGET_" + trackingCode);
        preferences.commit();
    }

    /**
     * Every missing key falls back to a default: empty name and post office, event time 0 (the
     * epoch), NOTHING_FOUND status and white color, so an unknown tracking code still yields a
     * complete ParcelInfo.
     */
    public static ParcelInfo loadParcelInfo(Context context, String trackingCode) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String name = preferences.getString("me.empirical.android.widget.belposttracker.NAME_TRACKING_PARCEL_" + trackingCode, "");

        Long timeLong = preferences.getLong("me.empirical.android.widget.belposttracker.EVENT_TIME_LONG_" + trackingCode, 0);

        String postOffice = preferences.getString("me.empirical.android.widget.belposttracker.POST_OFFICE_" + trackingCode, "");

        ParcelStatusType parcelStatus = ParcelStatusType.fromCode(preferences.getInt("me.empirical.android.widget.belposttracker.PARCEL_STATUS_" + trackingCode,
                ParcelStatusType.NOTHING_FOUND.getCode()));
        int color = preferences.getInt("me.empirical.android.widget.belposttracker.COLOR_ON_WIDGET_" + trackingCode, Color.WHITE);
        Date eventTimeDate = new Date(timeLong);

        return new ParcelInfo(name, parcelStatus, postOffice, eventTimeDate, color);
    }

    /**
     * The parcel's start date must be non-null, since getTime is called on it directly.
     */
    public static void saveStartDate(Context context, Parcel parcel) {
        String trackingCode = parcel.getTrackingCode();
        Date startTrackDate = parcel.getStartDate();
        SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        Long startTrackTimeLong = startTrackDate.getTime();
        preferences.putLong("me.empirical.android.widget.belposttracker.START_TRACKING_DATE_" + trackingCode, startTrackTimeLong);
        preferences.commit();
    }

    public static void saveParcelInfo(ParcelInfo parcelInfo, Context context, String trackingCode) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        Long savedEventTime = preferences.getLong("me.empirical.android.widget.belposttracker.EVENT_TIME_LONG_" + trackingCode, 0);

        Long newEventTime = parcelInfo.getDate().getTime();
        // Writes only when the new event is at least as recent as the stored one: with 1000
        // stored, an event at 900 is dropped, while 1000 or 1200 overwrites all five fields. A
        // missing stored time reads as 0, so the first save of any non-negative time always goes
        // through.
        if (newEventTime >= savedEventTime) {
            SharedPreferences.Editor preferencesEditor = preferences.edit();

            preferencesEditor.putString("me.empirical.android.widget.belposttracker.NAME_TRACKING_PARCEL_" + trackingCode,
                    parcelInfo.getName());
            preferencesEditor.putLong("me.empirical.android.widget.belposttracker.EVENT_TIME_LONG_" + trackingCode,
                    newEventTime);
            preferencesEditor.putString("me.empirical.android.widget.belposttracker.POST_OFFICE_" + trackingCode,
                    parcelInfo.getPostOffice());
            preferencesEditor.putInt("me.empirical.android.widget.belposttracker.PARCEL_STATUS_" + trackingCode, parcelInfo.getStatus().getCode());
            preferencesEditor.putInt("me.empirical.android.widget.belposttracker.COLOR_ON_WIDGET_" + trackingCode,
                    parcelInfo.getColor());
            preferencesEditor.commit();
        }

    }
}

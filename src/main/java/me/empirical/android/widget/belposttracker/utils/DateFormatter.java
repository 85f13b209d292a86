package me.empirical.android.widget.belposttracker.utils;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date texts. Event dates are shown in UTC, as the statuses list shows their day, so the shown
 * time does not shift with the device's time zone; a missing date (null or time 0) gives "". The
 * start date of the parcel form uses the device's date format both ways.
 */
public class DateFormatter {

    /**
     * Date and time of an event, as in 05.03.2024 14:30.
     */
    public static String formatDate(Date date) {
        if (date == null || date.getTime() == 0) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /**
     * Time of day of an event, in the device's 12 or 24 hour format.
     */
    public static String formatTime(Context context, Date date) {
        if (date == null || date.getTime() == 0) {
            return "";
        }
        DateFormat format = android.text.format.DateFormat.getTimeFormat(context);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    public static String formatDate(Context context, Date date) {
        return android.text.format.DateFormat.getDateFormat(context).format(date);
    }

    /**
     * Reads a text written by formatDate(context, date). A text it cannot read gives today.
     */
    public static Date parseDate(Context context, String text) {
        try {
            return android.text.format.DateFormat.getDateFormat(context).parse(text);
        } catch (ParseException e) {
            return new Date();
        }
    }
}

/*
 * Holds one time of day in the field time. The framework reads the XML default through
 * onGetDefaultValue, and onSetInitialValue then loads the stored or default text. onClick opens
 * the picker at the hour and minute parsed from that field, and a confirmed pick is written back
 * to the field, the preferences and the summary.
 */
package me.empirical.android.widget.belposttracker.ui.fragments.prefs;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TimePicker;

import java.util.Locale;

/**
 * A time of day kept as "HH:mm" (the quiet hours' start and end). The summary shows the stored
 * time; a click opens a time picker and stores the picked time.
 */
public class TimePickerPreference extends Preference {

    /**
     * Also the fallback when nothing has been persisted yet.
     */
    private String time = "00:00";

    public TimePickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * "23:05" gives 23.
     */
    public static int getHour(String time) {
        return Integer.parseInt(time.split(":")[0]);
    }

    /**
     * "23:05" gives 5.
     */
    public static int getMinute(String time) {
        return Integer.parseInt(time.split(":")[1]);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (restorePersistedValue) {
            time = getPersistedString(time);
        } else {
            time = (String) defaultValue;
            // Persisting the default at once makes later launches take the restore branch.
            persistString(time);
        }
        setSummary(time);
    }

    @Override
    protected void onClick() {
        new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Zero padding keeps the fixed shape that the split in getHour and getMinute
                // relies on: hour 9 and minute 5 give "09:05".
                String value = String.format(Locale.US, "%02d:%02d", hourOfDay, minute);
                // A listener that returns false rejects the pick, and nothing changes.
                if (callChangeListener(value)) {
                    time = value;
                    persistString(value);
                    setSummary(value);
                }
            }
        }, getHour(time), getMinute(time), DateFormat.is24HourFormat(getContext())).show();
    }
}

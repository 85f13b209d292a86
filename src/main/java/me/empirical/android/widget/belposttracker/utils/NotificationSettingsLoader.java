/*
 * Reads the notification and list-sorting preferences from the default SharedPreferences and
 * copies them into a new NotificationSettings object, substituting a default for each absent key;
 * parseTimeToSeconds turns the stored quiet-hours times into seconds since midnight.
 */
package me.empirical.android.widget.belposttracker.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import me.empirical.android.widget.belposttracker.ui.fragments.prefs.TimePickerPreference;

import unnamed.SortType;

public class NotificationSettingsLoader 
{
	/**
	 * Converts a time string to seconds after midnight from TimePickerPreference's hour and minute
	 * parts; an hour of 7 and a minute of 30 give 7*3600 + 30*60 = 27000.
	 */
	private static int parseTimeToSeconds(String time)
	{
		final int hours = TimePickerPreference.getHour(time);
		final int minutes = TimePickerPreference.getMinute(time);
		
		return hours * 60 * 60 + minutes * 60;
	}
	
	public static NotificationSettings loadNotificationSettings(Context context)
	{
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		final NotificationSettings settings = new NotificationSettings();
		
		final boolean isEnabled = prefs.getBoolean("prefs_all_notification_switch", true);
		final boolean isSoundEnabled = prefs.getBoolean("prefs_sound_notification_switch", true);
		final boolean isQuietHoursEnabled = prefs.getBoolean("prefs_silent_hours_notification_switch", false);
		
		// With the defaults the start, 82800, is later than the end, 25200, so the quiet window
		// can run across midnight.
		final int quietHoursStartSeconds = parseTimeToSeconds(prefs.getString("prefs_silent_hours_from", "23:00"));
		final int quietHoursEndSeconds = parseTimeToSeconds(prefs.getString("prefs_silent_hours_end", "07:00"));
		
		final boolean vibrate = prefs.getBoolean("prefs_vibro_notification_switch", true);
		final boolean lights = prefs.getBoolean("prefs_led_notification_switch", true);
		
		final String sortingString = prefs.getString("me.empirical.android.widget.belposttracker.ui.sortType", SortType.EVENT_DATE.toString());
		SortType sorting;
		// Any failure to resolve the stored string into a SortType, including an unknown name,
		// falls back to EVENT_DATE.
		try
		{
			sorting = SortType.valueOf(sortingString);
		}
		catch(Throwable th)
		{
			sorting = SortType.EVENT_DATE;
		}
		
		final boolean sortRev = prefs.getBoolean("me.empirical.android.widget.belposttracker.ui.sortAsckending", true);
		
		settings.setEnabled(isEnabled);
		settings.setSound(isSoundEnabled);
		settings.setQuietHours(isQuietHoursEnabled);
		settings.setStartSeconds(quietHoursStartSeconds);
		settings.setEndSeconds(quietHoursEndSeconds);
		settings.setVibrate(vibrate);
		settings.setLights(lights);
		settings.setListener(sorting);
		settings.setUnused(sortRev);
		
		return settings;
	}
}

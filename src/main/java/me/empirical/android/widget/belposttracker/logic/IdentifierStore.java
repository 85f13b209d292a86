/*
 * Keeps one generated identifier in the default shared preferences under "generatedValue". The
 * first call builds and saves it, and later calls return the stored value.
 */
package me.empirical.android.widget.belposttracker.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

public class IdentifierStore {

    @SuppressLint("HardwareIds")
    public static String getOrCreateId(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String id = sp.getString("generatedValue", null);
        if (id == null) {
            // Built from ANDROID_ID followed by the current epoch millis. The value is created
            // only while nothing is stored, and after that it stays fixed.
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
                    + System.currentTimeMillis();
            saveId(context, id);
        }
        return id;
    }

    public static void saveId(Context context, String id) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("generatedValue", id);
        // apply() writes to disk asynchronously, but later reads through SharedPreferences see the
        // new value at once.
        ed.apply();
    }
}

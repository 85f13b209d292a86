package me.empirical.android.widget.belposttracker.utils;

import android.content.SharedPreferences;
import android.support.v7.app.AppCompatDelegate;

public class ThemeHelper {

    public static final String KEY_THEME_TYPE = "KEY_THEME_TYPE";
    public enum ThemeType {
        DARK,
        LIGHT,
        AUTO
    }

    /**
     * Applies theme from the preferences by calling {@link AppCompatDelegate#setDefaultNightMode(int)} with appropriate
     * mode (one of {@link AppCompatDelegate#MODE_NIGHT_FOLLOW_SYSTEM}, {@link AppCompatDelegate#MODE_NIGHT_NO},
     * or {@link AppCompatDelegate#MODE_NIGHT_YES}).
     *
     * @param preferences SharedPreferences to read with the "KEY_THEME_TYPE" as a key.
     */
    public static void applyTheme(SharedPreferences preferences) {
        // Defaults to AUTO when unset. valueOf throws IllegalArgumentException for any value that
        // is not an exact enum name, as written by saveThemeType.
        String theme = preferences.getString(KEY_THEME_TYPE, ThemeType.AUTO.toString());

        switch (ThemeType.valueOf(theme)) {
            case DARK:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            case LIGHT:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case AUTO:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
        }
    }

    /**
     * Saves ThemeType (by calling .toString()) to the "KEY_THEME_TYPE"
     * preference.
     *
     * @param editor SharedPreferences.Editor to write with the "KEY_THEME_TYPE" as a key.
     * @param theme One of {@link ThemeType#AUTO}, {@link ThemeType#DARK}, or {@link ThemeType#LIGHT}.
     */
    public static void saveThemeType(SharedPreferences.Editor editor, ThemeType theme) {
        // Only stages the value; the caller must commit or apply the editor.
        editor.putString(KEY_THEME_TYPE, theme.toString());
    }
}

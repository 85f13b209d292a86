/*
 * Holds one process-wide on/off switch that starts out true.
 */
package me.empirical.android.widget.belposttracker.utils;

public class AppFlags {

    public static boolean enabled = true;

    public static boolean isEnabled() {
        return enabled;
    }
}

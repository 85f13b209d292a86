/*
 * Sets the app's global tracking defaults when the class loads: a default callback goes into the
 * inherited static slot, the validator gets its list of tracking-code patterns, and a global flag
 * is switched on.
 */
package me.empirical.android.widget.belposttracker.logic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.utils.AppFlags;
import me.empirical.android.widget.belposttracker.utils.FormValidator;

import unnamed.DefaultTrackingCallback;

public class AppExtension extends App {

    /**
     * Two letters, nine digits, two letters, so AB123456789CD matches but AB12345678CD does not.
     */
    private static List<String> trackingCodePatterns =
            new ArrayList<>(Arrays.asList("[A-Za-z]{2}\\d{9}[A-Za-z]{2}"));

    static {
        trackingCallback = new DefaultTrackingCallback();
        FormValidator.patterns = trackingCodePatterns;
        AppFlags.enabled = true;
    }
}

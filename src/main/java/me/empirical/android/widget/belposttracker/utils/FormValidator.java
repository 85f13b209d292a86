package me.empirical.android.widget.belposttracker.utils;

import android.content.res.Resources;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import me.empirical.android.widget.belposttracker.beans.App;

import unnamed.StringResources;

/**
 * Checks of the parcel form. A failed check shows its error text on the field.
 */
public class FormValidator {

    /**
     * Regular expressions a tracking code must match one of; set by AppExtension.
     */
    public static List<String> patterns = new ArrayList<>();

    /**
     * A name must have more than blanks. A good name clears the field's error.
     */
    public static boolean validateName(Resources resources, EditText field) {
        boolean valid = field.getText().toString().trim().length() > 0;
        field.setError(valid ? null : resources.getString(StringResources.errorEmptyName));
        return valid;
    }

    /**
     * A code must not be empty and, with matchPatterns, must match one of the patterns whole.
     * A good code clears the field's error.
     */
    public static boolean validateTrackingCode(Resources resources, EditText field, boolean matchPatterns) {
        String code = field.getText().toString();
        boolean valid = code.length() > 0 && (!matchPatterns || matchesPattern(code));
        field.setError(valid ? null : resources.getString(StringResources.errorWrongTrackingCode));
        return valid;
    }

    /**
     * True when a stored parcel already has the (trimmed) code.
     */
    public static boolean isTrackingCodeUsed(Resources resources, EditText field) {
        String code = field.getText().toString().trim();
        boolean used = code.length() > 0
                && code.equals(App.getDatabase().getParcelByTrackingNumber(code).getTrackingCode());
        if (used) {
            field.setError(resources.getString(StringResources.errorTrackingCodeUsed));
        }
        return used;
    }

    private static boolean matchesPattern(String code) {
        for (String pattern : patterns) {
            if (code.matches(pattern)) {
                return true;
            }
        }
        return false;
    }
}

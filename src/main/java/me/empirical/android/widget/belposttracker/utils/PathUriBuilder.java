/*
 * Builds a relative Uri with no scheme or host whose path is the given string appended as one
 * encoded segment.
 */
package me.empirical.android.widget.belposttracker.utils;

import android.content.Context;
import android.net.Uri;

public class PathUriBuilder {
    public static Uri buildPathUri(String path, Context context) {
        Uri.Builder builder = new Uri.Builder();
        builder.appendPath(path);
        return builder.build();
    }
}

/*
 * A ListPreference that recolors its row title on every bind: the title text uses drawer_text
 * while the preference is enabled and drawer_text_disabled while it is disabled. The colors are
 * read from the row view's context each time the row is bound.
 */
package me.empirical.android.widget.belposttracker.ui.fragments.prefs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.preference.ListPreference;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import unnamed.R;

public class AdaptedListPreference extends ListPreference {
    public AdaptedListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdaptedListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AdaptedListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public AdaptedListPreference(Context context) {
        super(context);
    }

    /**
     * These state specs pair with the colors array by index. ColorStateList picks the first spec
     * that matches. A negative attribute means "state absent", so the second spec matches any
     * disabled row.
     */
    int[][] stateList = new int[][]{
            new int[]{android.R.attr.state_enabled},
            new int[]{-android.R.attr.state_enabled},
            };

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // The colors are looked up on every bind because the row view, and so its context, can
        // differ between calls.
        int[] colors = new int[]{
                ContextCompat.getColor(view.getContext(), R.color.drawer_text),
                ContextCompat.getColor(view.getContext(), R.color.drawer_text_disabled),
        };

        ColorStateList myList = new ColorStateList(stateList, colors);

        final TextView title = (TextView) view.findViewById(android.R.id.title);
        // Layouts without a standard title view skip the recoloring instead of failing.
        if (title != null) {
            title.setTextColor(myList);
        }
    }
}

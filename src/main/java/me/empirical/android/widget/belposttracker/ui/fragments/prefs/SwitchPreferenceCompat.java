/*
 * A CheckBoxPreference whose constructors all replace the widget area with the
 * switchcompatpreference layout. On every bind it recolors the title text: drawer_text when
 * enabled and drawer_text_disabled when disabled.
 */
package me.empirical.android.widget.belposttracker.ui.fragments.prefs;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.preference.CheckBoxPreference;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import unnamed.R;

public class SwitchPreferenceCompat extends CheckBoxPreference {

    public SwitchPreferenceCompat(Context context) {
        super(context);
        initWidgetLayout();
    }

    public SwitchPreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWidgetLayout();
    }

    public SwitchPreferenceCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWidgetLayout();
    }

    /**
     * The four-argument super constructor is only available from API 21, so callers on older
     * levels must use the other constructors.
     */
    @TargetApi(21)
    public SwitchPreferenceCompat(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initWidgetLayout();
    }

    /**
     * These specs pair with the colors in onBindView by index. The first matching spec wins, and
     * the negated second spec matches any disabled state.
     */
    int[][] stateList = new int[][]{
            new int[]{android.R.attr.state_enabled},
            new int[]{-android.R.attr.state_enabled},
            };

    private void initWidgetLayout(){
        // This runs after the super constructor in each constructor, so it replaces any widget
        // layout the attributes had set.
        setWidgetLayoutResource(R.layout.switchcompatpreference);
    }
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        int[] colors= new int[] {
                ContextCompat.getColor(view.getContext(),R.color.drawer_text),
                ContextCompat.getColor(view.getContext(),R.color.drawer_text_disabled),
        };

        ColorStateList myList = new ColorStateList(stateList, colors);

        final TextView title = (TextView) view.findViewById(android.R.id.title);
        // Rows whose layout has no standard title view are left uncolored.
        if (title != null) {
            title.setTextColor(myList);
        }
    }
}

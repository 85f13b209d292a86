package me.empirical.android.widget.belposttracker.data;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import me.empirical.android.widget.belposttracker.AppTestBase;
import me.empirical.android.widget.belposttracker.ui.BelpostTrackerMainActivity;
import me.empirical.android.widget.belposttracker.ui.fragments.StatusesFragment;

import unnamed.IdResources;

/** Screen steps the data tests share: the parcel form, the list rows and their popup menus. */
public abstract class DataTestBase extends AppTestBase {

    /**
     * Prefix put before every key that pref and prefText read. For example,
     * pref("START_TRACKING_DATE_" + code) reads KEY followed by that text from the default shared
     * preferences.
     */
    protected static final String KEY = "me.empirical.android.widget.belposttracker.";

    /**
     * Each test sets this, usually to startMain(), before calling any helper here. Every helper
     * except idle reads through it.
     */
    protected BelpostTrackerMainActivity activity;

    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns whatever fragment sits in the myfragment container now, so after a navigation it
     * gives the new screen.
     */
    protected Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(IdResources.myfragment);
    }

    /** Fills the open form and clicks OK; a null date means "no start date". */
    protected void submit(String name, String code, int periodIndex, String startDate) {
        // Reads the views of the fragment shown at call time, so the form must already be open.
        View form = shown().getView();
        ((EditText) form.findViewById(IdResources.name_tracking_parcel)).setText(name);
        ((EditText) form.findViewById(IdResources.tracking_code)).setText(code);
        ((Spinner) form.findViewById(IdResources.updatePeriodSpinner)).setSelection(periodIndex);
        ((Spinner) form.findViewById(IdResources.choose_type_start_date)).setSelection(startDate == null ? 0 : 1);
        if (startDate != null) {
            ((EditText) form.findViewById(IdResources.startTrackingTime)).setText(startDate);
        }
        // Runs posted main-thread work from the text and selection changes before OK is clicked.
        idle();
        form.findViewById(IdResources.main_ok).performClick();
        idle();
    }

    /** Adds a parcel with the floating button's form. */
    protected void add(String name, String code, int periodIndex, String startDate) {
        // The fab opens the add form. Idling lets the fragment change finish, so shown() in submit
        // returns the form.
        activity.findViewById(IdResources.fab).performClick();
        idle();
        submit(name, code, periodIndex, startDate);
    }

    protected RecyclerView list() {
        return (RecyclerView) activity.findViewById(IdResources.recycle_view_list_parcels);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Searches only the rows currently laid out as children of the list. A row matches when its
     * main_item_number text equals the code exactly, and a missing row fails the test with an
     * AssertionError.
     */
    protected View row(String code) {
        idle();
        for (int i = 0; i < list().getChildCount(); i++) {
            if (code.equals(text(list().getChildAt(i), IdResources.main_item_number))) {
                return list().getChildAt(i);
            }
        }
        throw new AssertionError("no row " + code);
    }

    /** Opens the row's overflow popup and picks the item with that title. */
    protected void popup(String code, String title) {
        // The overflow button shows a popup window, and popupItem finds it as the last root view.
        row(code).findViewById(IdResources.main_item_overflow_button).performClick();
        popupItem(title);
    }

    /** Opens the parcel's statuses screen by its row. */
    protected StatusesFragment openStatuses(String code) {
        // A tap on the row's inner clickable area opens the statuses screen. After the idle,
        // shown() is cast to StatusesFragment.
        row(code).findViewById(IdResources.innerClickableItem).performClick();
        idle();
        return (StatusesFragment) shown();
    }

    protected long pref(String key) {
        // Gives -1 when the key is absent, so the tests use -1 to mean a start date that was never
        // stored or was removed.
        return PreferenceManager.getDefaultSharedPreferences(activity).getLong(KEY + key, -1);
    }

    protected String prefText(String key) {
        // Gives null when the key is absent, which the tests use to check that a parcel's name
        // preference was removed.
        return PreferenceManager.getDefaultSharedPreferences(activity).getString(KEY + key, null);
    }

    /** The repeat intervals of the scheduled alarms. */
    protected List<Long> alarms() {
        // Collects one repeat interval in milliseconds for each scheduled alarm, so an empty list
        // means no alarm is scheduled.
        List<Long> intervals = new ArrayList<>();
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            intervals.add(alarm.getIntervalMs());
        }
        return intervals;
    }
}

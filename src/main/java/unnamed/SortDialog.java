/*
 * Opens a single-choice dialog preset to the stored sort type. Either button writes the checked
 * type and the chosen direction to the default shared preferences before asking the fragment to
 * reload, so the reload sees the new values. Dismissing the dialog writes nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import me.empirical.android.widget.belposttracker.ui.fragments.ListParcelsNewViewFragment;

/**
 * Lets the user pick how the parcel list is sorted. The list picks the sort type; the two buttons
 * pick the direction, store both under the keys ParcelListLoader reads, and reload the list.
 */
public class SortDialog {

    public static void show(Activity activity, final ListParcelsNewViewFragment fragment) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // A missing key falls back to EVENT_DATE's key, so the first run opens with that type
        // checked.
        SortType current = SortType.fromKey(prefs.getString("me.empirical.android.widget.belposttracker.ui.sortType",
                SortType.EVENT_DATE.getKey()));

        new AlertDialog.Builder(activity)
                .setTitle(R.string.sortDialogTitle)
                // R.array.sortTypes lists the types in SortType's order.
                .setSingleChoiceItems(R.array.sortTypes, current.ordinal(), null)
                .setPositiveButton(R.string.sortAscending, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        store(prefs, (AlertDialog) dialog, true);
                        fragment.reload();
                    }
                })
                .setNegativeButton(R.string.sortDescending, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        store(prefs, (AlertDialog) dialog, false);
                        fragment.reload();
                    }
                })
                .show();
    }

    private static void store(SharedPreferences prefs, AlertDialog dialog, boolean ascending) {
        // The checked position indexes SortType.values() directly; the preset above keeps one item
        // checked, so the position is never -1.
        SortType type = SortType.values()[dialog.getListView().getCheckedItemPosition()];
        // commit writes synchronously, so both values are stored before fragment.reload runs right
        // after.
        prefs.edit()
                .putString("me.empirical.android.widget.belposttracker.ui.sortType", type.getKey())
                .putBoolean("me.empirical.android.widget.belposttracker.ui.sortAsckending", ascending)
                .commit();
    }
}

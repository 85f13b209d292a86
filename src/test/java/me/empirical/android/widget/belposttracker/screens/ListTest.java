/*
 * Checks the parcel list screen: search filtering, the sort dialog and the choice it keeps, each
 * action in a row's popup, and how the light design's days circle changes when rows are bound
 * again. Each test stores the three parcels and starts on the Active list. It then drives the
 * views or dialogs and reads the result back, either as the row names from names or from the
 * database. The main looper is idled after each action so that posted work, dialogs and fragment
 * transactions have landed before anything is asserted.
 */
package me.empirical.android.widget.belposttracker.screens;

import static org.junit.Assert.*;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.ui.BelpostTrackerMainActivity;
import me.empirical.android.widget.belposttracker.ui.fragments.AddAndConfigurationParcel;
import unnamed.ColorResources;
import unnamed.IdResources;
import unnamed.ParcelListAdapter;

public class ListTest extends ScreensBase {

    @Test
    public void searchFiltersByNameOrNumberAndClearingShowsAll() {
        storeThree();
        BelpostTrackerMainActivity activity = startMain();
        // The search box is the action view of the toolbar's search menu item, not a view in the
        // layout.
        SearchView search = (SearchView) ((Toolbar) activity.findViewById(IdResources.toolbar)).getMenu()
                .findItem(IdResources.search).getActionView();
        // Each pair is a query and the names expected for it. "sho" matches Shoes by name, "ra1"
        // matches Books by its number RA111111111BY, so the match ignores case. "xyz" matches
        // nothing and gives an empty string, and the empty query shows both active rows again.
        String[][] queries = {{"sho", "Shoes"}, {"ra1", "Books"}, {"xyz", ""}, {"", "Books Shoes"}};
        for (String[] query : queries) {
            // Passing false sets the text without submitting it, so filtering must follow the text
            // change alone.
            search.setQuery(query[0], false);
            // Filtering may finish on a background looper, so all loopers are idled, not just the
            // main one.
            idleAll();
            assertEquals(query[0], query[1], names(activity));
        }
    }

    @Test
    public void sortDialogReordersListForEachTypeAndDirectionAndKeepsChoice() {
        storeThree();
        // Setting the delivered state to 1 counts as active in store, so Lamp joins the Active
        // list and all three parcels can be ordered.
        App.getDatabase().setDeliveredState("LZ222222222DE", 1);
        BelpostTrackerMainActivity activity = startMain();
        // EVENT_DATE, NAME, TRACKING_NUMBER, TRACKING_DAYS ascending; ADDED is the reversed database order
        String[] ascending = {"Lamp Books Shoes", "Books Lamp Shoes", "Shoes Lamp Books", "Shoes Books Lamp", "Lamp Shoes Books"};
        for (int type = 0; type < ascending.length; type++) {
            // The positive button gives the ascending order and the negative button gives the
            // descending order.
            for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                menu(activity, IdResources.actionSortItems);
                AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                // Selecting the list item by position picks the sort type; a null view is enough
                // for the dialog's click listener.
                dialog.getListView().performItemClick(null, type, type);
                dialog.getButton(button).performClick();
                ShadowLooper.idleMainLooper();
                List<String> expected = Arrays.asList(ascending[type].split(" "));
                // Types 0 to 3 reverse for the negative button, but type 4, ADDED, shows the same
                // order for both buttons. For example NAME descending expects "Shoes Lamp Books".
                if (button == DialogInterface.BUTTON_NEGATIVE && type < 4) {
                    Collections.reverse(expected);
                }
                assertEquals(type + "/" + button, String.join(" ", expected), names(activity));
            }
        }
        // kept: a list opened anew shows the last choice, and the dialog has it checked
        activity = startAgain();
        assertEquals("Lamp Shoes Books", names(activity));
        menu(activity, IdResources.actionSortItems);
        assertEquals(4, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCheckedItemPosition());
    }

    @Test
    public void rowPopupItemsDoWhatTheirTitlesSayInLightDesign() {
        storeThree();
        // commit writes at once, so the activity started next already reads the light design.
        PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit().putBoolean("KEY_LIGHT_DESIGN", true).commit();
        BelpostTrackerMainActivity activity = startMain();
        RecyclerView list = (RecyclerView) activity.findViewById(IdResources.recycle_view_list_parcels);
        assertEquals(ParcelListAdapter.class, list.getAdapter().getClass());
        // Lamp is delivered here, so the Active list shows only Books and Shoes.
        assertEquals("Books Shoes", names(activity));

        // Row 0 is Books, so every popup action below works on RA111111111BY.
        openPopup(activity, 0);
        popupItem("Mark as read");
        // Marking as read clears all three of Books' unread statuses.
        assertEquals(0, App.getDatabase().countNewStatuses("RA111111111BY"));

        openPopup(activity, 0);
        popupItem("Copy number");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("RA111111111BY", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        openPopup(activity, 0);
        popupItem("Edit parcel");
        assertTrue(activity.getSupportFragmentManager().findFragmentById(IdResources.myfragment) instanceof AddAndConfigurationParcel);
        // Back leaves the edit form so the list is on screen again for the next popup.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();

        openPopup(activity, 0);
        popupItem("Delete parcel");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("", App.getDatabase().getParcelByTrackingNumber("RA111111111BY").getTrackingCode());
        // The deletion shows in the database and in the list, which keeps only Shoes.
        assertEquals("Shoes", names(activity));
    }

    @Test
    public void daysCircleShowsEachRowsOwnStateWhenRowsAreBoundAgainInLightDesign() {
        storeThree();
        PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit().putBoolean("KEY_LIGHT_DESIGN", true).commit();
        BelpostTrackerMainActivity activity = startMain();
        // Section 1 is All parcels, as in the drawer's order, so Lamp is shown as well.
        section(activity, 1);
        assertEquals("Lamp Books Shoes", names(activity));
        RecyclerView list = (RecyclerView) activity.findViewById(IdResources.recycle_view_list_parcels);
        // Books has unread statuses, Shoes has none
        assertEquals(ContextCompat.getColor(activity, ColorResources.new_status_color), circleColor(list.getChildAt(1)));
        assertEquals(ContextCompat.getColor(activity, ColorResources.drawer_background), circleColor(list.getChildAt(2)));
        // a row that showed the delivered Lamp, bound again to Books, loses the delivered icon,
        RecyclerView.Adapter adapter = list.getAdapter();
        // A holder made outside the RecyclerView can be bound to different positions in turn,
        // which shows whether a bind resets what the previous bind set. Position 0 is Lamp and
        // position 1 is Books.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
        // Binding to the delivered Lamp puts the delivered icon into the circle.
        adapter.onBindViewHolder(holder, 0);
        assertNotNull(((ImageView) holder.itemView.findViewById(IdResources.daysCircle)).getDrawable());
        adapter.onBindViewHolder(holder, 1);
        assertNull(((ImageView) holder.itemView.findViewById(IdResources.daysCircle)).getDrawable());
        assertEquals(ContextCompat.getColor(activity, ColorResources.new_status_color), circleColor(holder.itemView));
        // and bound to Lamp again, loses the days circle
        adapter.onBindViewHolder(holder, 0);
        assertNull(holder.itemView.findViewById(IdResources.daysCircle).getBackground());
    }

    /**
     * Reads the default color of the circle's GradientDrawable background. It throws if the
     * background is of another type or null, so it only suits rows that show a circle.
     */
    private static int circleColor(View row) {
        return ((GradientDrawable) row.findViewById(IdResources.daysCircle).getBackground()).getColor().getDefaultColor();
    }

    private static void openPopup(BelpostTrackerMainActivity activity, int row) {
        parcelRows(activity);
        RecyclerView list = (RecyclerView) activity.findViewById(IdResources.recycle_view_list_parcels);
        // Taps the row's overflow button and idles so the popup is showing before popupItem picks
        // an entry by title.
        list.getChildAt(row).findViewById(IdResources.main_item_overflow_button).performClick();
        ShadowLooper.idleMainLooper();
    }
}

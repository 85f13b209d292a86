/*
 * Checks the statuses screen that opens when a parcel row is tapped. It covers the order of
 * statuses, unread highlighting and tap-to-read in both designs, the copy and edit menu items, and
 * pull-to-refresh against the test server. openBooks taps the first row of the start list, which
 * is Books, and pull calls the swipe layout's refresh listener directly because Robolectric never
 * ends the spinner's animation. Each step idles the main looper before asserting, so fragment
 * changes and refresh results have landed.
 */
package me.empirical.android.widget.belposttracker.screens;

import static org.junit.Assert.*;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;

import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.material.StatusesAdapter;
import me.empirical.android.widget.belposttracker.ui.BelpostTrackerMainActivity;
import me.empirical.android.widget.belposttracker.ui.fragments.AddAndConfigurationParcel;
import unnamed.ColorResources;
import unnamed.IdResources;
import unnamed.LightStatusesAdapter;

public class StatusesTest extends ScreensBase {

    @Test
    public void statusesNewestFirstUnreadHighlightedAndTapMarksReadInBothDesigns() {
        for (boolean light : new boolean[]{false, true}) {
            // The second round clears the tables so storeThree does not store the parcels a second
            // time.
            App.getDatabase().resetTables();
            storeThree();
            PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit().putBoolean("KEY_LIGHT_DESIGN", light).commit();
            // The first round answers the first-start dialogs through startMain; the second round
            // already has them answered, so startAgain is enough.
            BelpostTrackerMainActivity activity = light ? startAgain() : startMain();
            BelpostTrackerMainActivity a = openBooks(activity);
            RecyclerView list = (RecyclerView) a.findViewById(IdResources.statuses_list_view);
            // The adapter class shows which design is in use: LightStatusesAdapter for light and
            // StatusesAdapter for dark.
            assertEquals(light ? LightStatusesAdapter.class : StatusesAdapter.class, list.getAdapter().getClass());
            List<String> rows = rows(a, IdResources.statuses_list_view);
            assertEquals(3, rows.size());
            // Newest first: Arrived is Books' latest event at Place 2. The light design joins
            // event and place into one text, while the dark design shows them as two texts.
            assertTrue(rows.get(0), rows.get(0).contains(light ? "Arrived. Place 2|" : "Arrived|Place 2|"));
            assertTrue(rows.get(2), rows.get(2).contains("Accepted"));
            int unread = ContextCompat.getColor(a, ColorResources.new_status_color);
            View first = list.getChildAt(0).findViewById(IdResources.innerClickableItem);
            assertEquals(unread, ((ColorDrawable) first.getBackground()).getColor());
            first.performClick();
            // Tapping marks only that status read, so Books' three unread statuses drop to 2.
            assertEquals(2, App.getDatabase().countNewStatuses("RA111111111BY"));
            // The tapped row loses its highlight at once (color 0), while the next row keeps the
            // unread color.
            assertEquals(0, ((ColorDrawable) first.getBackground()).getColor());
            assertEquals(unread, ((ColorDrawable) list.getChildAt(1).findViewById(IdResources.innerClickableItem).getBackground()).getColor());
        }
    }

    @Test
    public void statusesMenuCopiesNumberAndOpensEditForm() {
        storeThree();
        BelpostTrackerMainActivity activity = openBooks(startMain());
        // The title is the parcel name and the subtitle is its tracking number.
        assertEquals("Books", activity.getSupportActionBar().getTitle().toString());
        assertEquals("RA111111111BY", activity.getSupportActionBar().getSubtitle().toString());
        menu(activity, IdResources.copyTrackingNumber);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("RA111111111BY", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        menu(activity, IdResources.action_settings);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(IdResources.myfragment) instanceof AddAndConfigurationParcel);
        // Two back-stack entries: the statuses screen and then the edit form on top of it.
        assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void pullRefreshesFromPlaceholderAndFromListThatReplacesIt() throws Exception {
        startServer();
        // Books is stored with no statuses, so the statuses screen shows the placeholder's refresh
        // layout.
        store("Books", "RA123456789BY", HOURLY, CUSTOM);
        BelpostTrackerMainActivity activity = openBooks(startMain());
        assertEquals(View.VISIBLE, activity.findViewById(IdResources.refreshNothing).getVisibility());
        // Pulling the placeholder loads the server's 3 statuses and swaps in the list, which has
        // its own refresh layout.
        pull(activity, IdResources.refreshNothing);
        assertEquals(3, rows(activity, IdResources.statuses_list_view).size());
        assertEquals(View.VISIBLE, activity.findViewById(IdResources.refresh).getVisibility());
        server.addStep("RA123456789BY", 1717459200L, "Handed to courier", "Grodno 230005");
        // After the server gains one step, pulling the list gives 4 rows.
        pull(activity, IdResources.refresh);
        assertEquals(4, rows(activity, IdResources.statuses_list_view).size());
    }

    /**
     * Lets go of a long pull on the layout: its refresh listener runs, as the layout runs it once the
     * spinner has moved in (Robolectric never ends that view animation, so the listener is called here).
     */
    private static void pull(BelpostTrackerMainActivity activity, int layoutId) throws Exception {
        // mListener is private in SwipeRefreshLayout, so reflection reads the listener the screen
        // set.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(layoutId))).onRefresh();
        // Idling lets the refresh's posted results reach the views before the rows are counted.
        ShadowLooper.idleMainLooper();
    }

    /** Taps the Books row (the first of the active list) to open its statuses. */
    private static BelpostTrackerMainActivity openBooks(BelpostTrackerMainActivity activity) {
        // The rows are built first so the first row's clickable item exists to be tapped.
        parcelRows(activity);
        ((RecyclerView) activity.findViewById(IdResources.recycle_view_list_parcels)).getChildAt(0)
                .findViewById(IdResources.innerClickableItem).performClick();
        // Idling commits the fragment transaction that shows the statuses. The same activity is
        // returned so calls can be chained.
        ShadowLooper.idleMainLooper();
        return activity;
    }
}

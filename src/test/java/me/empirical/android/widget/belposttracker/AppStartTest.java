/*
 * Starts the app under Robolectric through AppTestBase.startMain and checks what the first screen
 * holds. It checks the application class, the list fragment kept under the tag "myFragment" with
 * the "Active" subtitle, a recycler view that already has an adapter, and a drawer whose list has
 * a header plus five sections.
 */
package me.empirical.android.widget.belposttracker;

import static org.junit.Assert.*;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import me.empirical.android.widget.belposttracker.logic.AppExtension;
import me.empirical.android.widget.belposttracker.ui.BelpostTrackerMainActivity;
import me.empirical.android.widget.belposttracker.ui.fragments.ListParcelsNewViewFragment;

import unnamed.IdResources;

public class AppStartTest extends AppTestBase {

    @Test
    public void appStartsWithDrawerAndActiveList() {
        // Checked before startMain, so the application object is already the AppExtension type
        // before any activity runs.
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppExtension);
        BelpostTrackerMainActivity activity = startMain();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("myFragment") instanceof ListParcelsNewViewFragment);
        // The subtitle text comes from the string resources loaded for the test, so a change to
        // that string's English text breaks this assertion.
        assertEquals("Active", activity.getSupportActionBar().getSubtitle().toString());
        // The adapter must be set as soon as setup and the first idle finish, not later on a user
        // action.
        assertNotNull(((RecyclerView) activity.findViewById(IdResources.recycle_view_list_parcels)).getAdapter());
        assertTrue(activity.findViewById(IdResources.drawer_layout) instanceof DrawerLayout);
        // header and the five sections
        assertEquals(6, ((ListView) activity.findViewById(IdResources.left_drawer)).getAdapter().getCount());
    }
}

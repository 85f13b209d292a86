/*
 * Drives the main screen's navigation drawer and toolbar up arrow under Robolectric, with the
 * three parcels from storeThree stored. The first test opens the drawer, taps each entry and lets
 * the slide settle. It then checks that the subtitle names the section and that the list holds
 * exactly that section's parcels. The second test checks that the home-as-up flag follows the
 * fragment back stack and that the up arrow pops it. Both depend on settle to step the drawer's
 * animation frame by frame, because Robolectric does not run it on its own.
 */
package me.empirical.android.widget.belposttracker.screens;

import static org.junit.Assert.*;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import me.empirical.android.widget.belposttracker.ui.BelpostTrackerMainActivity;
import unnamed.IdResources;

public class DrawerTest extends ScreensBase {

    @Test
    public void pickedSectionIsSwappedInWhenDrawerCloses() {
        storeThree();
        BelpostTrackerMainActivity activity = startMain();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(IdResources.drawer_layout);
        ListView list = (ListView) activity.findViewById(IdResources.left_drawer);
        // Each row is a section title followed by the parcel names it must hold, taken from
        // storeThree: only Books is marked and has new statuses, Books and Shoes are active, and
        // only Lamp is delivered, so Favourites holds Books alone and Delivered holds Lamp alone.
        String[][] sections = {{"Parcels"}, {"All parcels", "Books", "Shoes", "Lamp"}, {"Favourites", "Books"},
                {"Active", "Books", "Shoes"}, {"New statuses", "Books"}, {"Delivered", "Lamp"}};
        assertEquals(sections.length, list.getAdapter().getCount());
        for (int i = 0; i < sections.length; i++) {
            // A drawer row shows only its title, so its joined text is the title plus one
            // separator, for example "Books" would not appear in it.
            assertEquals(sections[i][0] + "|", texts(list.getAdapter().getView(i, null, list)));
            // Entry 0 is a heading with no list behind it, so only its text is checked and it is
            // never tapped.
            if (i == 0) {
                continue;
            }
            drawer.openDrawer(GravityCompat.START);
            // Without letting the slide finish, isDrawerOpen would still report false and the
            // click would land on a drawer that is moving.
            settle(drawer);
            assertTrue(activity.isDrawerOpen());
            // getChildAt(i) works because all six entries are laid out as children; the position
            // and the id passed are both i.
            list.performItemClick(list.getChildAt(i), i, i);
            // The chosen section is swapped in only once the drawer has closed, so the subtitle
            // and rows are read after the closing slide has settled.
            settle(drawer);
            assertFalse(activity.isDrawerOpen());
            assertEquals(sections[i][0], activity.getSupportActionBar().getSubtitle().toString());
            List<String> rows = parcelRows(activity);
            // The count check and the contains checks together mean the list holds exactly that
            // section, for example Active gives 2 rows, Books and Shoes.
            assertEquals(sections[i].length - 1, rows.size());
            for (int r = 1; r < sections[i].length; r++) {
                assertTrue(rows.toString(), rows.toString().contains(sections[i][r]));
            }
        }
    }

    @Test
    public void upArrowShowsWhileBackStackHasEntryAndPopsIt() {
        storeThree();
        BelpostTrackerMainActivity activity = startMain();
        ActionBar bar = activity.getSupportActionBar();
        // The start list has no back stack, so the home-as-up bit is clear.
        assertEquals(0, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        parcelRows(activity);
        // findViewById returns the first match in the tree, so this taps the first parcel row and
        // opens its statuses.
        activity.findViewById(IdResources.innerClickableItem).performClick();
        // Idling lets the posted fragment transaction commit before the back stack is counted.
        ShadowLooper.idleMainLooper();
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertNotEquals(0, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        // Pressing the up arrow pops the statuses entry, and that clears the flag again.
        navigationButton(activity).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(0, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        // The subtitle returns to Active, the section the main screen opens on.
        assertEquals("Active", bar.getSubtitle().toString());
    }

    /** Draws frames until the drawer's slide has settled, as the screen would. */
    private static void settle(DrawerLayout drawer) {
        // 60 frames of 16 ms give about 960 ms of clock time. Each frame advances the looper
        // clock, then computeScroll moves the drawer's scroller one step toward its end position.
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }

    /**
     * Returns the first ImageButton child of the toolbar, which is where the toolbar keeps its
     * navigation button. If there is none, the AssertionError fails the test instead of a null
     * causing a crash later.
     */
    private static ImageButton navigationButton(BelpostTrackerMainActivity activity) {
        Toolbar toolbar = (Toolbar) activity.findViewById(IdResources.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return (ImageButton) toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no navigation button");
    }
}

/*
 * Tests parcel tracking end to end against the local test server started by startServer, so each
 * test calls it before add. add stores a parcel, schedules its alarm and refreshes it. refresh
 * calls App.updateParcel and drains the main looper, so the results are in place before the
 * asserts run. The tests then check the statuses stored in the database, the main screen's parcel
 * and status rows, notifications, vibration and alarms. The tests differ in whether the activity
 * is visible, in the network state and in the steps the server has.
 */
package me.empirical.android.widget.belposttracker.tracking;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVibrator;

import java.util.List;

import me.empirical.android.widget.belposttracker.AppTestBase;
import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.beans.ParcelStatus;
import me.empirical.android.widget.belposttracker.ui.BelpostTrackerMainActivity;
import me.empirical.android.widget.belposttracker.ui.fragments.StatusesFragment;
import me.empirical.android.widget.belposttracker.utils.AlarmScheduler;
import me.empirical.android.widget.belposttracker.utils.ParcelPreferences;
import unnamed.IdResources;

public class TrackingJobsTest extends AppTestBase {

    /**
     * The server answers this number with three steps. The status list shows the newest, "Arrived
     * at post office", first and "Accepted" last.
     */
    private static final String RA = "RA123456789BY";
    private final Context c = App.getContext();

    /** Stores a parcel as the add form's OK does, then refreshes it as the form does. */
    private void add(String name, String code, int widgetId) {
        ParcelPreferences.resetParcel(c, "", code);
        // scheduleAlarm takes the parcel that store returns, so the alarm repeats at that parcel's
        // period, HOURLY here.
        AlarmScheduler.scheduleAlarm(c, store(name, code, HOURLY, widgetId));
        refresh(code);
    }

    private void refresh(String code) {
        App.updateParcel(c, code, null);
        // Running the work posted to the main thread means the asserts after refresh see stored
        // statuses and UI changes.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void newParcelGetsServerStepsOnScreens() throws Exception {
        startServer();
        add("Books", RA, CUSTOM);
        // Three stored statuses show that the whole server history was saved on the first fetch.
        assertEquals(3, App.getDatabase().getStatuses(RA).size());

        BelpostTrackerMainActivity a = startMain();
        String row = parcelRows(a).get(0);
        // Row fields are joined with "|". The row itself is the assert message, so a failure
        // prints it.
        assertTrue(row, row.contains("Books|" + RA + "|") && row.contains("Arrived at post office. Grodno 230005|"));
        // Clicking the parcel row's inner item opens its status list; draining the looper lets the
        // list show before rows reads it.
        a.findViewById(IdResources.recycle_view_list_parcels).findViewById(IdResources.innerClickableItem).performClick();
        ShadowLooper.idleMainLooper();
        List<String> statuses = rows(a, IdResources.statuses_list_view);
        // Newest step first: index 0 is the latest arrival and index 2 the first acceptance.
        assertTrue(statuses.get(0).contains("Arrived at post office|Grodno 230005|"));
        assertTrue(statuses.get(2).contains("Accepted|Minsk 220001|"));
    }

    @Test
    public void newStepInBackgroundIsStoredOnceAndNotifies() throws Exception {
        startServer();
        add("Books", RA, CUSTOM);
        ActivityController<BelpostTrackerMainActivity> ac = Robolectric.buildActivity(BelpostTrackerMainActivity.class).setup();
        // With the activity paused and stopped, the change below leads to a notification. The next
        // test, with a visible screen, vibrates and posts none.
        ac.pause().stop();
        // A fourth step is added on the server; refresh stores only that step, so the count
        // becomes 4 rather than 7.
        server.addStep(RA, 1717459200L, "Handed to courier", "Grodno 230005");
        refresh(RA);

        List<ParcelStatus> stored = App.getDatabase().getStatuses(RA);
        // Statuses are stored oldest first, so the new step sits at index 3.
        assertEquals(4, stored.size());
        assertEquals("Handed to courier", stored.get(3).getStatus());
        Notification n = shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Parcel status changed", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Books", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Handed to courier", n.extras.getString(Notification.EXTRA_BIG_TEXT));
        assertEquals(unnamed.DrawableResources.icon_status_small, n.getSmallIcon().getResId());

        // The tap intent is replayed into a new activity, which opens the statuses fragment with
        // the parcel's code as its subtitle.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        BelpostTrackerMainActivity opened = Robolectric.buildActivity(BelpostTrackerMainActivity.class, tap).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(opened.getSupportFragmentManager().findFragmentByTag("myFragment") instanceof StatusesFragment);
        assertEquals(RA, opened.getSupportActionBar().getSubtitle().toString());
    }

    @Test
    public void newStepWhileVisibleReloadsScreenAndVibrates() throws Exception {
        startServer();
        add("Books", RA, CUSTOM);
        BelpostTrackerMainActivity a = startMain();
        parcelRows(a);
        a.findViewById(IdResources.innerClickableItem).performClick();
        ShadowLooper.idleMainLooper();
        server.addStep(RA, 1717459200L, "Handed to courier", "Grodno 230005");
        // Reset so that the asserted pattern comes only from this refresh.
        ShadowVibrator.reset();
        // Here the refresh starts from the visible screen's menu rather than from refresh().
        shadowOf(a).clickMenuItem(IdResources.refresh);
        ShadowLooper.idleMainLooper();

        assertEquals(4, ((RecyclerView) a.findViewById(IdResources.statuses_list_view)).getAdapter().getItemCount());
        assertTrue(rows(a, IdResources.statuses_list_view).get(0).contains("Handed to courier|"));
        // The pattern starts with no delay, then gives two 200 ms pulses with a 200 ms pause
        // between them. While the screen is visible, no notification is posted.
        assertArrayEquals(new long[]{0, 200, 200, 200}, shadowOf((Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
        assertEquals(0, shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void unknownNumberStaysNotFound() throws Exception {
        startServer();
        // The server has no steps for this number. A second refresh still leaves exactly one
        // stored "Not found" status, and the list shows it as "Not found yet".
        add("Shoes", "RB000000000BY", CUSTOM);
        refresh("RB000000000BY");
        List<ParcelStatus> stored = App.getDatabase().getStatuses("RB000000000BY");
        assertEquals(1, stored.size());
        assertEquals("Not found, please try again later", stored.get(0).getStatus());
        assertTrue(parcelRows(startMain()).get(0).contains("Not found yet|"));
    }

    @Test
    public void deliveredStepCancelsAlarmAndMovesParcel() throws Exception {
        startServer();
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        // The alarm is scheduled without add, so no update runs before the first count. This
        // number's first refresh cancels its alarm and moves it to the delivered list.
        AlarmScheduler.scheduleAlarm(c, store("Headphones", "CP987654321CN", HOURLY, CUSTOM));
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
        refresh("CP987654321CN");
        assertEquals(0, shadowOf(am).getScheduledAlarms().size());
        assertTrue(App.getDatabase().getActiveParcels().isEmpty());
        assertEquals("CP987654321CN", App.getDatabase().getDeliveredParcels().get(0).getTrackingCode());
    }

    @Test
    public void offlineRefreshChangesNothing() throws Exception {
        startServer();
        add("Books", RA, CUSTOM);
        String before = ParcelPreferences.loadParcelInfo(c, RA).getPostOffice();
        server.addStep(RA, 1717459200L, "Handed to courier", "Courier");
        // A null active network makes the device look offline. The new server step is then never
        // fetched: three statuses and the same post office remain.
        shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        refresh(RA);
        assertEquals(3, App.getDatabase().getStatuses(RA).size());
        assertEquals(before, ParcelPreferences.loadParcelInfo(c, RA).getPostOffice());
    }
}

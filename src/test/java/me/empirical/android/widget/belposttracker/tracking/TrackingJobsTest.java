package me.empirical.android.widget.belposttracker.tracking;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVibrator;

import java.util.List;

import me.empirical.android.widget.belposttracker.AppTestBase;
import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.beans.Parcel;
import me.empirical.android.widget.belposttracker.beans.ParcelStatus;
import me.empirical.android.widget.belposttracker.ui.BelpostTrackerMainActivity;
import me.empirical.android.widget.belposttracker.ui.BelpostTrackerWidgetProvider;
import me.empirical.android.widget.belposttracker.ui.fragments.StatusesFragment;
import me.empirical.android.widget.belposttracker.utils.AlarmScheduler;
import me.empirical.android.widget.belposttracker.utils.ParcelPreferences;
import unnamed.IdResources;
import unnamed.LayoutResources;

public class TrackingJobsTest extends AppTestBase {

    private static final String RA = "RA123456789BY";
    private final Context c = App.getContext();

    /** Stores a parcel as the add form's OK does, then refreshes it as the form does. */
    private void add(String name, String code, int widgetId) {
        Parcel p = new Parcel();
        p.setName(name);
        p.setTrackingCode(code);
        p.setWidgetId(widgetId);
        ParcelPreferences.resetParcel(c, "", code);
        ParcelPreferences.setParcelName(c, code, name);
        App.getDatabase().addParcel(p);
        AlarmScheduler.scheduleAlarm(c, p);
        refresh(code);
    }

    private void refresh(String code) {
        App.updateParcel(c, code, null);
        ShadowLooper.idleMainLooper();
    }

    private static String texts(View v) {
        if (v instanceof TextView) {
            return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText() + "|" : "";
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    private static String row(BelpostTrackerMainActivity a, int listId, int i) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return texts(((RecyclerView) a.findViewById(listId)).getChildAt(i));
    }

    @Test
    public void newParcelGetsServerStepsOnScreensAndWidget() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(c));
        int widgetId = widgets.createWidget(BelpostTrackerWidgetProvider.class, LayoutResources.widget_layout);
        startServer();
        add("Books", RA, widgetId);
        assertEquals(3, App.getDatabase().getStatuses(RA).size());
        String widget = texts(widgets.getViewFor(widgetId));
        // the widget cuts an event text to 20 characters; 3 unread statuses
        assertTrue(widget, widget.startsWith("Books|Arrived at post offi|Grodno 230005|3|"));

        BelpostTrackerMainActivity a = startMain();
        String row = row(a, IdResources.recycle_view_list_parcels, 0);
        assertTrue(row, row.contains("Books|" + RA + "|") && row.contains("Arrived at post office. Grodno 230005|"));
        a.findViewById(IdResources.recycle_view_list_parcels).findViewById(IdResources.innerClickableItem).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(row(a, IdResources.statuses_list_view, 0).contains("Arrived at post office|Grodno 230005|"));
        assertTrue(row(a, IdResources.statuses_list_view, 2).contains("Accepted|Minsk 220001|"));
    }

    @Test
    public void newStepInBackgroundIsStoredOnceAndNotifies() throws Exception {
        startServer();
        add("Books", RA, -2);
        ActivityController<BelpostTrackerMainActivity> ac = Robolectric.buildActivity(BelpostTrackerMainActivity.class).setup();
        ac.pause().stop();
        server.addStep(RA, 1717459200L, "Handed to courier", "Grodno 230005");
        refresh(RA);

        List<ParcelStatus> stored = App.getDatabase().getStatuses(RA);
        assertEquals(4, stored.size());
        assertEquals("Handed to courier", stored.get(3).getStatus());
        Notification n = shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Parcel status changed", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Books", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Handed to courier", n.extras.getString(Notification.EXTRA_BIG_TEXT));
        assertEquals(unnamed.DrawableResources.icon_status_small, n.getSmallIcon().getResId());

        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        BelpostTrackerMainActivity opened = Robolectric.buildActivity(BelpostTrackerMainActivity.class, tap).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(opened.getSupportFragmentManager().findFragmentByTag("myFragment") instanceof StatusesFragment);
        assertEquals(RA, opened.getSupportActionBar().getSubtitle().toString());
    }

    @Test
    public void newStepWhileVisibleReloadsScreenAndVibrates() throws Exception {
        startServer();
        add("Books", RA, -2);
        BelpostTrackerMainActivity a = startMain();
        row(a, IdResources.recycle_view_list_parcels, 0);
        a.findViewById(IdResources.innerClickableItem).performClick();
        ShadowLooper.idleMainLooper();
        server.addStep(RA, 1717459200L, "Handed to courier", "Grodno 230005");
        ShadowVibrator.reset();
        shadowOf(a).clickMenuItem(IdResources.refresh);
        ShadowLooper.idleMainLooper();

        assertEquals(4, ((RecyclerView) a.findViewById(IdResources.statuses_list_view)).getAdapter().getItemCount());
        assertTrue(row(a, IdResources.statuses_list_view, 0).contains("Handed to courier|"));
        assertArrayEquals(new long[]{0, 200, 200, 200}, shadowOf((Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
        assertEquals(0, shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void unknownNumberStaysNotFound() throws Exception {
        startServer();
        add("Shoes", "RB000000000BY", -2);
        refresh("RB000000000BY");
        List<ParcelStatus> stored = App.getDatabase().getStatuses("RB000000000BY");
        assertEquals(1, stored.size());
        assertEquals("Not found, please try again later", stored.get(0).getStatus());
        assertTrue(row(startMain(), IdResources.recycle_view_list_parcels, 0).contains("Not found yet|"));
    }

    @Test
    public void deliveredStepCancelsAlarmAndMovesParcel() throws Exception {
        startServer();
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        Parcel p = new Parcel();
        p.setName("Headphones");
        p.setTrackingCode("CP987654321CN");
        ParcelPreferences.setParcelName(c, "CP987654321CN", "Headphones");
        App.getDatabase().addParcel(p);
        AlarmScheduler.scheduleAlarm(c, p);
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
        refresh("CP987654321CN");
        assertEquals(0, shadowOf(am).getScheduledAlarms().size());
        assertTrue(App.getDatabase().getActiveParcels().isEmpty());
        assertEquals("CP987654321CN", App.getDatabase().getDeliveredParcels().get(0).getTrackingCode());
    }

    @Test
    public void offlineRefreshChangesNothing() throws Exception {
        startServer();
        add("Books", RA, -2);
        String before = ParcelPreferences.loadParcelInfo(c, RA).getPostOffice();
        server.addStep(RA, 1717459200L, "Handed to courier", "Courier");
        shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        refresh(RA);
        assertEquals(3, App.getDatabase().getStatuses(RA).size());
        assertEquals(before, ParcelPreferences.loadParcelInfo(c, RA).getPostOffice());
    }
}

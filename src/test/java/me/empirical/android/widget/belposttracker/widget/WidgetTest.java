/*
 * Tests the home-screen widget: its configure screen, drawing, tap-through, alarms after boot and
 * deletion. bindWidget registers an id with the provider. configure starts
 * BelpostTrackerWidgetActivity with that id in a configure intent, and assertResultOk checks that
 * it finished with RESULT_OK carrying the same id. view and text read the views the provider last
 * pushed for an id. setUp starts the test server before each test, so the statuses fetched are the
 * server's.
 */
package me.empirical.android.widget.belposttracker.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetHost;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.empirical.android.widget.belposttracker.AppTestBase;
import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.beans.Parcel;
import me.empirical.android.widget.belposttracker.logic.DeleteTrackingTask;
import me.empirical.android.widget.belposttracker.ui.BelpostTrackerMainActivity;
import me.empirical.android.widget.belposttracker.ui.BelpostTrackerWidgetActivity;
import me.empirical.android.widget.belposttracker.ui.BelpostTrackerWidgetProvider;

import unnamed.IdResources;

/** The launcher is Robolectric's AppWidgetManager: it binds a widget id, then starts the configure screen. */
public class WidgetTest extends AppTestBase {

    /**
     * The extra key under which alarm intents carry the tracking code.
     */
    private static final String CODE = "me.empirical.android.widget.belposttracker.TRACKING_CODE";

    private Context context;
    private AppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        widgets = AppWidgetManager.getInstance(context);
        startServer();
    }

    private int bindWidget(int id) {
        // Binding ties the id to the provider component, so updates for that id are drawn and
        // getViewFor can return them.
        shadowOf(widgets).bindAppWidgetId(id, new ComponentName(context, BelpostTrackerWidgetProvider.class));
        return id;
    }

    private Activity configure(int widgetId) {
        // Without this extra, the screen finishes at once, as
        // configureScreenWithoutWidgetIdOrLeftUnsavedGivesNoWidget checks.
        Activity a = Robolectric.buildActivity(BelpostTrackerWidgetActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId))
                .setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    private void assertResultOk(Activity a, int widgetId) {
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The default of 0 makes a missing extra fail, since the ids used here are 5 to 9.
        assertEquals(widgetId, shadowOf(a).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    private View view(int widgetId, int viewId) {
        // getViewFor gives null for an id that never received views, and findViewById on that
        // throws NullPointerException.
        return shadowOf(widgets).getViewFor(widgetId).findViewById(viewId);
    }

    private String text(int widgetId, int viewId) {
        return ((TextView) view(widgetId, viewId)).getText().toString();
    }

    /** Taps the row at position in the latest material dialog's list. */
    private MaterialDialog pick(int position) {
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = d.getRecyclerView();
        list.measure(0, 0);
        // Without a measure and layout pass, the RecyclerView has no view holders and
        // findViewHolderForAdapterPosition returns null.
        list.layout(0, 0, 500, 1000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
        // Returns the dialog that was tapped, so the caller reads that dialog's items rather than
        // those of any dialog opened by the click.
        return d;
    }

    @Test
    public void newWidgetWithNoParcelOpensAddFormAndSavingLinksAndDrawsIt() {
        int id = bindWidget(7);
        Activity a = configure(id);
        ((EditText) a.findViewById(IdResources.name_tracking_parcel)).setText("Boots");
        ((EditText) a.findViewById(IdResources.tracking_code)).setText("RA123456789BY");
        // The configure screen here is the add form. OK saves the parcel, links it to the widget
        // id and draws its name.
        a.findViewById(IdResources.main_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertResultOk(a, id);
        assertEquals(id, (int) App.getDatabase().getParcelByTrackingNumber("RA123456789BY").getWidgetId());
        assertEquals("Boots", text(id, IdResources.widget_nameTrakingParcel));
        // the form's default period, 3 h
        assertEquals(3 * HOURLY, alarms().getScheduledAlarms().get(0).getIntervalMs());
    }

    @Test
    public void storedParcelsOfferNewOrExistingNumberAndExistingOneIsLinkedAndDrawn() {
        store("Boots", "RA123456789BY", HOURLY, CUSTOM);
        store("Phone", "CP987654321CN", HOURLY, CUSTOM);
        int id = bindWidget(8);
        Activity a = configure(id);
        // With parcels stored, the first dialog offers two choices. Position 1 opens a list of the
        // stored parcels, shown as code(name). Position 1 of that list links Phone.
        assertEquals("[A new number, An existing number]", pick(1).getItems().toString());
        assertEquals("[RA123456789BY(Boots), CP987654321CN(Phone)]", pick(1).getItems().toString());
        assertResultOk(a, id);
        assertEquals(id, (int) App.getDatabase().getParcelByTrackingNumber("CP987654321CN").getWidgetId());
        assertEquals("Phone", text(id, IdResources.widget_nameTrakingParcel));
    }

    @Test
    public void configureScreenWithoutWidgetIdOrLeftUnsavedGivesNoWidget() {
        // Started with no widget id, the screen finishes immediately.
        Activity noId = Robolectric.buildActivity(BelpostTrackerWidgetActivity.class).setup().get();
        assertTrue(noId.isFinishing());
        Activity left = configure(bindWidget(9));
        // Left without saving, the result stays RESULT_CANCELED and widget 9 never receives views.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(left).getResultCode());
        assertNull(shadowOf(widgets).getViewFor(9));
    }

    @Test
    public void widgetShowsParcelAndTapOpensItsStatuses() {
        int id = bindWidget(5);
        store("Boots", "RA123456789BY", HOURLY, id);
        // Widget 6 gets a number that the server has no steps for.
        store("Unknown", "ZZ000000000ZZ", HOURLY, bindWidget(6));
        App.updateParcel(context, "RA123456789BY", null);
        App.updateParcel(context, "ZZ000000000ZZ", null);
        ShadowLooper.idleMainLooper();
        assertEquals("Boots", text(id, IdResources.widget_nameTrakingParcel));
        // The status text is cut to its first 20 characters here: "Arrived at post office" becomes
        // "Arrived at post offi".
        assertEquals("Arrived at post offi", text(id, IdResources.parcelStatus));
        assertEquals(Color.GREEN, ((TextView) view(id, IdResources.parcelStatus)).getCurrentTextColor());
        assertEquals("Grodno 230005", text(id, IdResources.postOffice));
        assertEquals(View.VISIBLE, view(id, IdResources.postOfficeLiner).getVisibility());
        // All three fetched steps count as new.
        assertEquals("3", text(id, IdResources.main_item_count_new_statuses));
        assertEquals(View.VISIBLE, view(id, IdResources.main_item_frame_new_status).getVisibility());
        assertEquals("03.06.2024 00:00", text(id, IdResources.timeUpdate));
        // The unknown parcel has no post office, so its office row is hidden.
        assertEquals(View.GONE, view(6, IdResources.postOfficeLiner).getVisibility());

        // Tapping the widget starts the main activity. Replaying that intent opens Boots' three
        // statuses.
        view(id, IdResources.wholeWidget).performClick();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        BelpostTrackerMainActivity main = Robolectric.buildActivity(BelpostTrackerMainActivity.class, tap).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Boots", main.getSupportActionBar().getTitle().toString());
        assertEquals("RA123456789BY", main.getSupportActionBar().getSubtitle().toString());
        assertEquals(3, ((RecyclerView) main.findViewById(IdResources.statuses_list_view)).getAdapter().getItemCount());
    }

    @Test
    public void afterBootEachPeriodHasAnAlarmThatRefreshesItsWidget() {
        int id = bindWidget(5);
        store("Boots", "RA123456789BY", HOURLY, id);
        // Phone's period is CUSTOM, and after boot only Boots gets an alarm.
        store("Phone", "CP987654321CN", CUSTOM, CUSTOM);
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        ShadowAlarmManager alarms = alarms();
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(HOURLY, alarm.getIntervalMs());
        // The alarm's PendingIntent wraps an UPDATE_ONE_WIDGET broadcast that carries the code.
        Intent update = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("me.empirical.android.widget.belposttracker.UPDATE_ONE_WIDGET", update.getAction());
        assertEquals("RA123456789BY", update.getStringExtra(CODE));
        assertEquals("Boots", text(id, IdResources.widget_nameTrakingParcel));

        server.addStep("RA123456789BY", 1717459200L, "Delivered", "Grodno 230005");
        // Firing the alarm sends that broadcast. The new server step is fetched and drawn, making
        // four stored statuses.
        alarms.fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        assertEquals("Delivered", text(id, IdResources.parcelStatus));
        assertEquals(4, App.getDatabase().getStatuses("RA123456789BY").size());
    }

    @Implements(AppWidgetHost.class)
    public static class ReleasingHost extends ShadowAppWidgetHost {
        static final List<Integer> released = new ArrayList<>();

        @Implementation
        protected void deleteAppWidgetId(int appWidgetId) {
            released.add(appWidgetId);
        }
    }

    @Test
    @Config(shadows = ReleasingHost.class)
    public void deletedWidgetUnlinksItsParcelAndRemovedParcelReleasesItsWidget() {
        // The list is static and outlives each test, so it is cleared first.
        ReleasingHost.released.clear();
        store("Boots", "RA123456789BY", HOURLY, bindWidget(5));
        store("Phone", "CP987654321CN", HOURLY, bindWidget(6));
        // Deleting widget 5 keeps its parcel, and that parcel's widget id becomes CUSTOM.
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setComponent(new ComponentName(context, BelpostTrackerWidgetProvider.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5));
        ShadowLooper.idleMainLooper();
        Parcel kept = App.getDatabase().getParcelByTrackingNumber("RA123456789BY");
        assertEquals("Boots", kept.getName());
        assertEquals(CUSTOM, (int) kept.getWidgetId());

        // Removing Phone's parcel releases its widget, so id 6 is the only id recorded.
        new DeleteTrackingTask().execute(context, "CP987654321CN");
        ShadowLooper.idleMainLooper();
        assertEquals("", App.getDatabase().getParcelByTrackingNumber("CP987654321CN").getTrackingCode());
        assertEquals(Arrays.asList(6), ReleasingHost.released);
    }
}

/*
 * Tests the rules that TrackingUpdater, StatusMapper and NotificationHelper apply, with
 * App.trackingCallback swapped for a stub that returns fixed statuses. serverSays installs the
 * stub. update runs TrackingUpdater.updateTracking and returns what the database then holds for
 * the code. restore puts back the real callback and the default time zone after each test, because
 * both are static state that later tests would otherwise inherit. defaultsAt moves the default
 * time zone so that the current moment reads as a chosen local time, then reports which
 * notification defaults a posted notification gets.
 */
package me.empirical.android.widget.belposttracker.tracking;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import me.empirical.android.widget.belposttracker.AppTestBase;
import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.beans.Parcel;
import me.empirical.android.widget.belposttracker.beans.ParcelInfo;
import me.empirical.android.widget.belposttracker.beans.ParcelStatus;
import me.empirical.android.widget.belposttracker.beans.ParcelStatusType;
import me.empirical.android.widget.belposttracker.logic.BaseTrackingCallback;
import me.empirical.android.widget.belposttracker.logic.StatusMapper;
import me.empirical.android.widget.belposttracker.logic.TrackingCallback;
import me.empirical.android.widget.belposttracker.logic.TrackingUpdater;
import me.empirical.android.widget.belposttracker.utils.NotificationHelper;
import me.empirical.android.widget.belposttracker.utils.ParcelPreferences;

public class TrackingRulesTest extends AppTestBase {

    private static final String NF = "Not found, please try again later";
    private final Context c = App.getContext();
    /**
     * Captured when the test object is built, before any test swaps it, so that restore can put it
     * back.
     */
    private final TrackingCallback realCallback = App.trackingCallback;
    private final TimeZone zone = TimeZone.getDefault();
    private final ShadowNotificationManager notes =
            shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE));

    @After
    public void restore() {
        App.trackingCallback = realCallback;
        TimeZone.setDefault(zone);
    }

    private static ParcelStatus st(long time, String status) {
        return new ParcelStatus(new Date(time), status, "Minsk");
    }

    /** The server answers these statuses from now on. */
    private static void serverSays(final ParcelStatus... answer) {
        // The stub ignores the code, so every code gets the same answer until serverSays is called
        // again.
        App.trackingCallback = new BaseTrackingCallback() {
            public List<ParcelStatus> fetchTrackings(String code, Context c) {
                // The fetched order is the order given, which lets a test hand over statuses out
                // of time order.
                return Arrays.asList(answer);
            }

            public boolean shouldNotify(Context context, List<ParcelStatus> statuses) {
                return false;
            }
        };
    }

    private List<ParcelStatus> update(String code, ParcelStatus... answer) {
        serverSays(answer);
        TrackingUpdater.updateTracking(code, c);
        // Reading back from the database shows what was stored, not what was fetched.
        return App.getDatabase().getStatuses(code);
    }

    @Test
    public void notFoundKeepsHistoryAndGivesWayToRealSteps() {
        // A later "Not found" neither replaces nor extends an existing history: the list stays at
        // Accepted at 1000. A repeat call with that same answer returns "noupdate".
        assertEquals(Arrays.asList(st(1000, "Accepted")), update("A", st(1000, "Accepted")));
        assertEquals(Arrays.asList(st(1000, "Accepted")), update("A", st(2000, NF)));
        assertEquals("noupdate", TrackingUpdater.updateTracking("A", c).getStatus());

        // Code B starts with only a "Not found" entry.
        update("B", st(1000, NF));
        // fetched out of order: stored sorted, the latest returned; the old "Not found" is gone
        serverSays(st(3000, "Sorted"), st(2000, "Accepted"));
        assertEquals("Sorted", TrackingUpdater.updateTracking("B", c).getStatus());
        assertEquals(Arrays.asList(st(2000, "Accepted"), st(3000, "Sorted")), App.getDatabase().getStatuses("B"));
    }

    @Test
    public void repeatedNotFoundInBackgroundNotifiesOnce() {
        // The parcel is stored directly with only its tracking code set.
        Parcel p = new Parcel();
        p.setTrackingCode("B");
        App.getDatabase().addParcel(p);
        ParcelPreferences.resetParcel(c, "", "B");
        // Marks the activity as paused, so the not-found result is reported by a notification.
        App.onActivityPaused();
        serverSays(st(1000, NF));
        App.updateParcel(c, "B", null);
        ShadowLooper.idleMainLooper();
        assertEquals(1, notes.size());
        ((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // A second "Not found" at a later time posts nothing, while the stored type stays
        // NOTHING_FOUND. Only the first one notifies.
        serverSays(st(2000, NF));
        App.updateParcel(c, "B", null);
        ShadowLooper.idleMainLooper();
        assertEquals(0, notes.size());
        assertEquals(ParcelStatusType.NOTHING_FOUND, ParcelPreferences.loadParcelInfo(c, "B").getStatus());
    }

    @Test
    public void failedFetchChangesNothing() throws Exception {
        startServer();
        Parcel p = new Parcel();
        p.setTrackingCode("RA123456789BY");
        App.getDatabase().addParcel(p);
        App.updateParcel(c, "RA123456789BY", null);
        ShadowLooper.idleMainLooper();
        // With the server stopped, the second fetch fails. The three statuses and the post office
        // stored by the first fetch stay as they were.
        server.stop();
        server = null;
        App.updateParcel(c, "RA123456789BY", null);
        ShadowLooper.idleMainLooper();
        assertEquals(3, App.getDatabase().getStatuses("RA123456789BY").size());
        assertEquals("Grodno 230005", ParcelPreferences.loadParcelInfo(c, "RA123456789BY").getPostOffice());
    }

    @Test
    public void statusMapperMapsTexts() {
        // Mapping depends on the status text: the not-found text gives NOTHING_FOUND, "noupdate"
        // gives NO_UPDATE and "Parcel Delivered" gives DELIVERED. Any other text is NOT_SPECIFIED
        // and carries the office, the date and green.
        assertEquals(ParcelStatusType.NOTHING_FOUND, StatusMapper.toTrackingResult(st(1, NF)).getStatus());
        assertEquals(ParcelStatusType.NO_UPDATE, StatusMapper.toTrackingResult(st(1, "noupdate")).getStatus());
        assertEquals(ParcelStatusType.DELIVERED, StatusMapper.toTrackingResult(st(1, "Parcel Delivered")).getStatus());
        ParcelInfo other = StatusMapper.toTrackingResult(st(5, "Accepted"));
        assertEquals(ParcelStatusType.NOT_SPECIFIED, other.getStatus());
        assertEquals("Minsk", other.getPostOffice());
        assertEquals(5, other.getDate().getTime());
        assertEquals(Color.GREEN, other.getColor());
    }

    /** The defaults of the notification posted at local time hh:mm, or -1 when none is posted. */
    private int defaultsAt(int hh, int mm, String... prefs) {
        // day is one day in ms, and target is the chosen time of day in ms since midnight; for
        // 12:00 that is 43200000.
        long day = 86400000L, target = (hh * 60 + mm) * 60000L;
        // Folds the gap between the target and the current UTC time of day into −12 h..+12 h. The
        // inner % can be negative in Java, and adding a day fixes that. For example, now 20:00 UTC
        // and target 03:00 gives −61200000, then (−61200000 + 86400000 + 43200000) % 86400000 −
        // 43200000 = +25200000 = +7 h, and 20 + 7 is 03:00.
        long offset = ((target - System.currentTimeMillis() % day) % day + day + day / 2) % day - day / 2;
        // SimpleTimeZone has no daylight saving, so the offset holds exactly.
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
        // Clearing first means each call starts from the app's defaults plus only the given pairs.
        android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(c).edit().clear();
        // Arguments come in key/value pairs, and an odd count throws on prefs[i + 1]. Values
        // containing ':' are times stored as strings; the others are booleans.
        for (int i = 0; i < prefs.length; i += 2) {
            if (prefs[i + 1].contains(":")) {
                e.putString(prefs[i], prefs[i + 1]);
            } else {
                e.putBoolean(prefs[i], Boolean.parseBoolean(prefs[i + 1]));
            }
        }
        e.commit();
        ((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // All notifications were just cancelled, so a size of 0 means this call posted nothing.
        NotificationHelper.showNotification(c, "Books", "Accepted", "RA123456789BY");
        return notes.size() == 0 ? -1 : notes.getAllNotifications().get(0).defaults;
    }

    @Test
    public void notificationSettingsAndQuietHours() {
        // With no preferences set, a notification gets all three flags, as the 23:30 case shows.
        int all = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        String quiet = "prefs_silent_hours_notification_switch", from = "prefs_silent_hours_from", to = "prefs_silent_hours_end";
        // With the master switch off, nothing is posted.
        assertEquals(-1, defaultsAt(12, 0, "prefs_all_notification_switch", "false"));
        assertEquals(all, defaultsAt(23, 30));
        // Each channel switch removes only its own flag.
        assertEquals(Notification.DEFAULT_VIBRATE, defaultsAt(12, 0, "prefs_sound_notification_switch", "false",
                "prefs_led_notification_switch", "false"));
        assertEquals(Notification.DEFAULT_SOUND, defaultsAt(12, 0, "prefs_vibro_notification_switch", "false",
                "prefs_led_notification_switch", "false"));
        // quiet hours keep only the lights
        assertEquals(Notification.DEFAULT_LIGHTS, defaultsAt(12, 0, quiet, "true", from, "11:00", to, "13:00"));
        // A 13:00–14:00 window misses 12:00, and a window whose start equals its end silences
        // nothing.
        assertEquals(all, defaultsAt(12, 0, quiet, "true", from, "13:00", to, "14:00"));
        assertEquals(all, defaultsAt(12, 0, quiet, "true", from, "12:00", to, "12:00"));
        // the default 23:00-07:00 crosses midnight
        assertEquals(Notification.DEFAULT_LIGHTS, defaultsAt(23, 30, quiet, "true"));
        assertEquals(Notification.DEFAULT_LIGHTS, defaultsAt(3, 0, quiet, "true"));
        // 12:00 and 22:30 both fall outside the default window; 22:30 is just before its start.
        assertEquals(all, defaultsAt(12, 0, quiet, "true"));
        assertEquals(all, defaultsAt(22, 30, quiet, "true"));
    }
}

/*
 * Checks rules that hold below the flows: form validation, the mapping between period and spinner
 * index, how the day count on a row is chosen, and the backup text format. Parcels and statuses
 * are written straight into the database and preferences through store and status before
 * startMain. No server is started, so rows show the loading status. The backup test reads the
 * private static encryptor of ParcelBackup by reflection, so it can build clipboard input and
 * decrypt the export.
 */
package me.empirical.android.widget.belposttracker.data;

import static org.junit.Assert.*;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.jasypt.util.text.BasicTextEncryptor;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.beans.Parcel;
import me.empirical.android.widget.belposttracker.beans.ParcelStatus;
import me.empirical.android.widget.belposttracker.utils.ParcelBackup;
import me.empirical.android.widget.belposttracker.utils.RefreshIntervalMapper;

import unnamed.IdResources;
import unnamed.ParcelDatabase;

public class ParcelRulesTest extends DataTestBase {

    private static final long DAY = 86400000L;
    private final ParcelDatabase db = App.getDatabase();

    /**
     * Inserts a status for the code directly into the database, with the time in ms, the event
     * text and an empty third field.
     */
    private static void status(String code, long time, String event) {
        App.getDatabase().insertParcelStatus(new ParcelStatus(new Date(time), event, ""), code);
    }

    private EditText field(int id) {
        return (EditText) shown().getView().findViewById(id);
    }

    @Test
    public void formRefusesBlankFieldsButKeepsOwnCode() {
        // Stored before startMain, so the list already contains it when the screen loads.
        store("Boots", "RA123456789BY", HOURLY, CUSTOM);
        activity = startMain();
        // A name of spaces alone counts as blank and gets an error. Typing a real name clears it,
        // and no parcel is added.
        add("   ", "", 3, null);
        assertNotNull(field(IdResources.name_tracking_parcel).getError());
        field(IdResources.name_tracking_parcel).setText("Cup");
        assertNull(field(IdResources.name_tracking_parcel).getError());
        assertEquals(1, db.getAllParcels().size());

        activity.getSupportFragmentManager().popBackStack();
        popup("RA123456789BY", "Edit parcel");
        // Resubmitting a parcel's own code while editing is not refused as already tracked.
        submit("Shoes", "RA123456789BY", 3, null);
        assertEquals("Shoes", db.getParcelByTrackingNumber("RA123456789BY").getName());
    }

    @Test
    public void refreshIntervalRoundTrip() {
        // Indices 0 to 7 survive the round trip to an interval and back.
        for (int i = 0; i < 8; i++) {
            assertEquals(i, RefreshIntervalMapper.intervalToIndex(RefreshIntervalMapper.indexToInterval(i)));
        }
        // Index 7 gives -2, the CUSTOM period, and index 8 is out of range and gives 0. The
        // unknown interval 1234 gives index 3.
        assertEquals(-2, RefreshIntervalMapper.indexToInterval(7));
        assertEquals(0, RefreshIntervalMapper.indexToInterval(8));
        assertEquals(3, RefreshIntervalMapper.intervalToIndex(1234));
    }

    @Test
    public void daysInTransitFromStartDateElseFirstEvent() {
        long now = System.currentTimeMillis();
        store("A", "A1", HOURLY, CUSTOM);
        // A1's start date is 10 days and 1 hour ago. Its row shows 10, from integer days, and
        // ignores its status from 1 day ago.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong(KEY + "START_TRACKING_DATE_A1", now - 10 * DAY - 3600000).commit();
        status("A1", now - DAY, "x");
        store("B", "B1", HOURLY, CUSTOM);
        status("B1", now - 3 * DAY, "x");
        // B1 has no start date. Its row shows 7, the oldest of its statuses at now minus 3 and 7
        // days, and not the status at time 0.
        status("B1", 0, "x");
        status("B1", now - 7 * DAY, "x");
        store("C", "C1", HOURLY, CUSTOM);
        activity = startMain();
        List<String> rows = new ArrayList<>(parcelRows(activity));
        // Sorted because the test checks only the row texts, not their order. C1 has neither a
        // start date nor statuses, so it shows "?".
        Collections.sort(rows);
        assertEquals(Arrays.asList("10|A|A1|Loading…|1|", "7|B|B1|Loading…|3|", "?|C|C1|Loading…|"), rows);
    }

    @Test
    public void backupRowFormatAndBadRows() throws Exception {
        Field field = ParcelBackup.class.getDeclaredField("encryptor");
        field.setAccessible(true);
        BasicTextEncryptor encryptor = (BasicTextEncryptor) field.get(null);
        activity = startMain();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Records end with "!!~#~!!" and fields are split by "!!~@~!!": name, code, position,
        // archived, start ms. "TRUE" is read as archived and "no" as not archived.
        clipboard.setPrimaryClip(ClipData.newPlainText("", encryptor.encrypt(
                "Box!!~@~!!AB1!!~@~!!2!!~@~!!TRUE!!~@~!!1000!!~#~!!Cup!!~@~!!CD2!!~@~!!0!!~@~!!no!!~@~!!2000!!~#~!!")));
        menu(activity, IdResources.importInfo);
        Parcel box = db.getParcelByTrackingNumber("AB1");
        assertEquals("Box", box.getName());
        assertEquals(2, box.getPosition());
        assertTrue(box.isArchived());
        assertEquals(1000, box.getStartDate().getTime());
        assertFalse(db.getParcelByTrackingNumber("CD2").isArchived());

        menu(activity, IdResources.exportInfo);
        // Export writes the same fields in the same order, with archived as lowercase true or
        // false.
        assertEquals("Box!!~@~!!AB1!!~@~!!2!!~@~!!true!!~@~!!1000!!~#~!!Cup!!~@~!!CD2!!~@~!!0!!~@~!!false!!~@~!!2000!!~#~!!",
                encryptor.decrypt(clipboard.getPrimaryClip().getItemAt(0).getText().toString()));

        // The three bad rows are: one missing its start field, one with a non-number position, and
        // one with a non-number start date.
        for (String bad : new String[]{"X!!~@~!!XY1!!~@~!!2!!~@~!!false!!~#~!!",
                "X!!~@~!!XY1!!~@~!!two!!~@~!!false!!~@~!!1!!~#~!!", "X!!~@~!!XY1!!~@~!!2!!~@~!!false!!~@~!!now!!~#~!!"}) {
            // Resetting means the assertion reads this round's toast and not an earlier one.
            ShadowToast.reset();
            clipboard.setPrimaryClip(ClipData.newPlainText("", encryptor.encrypt(bad)));
            menu(activity, IdResources.importInfo);
            assertEquals("The clipboard data could not be read", ShadowToast.getTextOfLatestToast());
        }
        // None of the bad rows added a parcel, so XY1 is absent and the two earlier parcels
        // remain.
        assertEquals(2, db.getAllParcels().size());
        assertEquals("", db.getParcelByTrackingNumber("XY1").getTrackingCode());
    }
}

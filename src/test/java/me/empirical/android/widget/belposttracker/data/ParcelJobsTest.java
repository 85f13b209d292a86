package me.empirical.android.widget.belposttracker.data;

import static org.junit.Assert.*;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.beans.Parcel;
import me.empirical.android.widget.belposttracker.ui.fragments.ListParcelsNewViewFragment;
import me.empirical.android.widget.belposttracker.utils.DateFormatter;

import unnamed.IdResources;
import unnamed.ParcelDatabase;

public class ParcelJobsTest extends DataTestBase {

    /**
     * RA and CP have the two-letter, nine-digit, two-letter shape the form accepts. AB serves as a
     * second or replacement code.
     */
    private static final String RA = "RA123456789BY", CP = "CP987654321CN", AB = "AB123456789CD";
    /**
     * Expected last-status part of a row: the event text, then "|" and its date as the list
     * formats it.
     */
    private static final String ARRIVED = "Arrived at post office. Grodno 230005|03.06.2024 00:00";
    private static final long DAY = 86400000L;
    private final ParcelDatabase db = App.getDatabase();

    private String error(int id) {
        CharSequence error = ((EditText) shown().getView().findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Formats with the app's own DateFormatter, so parseDate reads the value back. For example,
     * daysAgo(5) formats the current time minus 432000000 ms.
     */
    private String daysAgo(int days) {
        return DateFormatter.formatDate(activity, new Date(System.currentTimeMillis() - days * DAY));
    }

    @Test
    public void addParcel() throws Exception {
        startServer();
        activity = startMain();
        // An empty name and a short code are both refused. The form stays open with an error on
        // each field and a toast.
        add("", "RA123", 6, null);
        assertEquals("Please correct the marked fields", ShadowToast.getTextOfLatestToast());
        assertEquals("Enter a name", error(IdResources.name_tracking_parcel));
        assertEquals("Enter a tracking number like AB123456789CD", error(IdResources.tracking_code));

        // Submits again on the same open form, which stayed shown after the refused attempt.
        String start = daysAgo(5);
        submit("Boots", RA, 6, start);
        assertTrue(shown() instanceof ListParcelsNewViewFragment);
        Parcel parcel = db.getParcelByTrackingNumber(RA);
        long startTime = DateFormatter.parseDate(activity, start).getTime();
        assertEquals("Boots", parcel.getName());
        // Spinner index 6 maps to an update period of DAY, 86400000 ms.
        assertEquals(DAY, parcel.getUpdatePeriod());
        assertEquals(startTime, parcel.getStartDate().getTime());
        // The start date is stored twice: on the row and in the START_TRACKING_DATE_ preference
        // for the code.
        assertEquals(startTime, pref("START_TRACKING_DATE_" + RA));
        assertEquals("Boots", prefText("NAME_TRACKING_PARCEL_" + RA));
        // The first parcel schedules one alarm repeating at its period.
        assertEquals(Arrays.asList(DAY), alarms());
        assertEquals(3, db.getStatuses(RA).size());

        // A code that is already tracked is refused with its own field error.
        add("Lamp", RA, 7, null);
        assertEquals("This number is already tracked", error(IdResources.tracking_code));
        submit("Lamp", AB, 7, null);
        assertEquals("Lamp", db.getParcelByTrackingNumber(AB).getName());
        // Index 7 maps to -2, the custom period (see refreshIntervalRoundTrip), and adds no alarm,
        // so the list is still just DAY.
        assertEquals(Arrays.asList(DAY), alarms());
    }

    @Test
    public void listRowShowsActiveParcelAndStarMarksIt() throws Exception {
        startServer();
        activity = startMain();
        add("Boots", RA, 3, null);
        add("Cup", CP, 3, null);
        // Whole days since the fixed instant 1717200000000 ms, by integer division by DAY. The row
        // for RA is expected to start with this count.
        long days = (System.currentTimeMillis() - 1717200000000L) / DAY;
        assertEquals(Arrays.asList(days + "|Boots|" + RA + "|" + ARRIVED + "|3|"), parcelRows(activity));
        // A click on the star marks the parcel in the database.
        row(RA).findViewById(IdResources.main_item_marked).performClick();
        assertEquals(RA, db.getMarkedParcels().get(0).getTrackingCode());
    }

    @Test
    public void editFromPopupAndStatusesScreen() throws Exception {
        startServer();
        activity = startMain();
        add("Boots", RA, 3, null);
        popup(RA, "Edit parcel");
        assertEquals("Boots", ((EditText) shown().getView().findViewById(IdResources.name_tracking_parcel)).getText().toString());
        // Index 2 changes the period to DAY / 24, one hour. The alarm list then holds only that
        // interval, so editing replaces the alarm rather than adding one.
        submit("Shoes", RA, 2, null);
        assertEquals("Shoes", db.getParcelByTrackingNumber(RA).getName());
        assertEquals(Arrays.asList(DAY / 24), alarms());
        assertTrue(parcelRows(activity).get(0).contains("|Shoes|" + RA + "|"));

        openStatuses(RA);
        // On the statuses screen the settings item opens the same edit form.
        menu(activity, IdResources.action_settings);
        // Submitting a new code moves the parcel. Looking up the old code afterwards gives a
        // parcel with an empty code, which these tests use to mean "no such row".
        submit("Shoes", AB, 2, null);
        assertEquals("", db.getParcelByTrackingNumber(RA).getTrackingCode());
        assertEquals(0, db.getStatuses(RA).size());
        assertNull(prefText("NAME_TRACKING_PARCEL_" + RA));
        assertEquals("Shoes", db.getParcelByTrackingNumber(AB).getName());
        assertEquals(1, db.getStatuses(AB).size());
        assertEquals(Arrays.asList(DAY / 24), alarms());
        assertTrue(parcelRows(activity).get(0).contains("|Shoes|" + AB + "|"));
    }

    @Test
    public void removeFromPopupAndStatusesMenu() throws Exception {
        startServer();
        activity = startMain();
        add("Boots", RA, 6, daysAgo(1));
        add("Lamp", AB, 2, null);
        // Deleting from the popup asks first, and the positive button of the AlertDialog confirms.
        popup(RA, "Delete parcel");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("", db.getParcelByTrackingNumber(RA).getTrackingCode());
        assertEquals(0, db.getStatuses(RA).size());
        assertNull(prefText("NAME_TRACKING_PARCEL_" + RA));
        // The removed parcel's start-date preference is gone, so pref gives -1.
        assertEquals(-1, pref("START_TRACKING_DATE_" + RA));
        // Only Lamp's hourly alarm remains.
        assertEquals(Arrays.asList(DAY / 24), alarms());
        assertEquals(1, parcelRows(activity).size());

        openStatuses(AB);
        // On the statuses screen the remove item asks through a MaterialDialog. Its negative
        // button marks the parcel delivered instead of deleting it.
        menu(activity, IdResources.removeParcelMenu);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        idle();
        assertTrue(db.getParcelByTrackingNumber(AB).getDeliveredState());
        activity.onBackPressed();
        idle();
        // The delivered parcel still shows as one row after going back.
        assertEquals(1, parcelRows(activity).size());
        openStatuses(AB);
        menu(activity, IdResources.makeDelivered);
        // After the delivered toggle, the negative answer leaves the parcel and its code in place
        // and ends with delivered false.
        menu(activity, IdResources.removeParcelMenu);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        idle();
        assertEquals(AB, db.getParcelByTrackingNumber(AB).getTrackingCode());
        assertFalse(db.getParcelByTrackingNumber(AB).getDeliveredState());
        // The positive answer deletes the parcel: the list screen returns, and no rows, statuses,
        // name preference or alarms remain.
        menu(activity, IdResources.removeParcelMenu);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertTrue(shown() instanceof ListParcelsNewViewFragment);
        assertEquals(0, db.getAllParcels().size());
        assertEquals(0, db.getStatuses(AB).size());
        assertNull(prefText("NAME_TRACKING_PARCEL_" + AB));
        assertEquals(Collections.emptyList(), alarms());
        assertEquals(Collections.emptyList(), parcelRows(activity));
    }

    /**
     * Idles first, so any menu invalidation has run before visibility is read.
     */
    private boolean menuShows(int id) {
        idle();
        return ((Toolbar) activity.findViewById(IdResources.toolbar)).getMenu().findItem(id).isVisible();
    }

    @Test
    public void markReadAndTogglesPersist() throws Exception {
        startServer();
        activity = startMain();
        add("Boots", RA, 3, null);
        add("Lamp", AB, 3, null);
        popup(RA, "Mark as read");
        assertEquals(0, db.countNewStatuses(RA));
        // Marking as read drops the trailing count: the row ends right after the last status, with
        // no "3|".
        assertTrue(parcelRows(activity).contains((System.currentTimeMillis() - 1717200000000L) / DAY + "|Boots|" + RA + "|" + ARRIVED + "|"));

        openStatuses(AB);
        assertTrue(menuShows(IdResources.markAllReadMenu));
        menu(activity, IdResources.markAllReadMenu);
        assertEquals(0, db.countNewStatuses(AB));
        menu(activity, IdResources.unfaveButtonMenu);
        menu(activity, IdResources.makeDelivered);
        // Lamp was unmarked and made delivered above. Section 1 lists all parcels, and its row
        // there has neither the leading day count nor a new-status count.
        activity.getSupportFragmentManager().popBackStack();
        section(activity, 1);
        assertTrue(parcelRows(activity).contains("Lamp|" + AB + "|Not found yet|"));
        openStatuses(AB);
        // The menu reflects the stored states: mark-all-read is hidden with nothing new, and the
        // fave and make-undelivered items are shown.
        assertFalse(menuShows(IdResources.markAllReadMenu));
        assertTrue(menuShows(IdResources.faveButtonMenu));
        assertTrue(menuShows(IdResources.makeUnDelivered));
        menu(activity, IdResources.faveButtonMenu);
        menu(activity, IdResources.makeUnDelivered);
        activity.getSupportFragmentManager().popBackStack();
        // Section 3 lists active parcels, where Lamp appears again once it is undelivered.
        section(activity, 3);
        openStatuses(AB);
        assertTrue(menuShows(IdResources.unfaveButtonMenu));
        assertTrue(menuShows(IdResources.makeDelivered));
    }

    @Test
    public void exportThenImportReplacesParcels() throws Exception {
        startServer();
        activity = startMain();
        String start = daysAgo(4);
        add("Boots", RA, 3, start);
        add("Lamp", AB, 3, null);
        menu(activity, IdResources.exportInfo);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String backup = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The clipboard copy is not plain text of the parcel fields, so the name cannot be found
        // in it.
        assertFalse(backup.contains("Boots"));

        popup(RA, "Delete parcel");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        popup(AB, "Delete parcel");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        add("Cup", CP, 3, null);
        menu(activity, IdResources.importInfo);
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Replace all parcels?", ask.getTitleView().getText().toString());
        // The negative answer to "Replace all parcels?" leaves the current parcels as they are.
        ask.getActionButton(DialogAction.NEGATIVE).performClick();
        idle();
        assertEquals(1, db.getAllParcels().size());
        assertEquals(CP, db.getAllParcels().get(0).getTrackingCode());
        menu(activity, IdResources.importInfo);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        // Importing replaces everything: CP and its name preference are gone.
        assertEquals("", db.getParcelByTrackingNumber(CP).getTrackingCode());
        assertNull(prefText("NAME_TRACKING_PARCEL_" + CP));
        long startTime = DateFormatter.parseDate(activity, start).getTime();
        // RA's start date comes back from the backup, both on the row and in the preference.
        assertEquals(startTime, db.getParcelByTrackingNumber(RA).getStartDate().getTime());
        assertEquals(startTime, pref("START_TRACKING_DATE_" + RA));
        assertEquals("Lamp", db.getParcelByTrackingNumber(AB).getName());
        // The day count in RA's row is taken from the restored start date, about 4 for daysAgo(4).
        long days = (System.currentTimeMillis() - startTime) / DAY;
        assertEquals(Arrays.asList(days + "|Boots|" + RA + "|" + ARRIVED + "|3|", "0|Lamp|" + AB + "|Not found yet|1|"), parcelRows(activity));

        clipboard.clearPrimaryClip();
        menu(activity, IdResources.importInfo);
        // An empty clipboard and text that is not a backup give different toasts. Both leave the
        // two imported parcels untouched.
        assertEquals("The clipboard holds no parcels", ShadowToast.getTextOfLatestToast());
        clipboard.setPrimaryClip(ClipData.newPlainText("", "not a backup"));
        menu(activity, IdResources.importInfo);
        assertEquals("The clipboard data could not be read", ShadowToast.getTextOfLatestToast());
        assertEquals(2, db.getAllParcels().size());
    }
}

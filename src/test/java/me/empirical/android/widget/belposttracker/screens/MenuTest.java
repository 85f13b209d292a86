/*
 * Exercises toolbar menu actions: the settings screen with its stored values, the quiet-hours time
 * picker and the theme choice, the contact and rate actions, and the scan action that appears only
 * with a camera. Preferences are written before the activity starts so the screens read them on
 * creation. Intents the app starts are caught by Robolectric's shadow activity and inspected
 * instead of being launched. The theme choice changes the process-wide night mode, so the @After
 * method puts it back for later tests.
 */
package me.empirical.android.widget.belposttracker.screens;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.MailTo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import me.empirical.android.widget.belposttracker.ui.BelpostTrackerMainActivity;
import me.empirical.android.widget.belposttracker.ui.fragments.prefs.PreferenceListFragment;
import unnamed.IdResources;

public class MenuTest extends ScreensBase {

    /** The night mode is process-wide: later tests start from the default again. */
    @After
    public void resetNightMode() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void settingsShowStoredValuesStoreChangesSetQuietHoursAndThemeRecreates() {
        // Seeded values: sound off, quiet hours on, start at 22:15. Quiet until is left unset, so
        // its row shows 07:00.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putBoolean("prefs_sound_notification_switch", false).putBoolean("prefs_silent_hours_notification_switch", true)
                .putString("prefs_silent_hours_from", "22:15").commit();
        BelpostTrackerMainActivity activity = startMain();
        menu(activity, IdResources.openConfig);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(IdResources.myfragment) instanceof PreferenceListFragment);
        assertEquals("Settings", activity.getSupportActionBar().getTitle().toString());
        ListView list = find(activity.findViewById(IdResources.myfragment), ListView.class);
        // Each entry is a row's joined texts; the theme row shows its value Auto and the two time
        // rows show their times.
        String[] shown = {"Theme|Auto|", "Notifications|", "Sound|", "Vibration|", "LED light|", "Quiet hours|",
                "Quiet from|22:15|", "Quiet until|07:00|"};
        // Index 0 is a placeholder; rows 1 to 5 are switches, with Sound off and Quiet hours on as
        // seeded, and the others on.
        boolean[] checked = {false, true, false, true, true, true};
        assertEquals(shown.length, list.getAdapter().getCount());
        for (int i = 0; i < shown.length; i++) {
            assertEquals(shown[i], texts(list.getAdapter().getView(i, null, list)));
            // Only rows 1 to 5 hold a CompoundButton; the theme row and the two time rows have
            // none, so find would fail there.
            if (i > 0 && i < 6) {
                assertEquals(shown[i], checked[i], find(list.getAdapter().getView(i, null, list), CompoundButton.class).isChecked());
            }
        }
        // Tapping Sound flips the stored false to true.
        click(list, 2);
        assertTrue(prefs.getBoolean("prefs_sound_notification_switch", false));
        click(list, 6);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 6 h 5 min is stored zero-padded as "06:05", and the row's text follows without
        // rebuilding the list.
        picker.updateTime(6, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("06:05", prefs.getString("prefs_silent_hours_from", ""));
        assertEquals("Quiet from|06:05|", texts(list.getAdapter().getView(6, null, list)));

        click(list, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("DARK", prefs.getString("KEY_THEME_TYPE", ""));
        // recreated: the old activity is gone, a new one has applied the theme
        assertTrue(activity.isDestroyed());
        assertNotSame(activity, BelpostTrackerMainActivity.activeInstance);
        // The new activity's fragment container holds exactly one view, so the settings are not
        // stacked twice after recreation.
        assertEquals(1, ((ViewGroup) BelpostTrackerMainActivity.activeInstance.findViewById(IdResources.myfragment)).getChildCount());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // once Back has left the settings, a theme stored elsewhere recreates nothing
        Activity recreated = BelpostTrackerMainActivity.activeInstance;
        // Back leaves the settings, so the theme listener is no longer in place; changing the
        // value directly must not recreate this activity.
        recreated.onBackPressed();
        ShadowLooper.idleMainLooper();
        prefs.edit().putString("KEY_THEME_TYPE", "LIGHT").commit();
        ShadowLooper.idleMainLooper();
        assertFalse(recreated.isDestroyed());
        assertSame(recreated, BelpostTrackerMainActivity.activeInstance);
    }

    /**
     * Builds a fresh row view for the click, then idles so a dialog it opens or a value it stores
     * is in place before the caller checks.
     */
    private static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void rateOpensStoreOrWebPageAndContactOffersMailToSupport() {
        BelpostTrackerMainActivity activity = startMain();
        menu(activity, IdResources.contactUs);
        // Contact starts a chooser wrapping a SENDTO mail intent, and the recipient is read back
        // from its mailto data.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("support@tracker.example", MailTo.parse(mail.getDataString()).getTo());

        // With activity checking on, starting an intent that nothing resolves throws, so which
        // rate link the app falls back to becomes visible.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        String web = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        String market = "market://details?id=" + activity.getPackageName();
        // With only the web page resolvable, rate opens the web address.
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), handler("browser"));
        menu(activity, IdResources.rateApplication);
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
        // Once the store link also resolves, rate opens it instead, so the store link is tried
        // first.
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(market)), handler("store"));
        menu(activity, IdResources.rateApplication);
        assertEquals(market, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * Builds a fake resolving activity whose package and class names come from name; registering
     * it makes the package manager resolve the matching intent.
     */
    private static ResolveInfo handler(String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example." + name;
        info.activityInfo.name = "com.example." + name + ".Main";
        return info;
    }

    @Test
    public void scanShownWithCameraStartsScannerAndResultFillsTrackingCode() {
        BelpostTrackerMainActivity activity = startMain();
        Toolbar toolbar = (Toolbar) activity.findViewById(IdResources.toolbar);
        menu(activity, IdResources.action_new_parcel);
        // Without the camera feature, the new-parcel form has no scan item at all.
        assertNull(toolbar.getMenu().findItem(IdResources.action_scan_code));
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();

        // After the camera feature is turned on and the form is opened again, the scan item is
        // present.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        menu(activity, IdResources.action_new_parcel);
        menu(activity, IdResources.action_scan_code);
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        // The scan is started for a result with the barcode library's CaptureActivity.
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // Feeding back RESULT_OK with a SCAN_RESULT extra must put that code into the tracking
        // code field.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "RR123456785BY"));
        ShadowLooper.idleMainLooper();
        assertEquals("RR123456785BY", ((EditText) activity.findViewById(IdResources.tracking_code)).getText().toString());
    }
}

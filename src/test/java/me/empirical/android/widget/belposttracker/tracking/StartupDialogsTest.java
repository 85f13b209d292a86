/*
 * Drives the main activity's first-start dialog chain and its rate dialog under Robolectric, and
 * checks what ends up in the default shared preferences. launch builds and sets up a fresh
 * activity, then drains the main looper so that dialogs queued during startup are showing. answer
 * reads the top dialog, clicks one of its buttons and drains again, so the next dialog in the
 * chain is on top before the following call. ShadowDialog's shown-dialog list keeps growing across
 * launches within one test, which lets tests count every dialog that appeared.
 */
package me.empirical.android.widget.belposttracker.tracking;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import me.empirical.android.widget.belposttracker.AppTestBase;
import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.ui.BelpostTrackerMainActivity;
import unnamed.IdResources;

public class StartupDialogsTest extends AppTestBase {

    /**
     * Read after the dialogs are answered, and seeded before launch in rateDialogOnTenthLaunch.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());

    private static ActivityController<BelpostTrackerMainActivity> launch() {
        ActivityController<BelpostTrackerMainActivity> ac = Robolectric.buildActivity(BelpostTrackerMainActivity.class).setup();
        // Runs the work posted to the main thread so that dialogs queued by startup are showing
        // before a caller looks for them.
        ShadowLooper.idleMainLooper();
        return ac;
    }

    /** Answers the dialog on top and returns its text. */
    private static String answer(DialogAction button) {
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Fails early if the chain has already ended, rather than clicking a dismissed dialog.
        assertTrue(d.isShowing());
        // The text is taken before the click, while this dialog is still the one on top.
        String text = d.getContentView().getText().toString();
        d.getActionButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return text;
    }

    @Test
    public void firstStartChainStoresEachAnswerAndRecreates() {
        ActivityController<BelpostTrackerMainActivity> ac = launch();
        BelpostTrackerMainActivity first = ac.get();
        answer(DialogAction.POSITIVE);       // configure the UI: yes
        answer(DialogAction.NEGATIVE);       // light design
        answer(DialogAction.NEGATIVE);       // no floating buttons
        answer(DialogAction.POSITIVE);       // dark theme
        // A NEGATIVE answer on the design question stores KEY_LIGHT_DESIGN as true. Each
        // getBoolean default is the opposite of the expected value, so a missing key fails the
        // assert.
        assertTrue(prefs.getBoolean("KEY_LIGHT_DESIGN", false));
        assertFalse(prefs.getBoolean("KEY_FLOAT_BUTTONS", true));
        assertEquals("DARK", prefs.getString("KEY_THEME_TYPE", null));
        // The dark theme answer recreates the activity, so the controller now holds a different
        // instance whose container has exactly one child.
        assertNotSame(first, ac.get());
        assertEquals(1, ((ViewGroup) ac.get().findViewById(IdResources.myfragment)).getChildCount());
        // Four shown dialogs means that nothing appeared after the fourth answer.
        assertEquals(4, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void noEndsChainAndNextStartAsksNothing() {
        launch();
        answer(DialogAction.NEGATIVE);
        // A negative first answer ends the chain: no dialog stays showing and no design answer is
        // stored.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(prefs.contains("KEY_LIGHT_DESIGN"));
        // The second launch adds no dialog, so the total stays at the one shown by the first
        // launch.
        launch();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    /** The tenth launch, more than the random 5..10 days after the first one. */
    private AlertDialog rateDialogOnTenthLaunch() {
        // Marking both questions as asked keeps the first-start chain away. A count of 9 makes
        // this launch the tenth, and a first day 11 × 86400000 ms back passes any day threshold up
        // to 10. commit writes the values before launch reads them.
        prefs.edit().putBoolean("KEY_LIGHT_DESIGN_ASK_DIALOG", true).putBoolean("KEY_THEME_ASK_DIALOG", true)
                .putLong("belposttracker.ratedialog.launchCount", 9)
                .putLong("belposttracker.ratedialog.launchDay", System.currentTimeMillis() - 11 * 86400000L).commit();
        launch();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        // This is a platform AlertDialog rather than a MaterialDialog, and it is recognised by its
        // positive button's label.
        assertEquals("Rate", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        return d;
    }

    @Test
    public void rateDialogNeverStopsIt() {
        // The negative button sets the do-not-show-again flag.
        rateDialogOnTenthLaunch().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(prefs.getBoolean("belposttracker.ratedialog.dontshowagain", false));
    }

    @Test
    public void rateDialogLaterRestartsCount() {
        // The neutral button resets the launch count to 0 and leaves the flag unset. The following
        // launch then shows nothing, so the shown total stays at the rate dialog alone.
        rateDialogOnTenthLaunch().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, prefs.getLong("belposttracker.ratedialog.launchCount", -1));
        assertFalse(prefs.getBoolean("belposttracker.ratedialog.dontshowagain", false));
        launch();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}

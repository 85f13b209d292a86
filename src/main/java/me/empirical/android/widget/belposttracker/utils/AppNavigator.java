package me.empirical.android.widget.belposttracker.utils;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.ui.BelpostTrackerMainActivity;
import me.empirical.android.widget.belposttracker.ui.fragments.AddAndConfigurationParcel;
import me.empirical.android.widget.belposttracker.ui.fragments.StatusesFragment;
import me.empirical.android.widget.belposttracker.ui.fragments.prefs.PreferenceListFragment;

import unnamed.R;

/**
 * Static helpers that replace the content of R.id.myfragment and put each change on the back
 * stack.
 */
public class AppNavigator {

    static {
        // Touches the parcel storage when this class is first loaded; the returned value is
        // discarded.
        App.getDatabase();
    }

    public AppNavigator() {
    }


    @SuppressLint("NewApi")
    public static void copyToClipboard(BelpostTrackerMainActivity context, String trackingCode) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is empty; only the tracking code is copied.
        ClipData clip = ClipData.newPlainText("", trackingCode);
        // The confirmation toast is shown only when the clipboard service is available.
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
            Toast.makeText(
                    context,
                    context.getResources()
                            .getString(R.string.clipboad_coppied_label),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private static Bundle createTrackingBundle(String trackingCode) {
        Bundle bundle = new Bundle();
        bundle.putString("me.empirical.android.widget.belposttracker.TRACKING_CODE", trackingCode);
        // "calledClass" tells the opened fragment that it came from the main list.
        bundle.putString("calledClass", "main_list_activity");
        return bundle;
    }

    /**
     * Opens the parcel form for a new parcel. The tracking code is empty, and the widget id is
     * read from WidgetState at call time.
     */
    public static void showAddConfiguration(BelpostTrackerMainActivity ma) {
        Fragment newFragment = new AddAndConfigurationParcel();

        FragmentTransaction transaction = ma.getSupportFragmentManager().beginTransaction();

        // Defining the AddAndConfigurationParcel object and passing the parcel data in the bundle
        newFragment.setArguments(createWidgetBundle());

        // The arguments are enter, exit, pop-enter and pop-exit, so the same fade is used going
        // forward and back.
        transaction.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out, R.anim.abc_fade_in, R.anim.abc_fade_out);
        transaction.replace(R.id.myfragment, newFragment);

        /*
         * Sets the identifier to be the name of the back stack state on to which we add this transaction.
         */
        final String stackStateName = "settingBackStack";
        // Adding and configuring share the name "settingBackStack", so both pop back under the
        // same name.
        transaction.addToBackStack(stackStateName);

        // Commit the transaction
        transaction.commit();
    }

    /**
     * Opens the same form for an existing tracking code, marked by "configuration_parcel_activity"
     * as the caller.
     */
    public static void showConfigurationParcel(BelpostTrackerMainActivity ma, String serviceCode) {
        Fragment newFragment = new AddAndConfigurationParcel();
        FragmentTransaction transaction = ma.getSupportFragmentManager().beginTransaction();
        // Define the transition animations
        transaction.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out, R.anim.abc_fade_in, R.anim.abc_fade_out);
        Bundle bundle = new Bundle();
        bundle.putString("me.empirical.android.widget.belposttracker.TRACKING_CODE", serviceCode);
        bundle.putString("calledClass", "configuration_parcel_activity");
        newFragment.setArguments(bundle);
        transaction.replace(R.id.myfragment, newFragment);
        /*
         * Sets the identifier to be the name of the back stack state on to which we add this transaction.
         */
        final String stackStateName = "settingBackStack";
        transaction.addToBackStack(stackStateName);
        // Commit the transaction
        transaction.commit();
    }

    public static void showStatuses(BelpostTrackerMainActivity ma, String trackingCode) {
        Fragment newFragment = new StatusesFragment();
        FragmentTransaction transaction = ma.getSupportFragmentManager().beginTransaction();
        // Define the transition animations
        transaction.setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left,
                R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        newFragment.setArguments(createTrackingBundle(trackingCode));
        transaction.replace(R.id.myfragment, newFragment, "parcelContentFragmentTag");
        /*
         * Sets the identifier to be the name of the back stack state on to which we add this transaction.
         */
        final String stackStateName = "parcelInfoBackStack";
        transaction.addToBackStack(stackStateName);
        // Commit the transaction
        transaction.commit();
    }

    public static void showSettings(BelpostTrackerMainActivity ma) {
        // The settings XML goes through the constructor. The fragment saves it itself, so it
        // survives recreation even though the system uses the no-argument constructor.
        final PreferenceListFragment fragment = new PreferenceListFragment(R.xml.settings);

        FragmentTransaction ft = ma.getSupportFragmentManager().beginTransaction();
        String tag = "configApp";
        ft.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out, R.anim.abc_fade_in, R.anim.abc_fade_out);
        ft.replace(R.id.myfragment, fragment, tag);
        /*
         * Sets the identifier to be the name of the back stack state on to which we add this transaction.
         */
        final String stackStateName = "configApp";
        ft.addToBackStack(stackStateName);
        ft.commit();
    }

    /**
     * Builds the arguments for the AddAndConfigurationParcel fragment when a new parcel is added.
     */

    private static Bundle createWidgetBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("me.empirical.android.widget.belposttracker.TRACKING_CODE", "");
        // WidgetState.widgetId is a static value, read at the moment the bundle is built.
        bundle.putInt("widgetId", WidgetState.widgetId);
        bundle.putString("calledClass", "main_list_activity");
        return bundle;
    }
}

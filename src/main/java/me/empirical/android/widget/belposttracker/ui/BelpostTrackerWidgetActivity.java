/*
 * Configuration screen opened when a widget is placed, binding that widget id to one parcel.
 * onCreate reads the widget id, finishes at once when it is invalid, and sets RESULT_CANCELED so
 * leaving without a choice cancels the placement. With stored parcels a choice dialog offers a new
 * code or an existing one; with none the add form opens directly. Picking an existing parcel goes
 * to saveAndFinish, which stores the binding, redraws the widget and returns RESULT_OK, while the
 * add form hands the widget id to AddAndConfigurationParcel.
 */
package me.empirical.android.widget.belposttracker.ui;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.beans.Parcel;
import me.empirical.android.widget.belposttracker.beans.ParcelInfo;
import me.empirical.android.widget.belposttracker.ui.fragments.AddAndConfigurationParcel;
import me.empirical.android.widget.belposttracker.utils.ParcelPreferences;
import me.empirical.android.widget.belposttracker.utils.ThemeHelper;
import me.empirical.android.widget.belposttracker.utils.WidgetUpdater;

import unnamed.BoolResources;
import unnamed.ColorResources;
import unnamed.IdResources;
import unnamed.LayoutResources;
import unnamed.ParcelDatabase;
import unnamed.StringResources;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

/**
 * The configuration screen for the Belpost Tracker widget.
 */
public class BelpostTrackerWidgetActivity extends AppCompatActivity {

  /**
   * Read from the intent in onCreate; every other method uses it after that check.
   */
  private Integer widgetId;

  /**
   * Binds the widget id to the tracking code in the database, redraws the widget from that
   * parcel's saved info, then returns the code and widget id with RESULT_OK and closes.
   */
  private void saveAndFinish(Parcel parcel) {
    String trackingCode = parcel.getTrackingCode();
    ParcelDatabase parcelDatabase = App.getDatabase();
    parcelDatabase.setWidgetId(trackingCode, widgetId);
    ParcelInfo parcelUpdated = ParcelPreferences.loadParcelInfo(this, trackingCode);
    WidgetUpdater.updateWidget(parcelUpdated, this, widgetId, trackingCode);
    Intent resultValue = new Intent();
    resultValue.putExtra("me.empirical.android.widget.belposttracker.TRACKING_CODE", trackingCode);
    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
    setResult(RESULT_OK, resultValue);
    finish();
  }

  private void showChoiceDialog(List<Parcel> parcels) {
    String message = getResources().getString(StringResources.widgetDialogTitle);
    CharSequence[] items = {getResources().getString(StringResources.widgetFromNewNumber), getResources()
            .getString(StringResources.widgetFromExistedNumber),};
    // The dialog follows the day or night theme chosen by the color_theme_day boolean resource.
    Theme theme = getResources().getBoolean(BoolResources.color_theme_day) ? Theme.LIGHT : Theme.DARK;

    MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
    builder.title(message);
    builder.items(items);
    builder.theme(theme);
    // Not cancelable, so the user must pick one of the two items; index 0 is a new number and
    // index 1 an existing one, in the order of items.
    builder.cancelable(false);
    builder.titleColorRes(ColorResources.drawer_text);
    builder.itemsCallback(new MaterialDialog.ListCallback() {
      @Override
      public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        if (which == 0) {
          showAddParcelForm();

        } else if (which == 1) {
          showExistingNumbersDialog(parcels);
        }
      }
    });
    builder.show();
  }

  /**
   * Replaces the content view with the parcel form layout, loads a banner when the layout has
   * adView, and adds the form fragment with the widget id.
   */
  private void showAddParcelForm() {
    setContentView(LayoutResources.parcel_status_activity);
    AdView mAdView = (AdView) findViewById(IdResources.adView);
    if (mAdView != null) {
      AdRequest adRequest = new AdRequest.Builder().build();
      mAdView.loadAd(adRequest);
    }
    final Toolbar toolbar = (Toolbar) findViewById(IdResources.toolbar);
    if (toolbar != null) {
      setSupportActionBar(toolbar);
    }

    Fragment fragment;
    fragment = new AddAndConfigurationParcel();
    fragment.setArguments(createConfigArgs(widgetId));

    FragmentManager fragmentManager = getSupportFragmentManager();
    android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    fragmentTransaction.add(IdResources.myfragment, fragment);

    fragmentTransaction.commit();
  }

  private void showExistingNumbersDialog(final List<Parcel> parcels) {
    CharSequence[] parcelList = new CharSequence[parcels.size()];
    for (int i = 0; i < parcels.size(); i++) {
      // Each label is the tracking code followed by the name in parentheses, for example
      // "AB123(Shoes)"; labels keep the order of parcels, so the selected index picks the matching
      // parcel.
      parcelList[i] = parcels.get(i).getTrackingCode() + '(' + parcels.get(i).getName() + ')';
    }
    MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
    builder.items(parcelList);
    builder.cancelable(false);

    builder.itemsCallback(new MaterialDialog.ListCallback() {
      @Override
      public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        saveAndFinish(parcels.get(which));
      }
    });
    builder.show();
  }

  public Bundle createConfigArgs(Integer widgetId) {
    Bundle args = new Bundle();
    // An empty tracking code, the widget id and "widget_config_activity" as calledClass tell the
    // form it was opened for a widget.
    args.putString("me.empirical.android.widget.belposttracker.TRACKING_CODE", "");
    args.putInt("widgetId", widgetId);
    args.putString("calledClass", "widget_config_activity");

    return args;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    ThemeHelper.applyTheme(sPrefs);
    getWindow().setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

    // Find the widgetId from the intent.
    Intent intent = getIntent();
    widgetId = intent.getIntExtra(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID);

    // If they gave us an intent without the widget id,
    // just bail.
    if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
      finish();
      return;
    }
    // Set before any dialog or form appears, so the cancelled result stands until saveAndFinish
    // replaces it.
    setResult(RESULT_CANCELED);
    List<Parcel> parcels = App.getDatabase().getAllParcels();
    if (parcels.size() > 0) {
      showChoiceDialog(parcels);
    } else {
      showAddParcelForm();
    }

  }
}

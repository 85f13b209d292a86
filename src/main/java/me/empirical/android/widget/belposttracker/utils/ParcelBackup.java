/*
 * Copies the whole parcel list to and from the clipboard as one encrypted string. Export joins
 * each parcel's name, tracking code, position, archived flag and start time with a column
 * separator, ends every row with a row separator, and encrypts the result with a shared static
 * BasicTextEncryptor. Import decrypts with that same encryptor, parses the rows back and asks for
 * confirmation when parcels already exist. It then clears the old parcels' preferences and
 * widgets, resets the tables, adds the new parcels with their start dates and alarms, broadcasts a
 * UI update and starts a tracking refresh for each parcel.
 */
package me.empirical.android.widget.belposttracker.utils;

import android.app.ProgressDialog;
import android.appwidget.AppWidgetHost;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.beans.Parcel;
import me.empirical.android.widget.belposttracker.logic.TrackingUpdateTask;
import me.empirical.android.widget.belposttracker.ui.BelpostTrackerMainActivity;
import me.empirical.android.widget.belposttracker.ui.BelpostTrackerWidgetProvider;

import org.jasypt.util.text.BasicTextEncryptor;

import unnamed.BoolResources;
import unnamed.ColorResources;
import com.afollestad.materialdialogs.Theme;
import com.afollestad.materialdialogs.MaterialDialog;
import unnamed.ParcelDatabase;
import unnamed.StringResources;

public class ParcelBackup {

    /**
     * One static encryptor serves both export and import, so an exported string decrypts here only
     * while the password set below stays the same.
     */
    private static final BasicTextEncryptor encryptor = new BasicTextEncryptor();

    static {
        encryptor.setPassword("BACKUP_PASSWORD_PLACEHOLDER");
    }

    /**
     * The old list is read before resetTables runs, so cleanup still sees every old tracking code
     * and widget id; each new parcel then gets its row, start-date preference and alarm.
     */
    private static void replaceAllParcels(List<Parcel> parcels,
                                          ParcelDatabase db,
                                          BelpostTrackerMainActivity activity,
                                          ProgressDialog dialog) {
        showProgress(dialog, activity);
        deleteParcelData(db.getAllParcels(), activity);
        db.resetTables();
        for (Parcel parcel : parcels) {
            db.addParcel(parcel);
            ParcelPreferences.saveStartDate(activity, parcel);
            AlarmScheduler.scheduleAlarm(activity, parcel);
        }
        // showProgress goes through runOnUiThread, which runs at once on the UI thread but is
        // queued from any other thread, so the dialog may not be showing yet.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        Intent intent = new Intent("me.empirical.android.widget.belposttracker.logic.UPDATE_UI");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        refreshAllParcels(activity);
    }

    /**
     * The serial executor runs the per-parcel update tasks one after another in list order.
     */
    public static void refreshAllParcels(BelpostTrackerMainActivity activity) {
        List<Parcel> parcels = App.getDatabase().getAllParcels();
        for (int i = 0; i < parcels.size(); i++) {
            String trackingCode = parcels.get(i).getTrackingCode();
            new TrackingUpdateTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, activity, trackingCode);
        }
    }

    // Import all parcels from clipboard.
    public static void importFromClipboard(final BelpostTrackerMainActivity activity) {
        final ParcelDatabase db = App.getDatabase();

        String clipboardText = getTextFromClipboard(activity);

        // Null or empty clipboard text shows the no-data message and leaves the database
        // untouched.
        if (clipboardText != null && clipboardText.length() > 0) {
            // Created before the try so the catch can dismiss it if a failure happens after it was
            // shown.
            final ProgressDialog dialog = new ProgressDialog(activity);
            try {
                // Foreign clipboard text fails decryption and a malformed row fails parsing; both
                // throw into the catch below, which shows the wrong-data message.
                final List<Parcel> parcels = parseBackup(encryptor.decrypt(clipboardText));
                // With existing parcels the user must confirm in a non-cancelable dialog. Negative
                // changes nothing, and positive replaces later from the callback, outside this
                // try, so failures there are not caught here.
                if (db.getAllParcels().size() > 0) {
                    String replaceAll = activity.getResources().getString(StringResources.import_remove_title);
                    String message = activity.getResources().getString(StringResources.import_warning);
                    String positiveText = activity.getResources().getString(StringResources.import_anyway);
                    String negativeText = activity.getResources().getString(StringResources.import_cancel);
                    new MaterialDialog.Builder(activity)
                            .title(replaceAll)
                            .cancelable(false)
                            .content(message)
                            .positiveText(positiveText)
                            .negativeText(negativeText)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onNegative(MaterialDialog choiceDialog) {
                                }

                                @Override
                                public void onPositive(MaterialDialog choiceDialog) {
                                    ParcelBackup.replaceAllParcels(parcels, db, activity, dialog);
                                }
                            })
                            .theme(activity.getResources().getBoolean(BoolResources.color_theme_day) ?
                                    Theme.LIGHT : Theme.DARK)
                            .contentColorRes(ColorResources.drawer_text)
                            .titleColorRes(ColorResources.drawer_text)
                            .show();
                } else {
                    // An empty database is replaced without asking, and failures here are caught
                    // below.
                    replaceAllParcels(parcels, db, activity, dialog);
                }
            } catch (Exception e) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Toast.makeText(activity, activity.getResources().
                        getString(StringResources.clipboad_import_wrong), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity, activity.getResources().
                    getString(StringResources.clipboad_import_nodata), Toast.LENGTH_SHORT).show();
        }
    }

    // Export all parcels to clipboard
    public static void exportToClipboard(Context context) {
        String data = "";
        for (Parcel parcel : App.getDatabase().getAllParcels()) {
            String name = parcel.getName();
            String trackCode = parcel.getTrackingCode();
            String time = Long.toString(parcel.getStartDate().getTime());
            // Fields are written in the order parseBackup reads them, with the start date as epoch
            // milliseconds and the archived flag as true or false.
            String row = name + "!!~@~!!" + trackCode + "!!~@~!!" + parcel.getPosition() + "!!~@~!!" + parcel.isArchived() + "!!~@~!!" + time + "!!~#~!!";
            data += row;
        }
        String saveText = encryptor.encrypt(data);
        ClipboardManager clipboard = (ClipboardManager)
                context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("", saveText);


        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
            Toast.makeText(context, context.getResources().
                    getString(StringResources.clipboad_export_label), Toast.LENGTH_SHORT).show();
        } else {
            // Without a clipboard service nothing is copied and the wrong-data message is shown.
            Toast.makeText(context, context.getResources().
                    getString(StringResources.clipboad_import_wrong), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * String.split drops trailing empty strings, so the final row separator adds no extra row; a
     * row with fewer than five columns, or a non-numeric position or time, throws.
     */
    private static List<Parcel> parseBackup(String input) {
        List<Parcel> parcels = new ArrayList<>();
        String[] rows = input.split("!!~#~!!");

        if (rows.length > 0) {
            for (String row : rows) {
                String[] columns = row.split("!!~@~!!");
                Parcel parcel = new Parcel();
                parcel.setName(columns[0]);
                parcel.setTrackingCode(columns[1]);
                parcel.setPosition(Integer.parseInt(columns[2]));
                parcel.setArchived(Boolean.parseBoolean(columns[3]));
                parcel.setStartDate(new Date(Long.parseLong(columns[4])));

                parcels.add(parcel);
            }
        }
        return parcels;
    }


    private static void deleteParcelData(List<Parcel> parcels, Context context) {
        for (Parcel parcel : parcels) {
            String trackingCode = parcel.getTrackingCode();
            ParcelPreferences.removeParcel(context, trackingCode);
            BelpostTrackerWidgetProvider.cleanupWidget(context, trackingCode);
            // The null check must come first, because comparing a null Integer with 0 would unbox
            // it and throw.
            if (parcel.getWidgetId() != null && parcel.getWidgetId() > 0) {
                AppWidgetHost appWidgetHost = new AppWidgetHost(context, 0);
                appWidgetHost.deleteAppWidgetId(parcel.getWidgetId());
            }
        }
    }

    private static String getTextFromClipboard(Context activity) {
        ClipboardManager clipboard = (ClipboardManager)
                activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return null;
        }
        ClipData clip = clipboard.getPrimaryClip();
        // An empty clipboard or a non-text item counts as no data
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return null;
        }
        return clip.getItemAt(0).getText().toString();
    }

    /**
     * Dialogs may only be touched on the UI thread, hence runOnUiThread; the user cannot cancel
     * the dialog while the replacement runs.
     */
    private static void showProgress(final ProgressDialog dialog, BelpostTrackerMainActivity activity) {
        final Resources resources = activity.getResources();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String message = resources.getString(StringResources.loadingMessage);
                dialog.setMessage(message);
                dialog.setIndeterminate(false);
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }
}

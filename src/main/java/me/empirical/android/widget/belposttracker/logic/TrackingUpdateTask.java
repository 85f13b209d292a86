/*
 * Refreshes one parcel. In doInBackground it fetches and stores new statuses, or builds an offline
 * placeholder when there is no network. In onPostExecute, on the UI thread, it compares the result
 * with the last saved info, then notifies, broadcasts or vibrates, saves the result and redraws
 * the widget. It finally stops any refresh indicator that was passed in. The context and tracking
 * code are kept in fields because onPostExecute reads them after doInBackground sets them.
 */
package me.empirical.android.widget.belposttracker.logic;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;

import java.util.Date;
import java.util.List;

import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.beans.Parcel;
import me.empirical.android.widget.belposttracker.beans.ParcelInfo;
import me.empirical.android.widget.belposttracker.beans.ParcelStatus;
import me.empirical.android.widget.belposttracker.beans.ParcelStatusType;
import me.empirical.android.widget.belposttracker.utils.AlarmScheduler;
import me.empirical.android.widget.belposttracker.utils.NetworkChecker;
import me.empirical.android.widget.belposttracker.utils.NotificationHelper;
import me.empirical.android.widget.belposttracker.utils.ParcelPreferences;
import me.empirical.android.widget.belposttracker.utils.ResourceIds;
import me.empirical.android.widget.belposttracker.utils.WidgetUpdater;

import unnamed.ParcelDatabase;
import unnamed.StringResources;

public class TrackingUpdateTask extends AsyncTask<Object, Void, ParcelInfo> {

    private Context context;
    private String trackingCode;
    /**
     * Optional progress UIs. At most one of them is set, chosen by the argument count in
     * doInBackground.
     */
    private SwipeRefreshLayout refreshLayout = null;
    private ProgressDialog progressDialog = null;

    /**
     * Only getLabel and setLabel read or write this field; doInBackground uses its own local
     * label.
     */
    private String label;

    /**
     * Reads the stored statuses after this run's inserts. If the callback accepts them, the alarm
     * for this code is cancelled and the delivered state is set to 0.
     */
    private void handleStatusChange(ParcelDatabase parcelDatabase, String trackingCode) {
        List<ParcelStatus> listOfParcelInfo = parcelDatabase.getStatuses(trackingCode);
        if (App.trackingCallback.shouldNotify(context, listOfParcelInfo)) {
            AlarmScheduler.cancelAlarm(context, trackingCode);
            parcelDatabase.setDeliveredState(trackingCode, 0);
        }
    }

    /**
     * Two NOTHING_FOUND results count as unchanged even if their dates differ. Otherwise any
     * difference in date, post office or status counts as a change.
     */
    private boolean hasChanged(ParcelInfo parcelInfo, ParcelInfo newInfo) {
        if (ParcelStatusType.NOTHING_FOUND.equals(parcelInfo.getStatus())
                && ParcelStatusType.NOTHING_FOUND.equals(newInfo.getStatus()))
            return false;

        if (!(parcelInfo.getDate().equals(newInfo.getDate()))) {
            return true;
        }

        if (!(parcelInfo.getPostOffice().equals(newInfo.getPostOffice()))) {
            return true;
        }

        return !(parcelInfo.getStatus().equals(newInfo.getStatus()));
    }

    @Override
    protected ParcelInfo doInBackground(Object... objects) {
        context = (Context) objects[0];
        trackingCode = (String) objects[1];
        // A length of 3 puts a SwipeRefreshLayout at index 2. A length of 4 puts a ProgressDialog
        // at index 3, and index 2 is then ignored.
        if (objects.length == 3) {
            refreshLayout = (SwipeRefreshLayout) objects[2];
        } else if (objects.length == 4) {
            progressDialog = (ProgressDialog) objects[3];
        }

        ParcelDatabase parcelDatabase = App.getDatabase();

        Parcel parcel = parcelDatabase.getParcelByTrackingNumber(trackingCode);
        // The parcel must already be stored, since getName is called on it directly; its name
        // becomes the result's title.
        String label = parcel.getName();

        ParcelInfo parcelInfo;
        if (NetworkChecker.isConnected(context)) {
            // TrackingUpdater stores any new statuses and returns the newest one. If nothing is
            // new it returns a "noupdate" status, which StatusMapper turns into NO_UPDATE.
            parcelInfo = StatusMapper.toTrackingResult(TrackingUpdater.updateTracking(trackingCode, context));
        } else {
            int colorYellow = Color.YELLOW;
            String message = context.getResources().getString(StringResources.tapToUpdate);
            // Offline placeholder with an epoch date and yellow color. Because it is NO_UPDATE,
            // onPostExecute leaves the saved info and the widget untouched.
            parcelInfo = new ParcelInfo(ParcelStatusType.NO_UPDATE, message, new Date(0), colorYellow);
        }

        //stop scheduled updates when the callback reports so for the stored statuses
        handleStatusChange(parcelDatabase, trackingCode);

        parcelInfo.setTitle(label);
        return parcelInfo;
    }

    public String getLabel() {
        return label;
    }

    @Override
    protected void onPostExecute(ParcelInfo resultParcelInfo) {

        // For NO_UPDATE (offline, or nothing new) the comparison, notification, saving and widget
        // redraw are all skipped; only the progress UI is stopped.
        if (ParcelStatusType.NO_UPDATE.equals(resultParcelInfo.getStatus())) {

        } else {
            // Compared against the info saved by the previous run, before saveParcelInfo below
            // overwrites it.
            boolean hasChanged = hasChanged(ParcelPreferences.loadParcelInfo(context, trackingCode),
                    resultParcelInfo);

            // App hidden and info changed: post a notification. App visible: broadcast UPDATE_UI,
            // and also vibrate if the info changed. Hidden and unchanged: nothing is sent.
            if (hasChanged && !App.isAppVisible()) {
                String statusMessage;
                if (ParcelStatusType.NOT_SPECIFIED.equals(resultParcelInfo.getStatus())) {
                    Date date = resultParcelInfo.getDate();
                    // NOT_SPECIFIED has no fixed text, so the message is the stored event text for
                    // this date.
                    statusMessage = App.getDatabase().getEvent(trackingCode, date);
                } else {
                    statusMessage = context.getResources().getString(resultParcelInfo.getStatus().getTextResId());
                }
                String title = resultParcelInfo.getName();
                NotificationHelper.showNotification(context, title, statusMessage, trackingCode);
            } else if (hasChanged && App.isAppVisible()) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(
                        new Intent("me.empirical.android.widget.belposttracker.logic.UPDATE_UI"));
                NotificationHelper.vibrate(context, trackingCode);
            } else if (App.isAppVisible()) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(
                        new Intent("me.empirical.android.widget.belposttracker.logic.UPDATE_UI"));
            }

            ParcelDatabase parcelDatabase = App.getDatabase();

            ParcelPreferences.saveParcelInfo(resultParcelInfo, context, trackingCode);

            Parcel p = parcelDatabase.getParcelByTrackingNumber(trackingCode);
            // The widget is redrawn only when the stored widget id differs from
            // ResourceIds.customIntervalValue.
            if (p.getWidgetId() != ResourceIds.customIntervalValue) {
                WidgetUpdater.updateWidget(resultParcelInfo, context, p.getWidgetId(), trackingCode);
            }
        }
        // Exceptions from touching the views are swallowed. The finally block still clears both
        // references, so the task keeps no views afterwards.
        try {
            if (refreshLayout != null && refreshLayout.isRefreshing())
                refreshLayout.setRefreshing(false);

            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {
        } finally {
            refreshLayout = null;
            progressDialog = null;
        }

        super.onPostExecute(resultParcelInfo);
    }

    public void setLabel(String label) {
        this.label = label;
    }
}

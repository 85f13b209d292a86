/*
 * Renders one home-screen widget from a parcel's stored info and pushes it to the widget manager.
 * updateWidget fills in the name, status text and color, the post-office row, the new-status badge
 * and the formatted event time. setWidgetClickIntent then attaches a tap action that opens the
 * main activity for that widget id and applies the views. The views only reach the widget through
 * that final call, so every setter has to run before it.
 */
package me.empirical.android.widget.belposttracker.utils;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Date;

import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.beans.Parcel;
import me.empirical.android.widget.belposttracker.beans.ParcelInfo;
import me.empirical.android.widget.belposttracker.beans.ParcelStatusType;
import me.empirical.android.widget.belposttracker.ui.BelpostTrackerMainActivity;

import unnamed.IdResources;
import unnamed.LayoutResources;

public class WidgetUpdater {

    // Widget click will start the whole application and scroll to given widget.
    private static void setWidgetClickIntent(RemoteViews views, Context context, int widgetId) {
        Intent intent = new Intent(context, BelpostTrackerMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("LAUNCH_ACTIVITY");
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // Using the widget id as the request code gives every widget its own pending intent, and
        // FLAG_UPDATE_CURRENT swaps in the current extras when one already exists.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(IdResources.wholeWidget, pendingIntent);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(widgetId, views);
    }

    public static void updateWidget(ParcelInfo parcelInfo,
                                    Context context,
                                    Integer widgetId,
                                    String trackingCode) {
        RemoteViews    views = new RemoteViews(context.getPackageName(), LayoutResources.widget_layout);
        Resources res = context.getResources();

        String nameTraking = parcelInfo.getName();

        String parcelStatus = "";
        Date date = parcelInfo.getDate();
        // For NOT_SPECIFIED the status text comes from the database event recorded for this
        // widget's parcel at the info's date, cut to its first 20 characters, so a 26-character
        // event keeps 20. Any other status uses its string resource.
        if (ParcelStatusType.NOT_SPECIFIED.equals(parcelInfo.getStatus())) {
            Parcel parcel = App.getDatabase().getParcelByWidgetId(widgetId);
            parcelStatus = App.getDatabase().getEvent(parcel.getTrackingCode(), date);
            if (parcelStatus.length() > 20) {
                parcelStatus = parcelStatus.substring(0, 20);
            }
        } else {
            parcelStatus = res.getString(parcelInfo.getStatus().getTextResId());
        }

        // The post office must be non-null here because trim is called on it; a blank value hides
        // the whole post-office row.
        String postOffice = parcelInfo.getPostOffice().trim();
        int statusesCount = App.getDatabase().countNewStatuses(trackingCode);

        int colorParcelStatus = parcelInfo.getColor();

        views.setTextViewText(IdResources.widget_nameTrakingParcel, nameTraking);
        views.setTextViewText(IdResources.parcelStatus, parcelStatus);
        views.setTextColor(IdResources.parcelStatus, colorParcelStatus);

        if (postOffice != null && !postOffice.isEmpty()) {
            views.setViewVisibility(IdResources.postOfficeLiner, View.VISIBLE);
            views.setTextViewText(IdResources.postOffice, postOffice);
        } else
            views.setViewVisibility(IdResources.postOfficeLiner, View.GONE);

        // A count of zero hides the badge frame instead of showing 0.
        if (statusesCount > 0){
            views.setViewVisibility(IdResources.main_item_frame_new_status, View.VISIBLE);
            views.setTextViewText(IdResources.main_item_count_new_statuses, Integer.toString(statusesCount));
        } else {
            views.setViewVisibility(IdResources.main_item_frame_new_status, View.GONE);
        }

        String updateTime = DateFormatter.formatDate(date);
        views.setTextViewText(IdResources.timeUpdate, updateTime);

        setWidgetClickIntent(views, context, widgetId);
    }
}

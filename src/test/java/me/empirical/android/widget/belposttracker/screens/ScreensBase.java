package me.empirical.android.widget.belposttracker.screens;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;

import me.empirical.android.widget.belposttracker.AppTestBase;
import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.beans.ParcelInfo;
import me.empirical.android.widget.belposttracker.beans.ParcelStatus;
import me.empirical.android.widget.belposttracker.beans.ParcelStatusType;
import me.empirical.android.widget.belposttracker.ui.BelpostTrackerMainActivity;
import me.empirical.android.widget.belposttracker.utils.ParcelPreferences;
import unnamed.IdResources;

/** Parcels stored as the add form and an update leave them, and the rows a screen shows. */
abstract class ScreensBase extends AppTestBase {

    static final long DAY = 86400000L;

    /** Stores a parcel whose statuses are one day apart, the last at lastEvent; all unread unless read. */
    static void store(String name, String code, boolean active, boolean marked, boolean read, long lastEvent,
                      String... events) {
        store(name, code, HOURLY, CUSTOM);
        App.getDatabase().setDeliveredState(code, active ? 1 : 0);
        App.getDatabase().setMarked(code, marked ? 1 : 0);
        for (int i = 0; i < events.length; i++) {
            App.getDatabase().insertParcelStatus(new ParcelStatus(new Date(lastEvent - (events.length - 1 - i) * DAY),
                    events[i], "Place " + i), code);
        }
        if (read) {
            App.getDatabase().markTrackingRead(code);
        }
        ParcelPreferences.saveParcelInfo(new ParcelInfo(name, ParcelStatusType.NOT_SPECIFIED, "Office",
                new Date(lastEvent), Color.WHITE), App.getContext(), code);
    }

    /** Books: active, marked, new statuses; Shoes: active, read; Lamp: delivered. */
    static void storeThree() {
        long now = System.currentTimeMillis();
        store("Books", "RA111111111BY", true, true, false, now - 5 * DAY, "Accepted", "Sorted", "Arrived");
        store("Shoes", "CP333333333CN", true, false, true, now - DAY, "Accepted", "Sorted");
        store("Lamp", "LZ222222222DE", false, false, true, now - 9 * DAY, "Accepted", "Delivered");
    }

    /** Starts the main screen again once the first-start dialogs have been answered. */
    static BelpostTrackerMainActivity startAgain() {
        BelpostTrackerMainActivity activity = Robolectric.buildActivity(BelpostTrackerMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The parcel names of the list's rows in their order, in either design. */
    static String names(BelpostTrackerMainActivity activity) {
        parcelRows(activity);
        RecyclerView list = (RecyclerView) activity.findViewById(IdResources.recycle_view_list_parcels);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(IdResources.main_item_title_name);
            if (name == null) {
                name = (TextView) list.getChildAt(i).findViewById(IdResources.namePlusNumber);
            }
            sb.append(sb.length() > 0 ? " " : "").append(name.getText().toString().split(" ")[0]);
        }
        return sb.toString();
    }

    /** Lets filters and other background loopers finish, then the main looper. */
    static void idleAll() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
        ShadowLooper.idleMainLooper();
    }
}

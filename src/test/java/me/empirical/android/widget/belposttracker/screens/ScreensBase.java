package me.empirical.android.widget.belposttracker.screens;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.empirical.android.widget.belposttracker.AppTestBase;
import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.beans.Parcel;
import me.empirical.android.widget.belposttracker.beans.ParcelInfo;
import me.empirical.android.widget.belposttracker.beans.ParcelStatus;
import me.empirical.android.widget.belposttracker.beans.ParcelStatus2;
import me.empirical.android.widget.belposttracker.ui.BelpostTrackerMainActivity;
import me.empirical.android.widget.belposttracker.utils.ParcelPreferences;
import unnamed.IdResources;

/** Parcels stored as the add form and an update leave them, and the rows a screen shows. */
abstract class ScreensBase extends AppTestBase {

    static final long DAY = 86400000L;

    /** Stores a parcel whose statuses are one day apart, the last at lastEvent; all unread unless read. */
    static void store(String name, String code, boolean active, boolean marked, boolean read, long lastEvent,
                      String... events) {
        Parcel parcel = new Parcel();
        parcel.setName(name);
        parcel.setTrackingCode(code);
        parcel.setDeliveredState(active);
        parcel.setFavoriteState(marked);
        App.getDatabase().addParcel(parcel);
        for (int i = 0; i < events.length; i++) {
            App.getDatabase().insertParcelStatus(new ParcelStatus(new Date(lastEvent - (events.length - 1 - i) * DAY),
                    events[i], "Place " + i), code);
        }
        if (read) {
            App.getDatabase().markTrackingRead(code);
        }
        ParcelPreferences.saveParcelInfo(new ParcelInfo(name, ParcelStatus2.NOT_SPECIFIED, "Office",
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

    /** Lays the screen out and gives the texts of each row of the recycler view with that id. */
    static List<String> rows(BelpostTrackerMainActivity activity, int listId) {
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 2000);
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        return rows;
    }

    static List<String> parcelRows(BelpostTrackerMainActivity activity) {
        return rows(activity, IdResources.recycle_view_list_parcels);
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

    /** Picks a menu item of the action bar as a tap on it does. */
    static void menu(BelpostTrackerMainActivity activity, int itemId) {
        ShadowLooper.idleMainLooper();
        assertTrue(((Toolbar) activity.findViewById(IdResources.toolbar)).getMenu().performIdentifierAction(itemId, 0));
        ShadowLooper.idleMainLooper();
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

    static String texts(View view) {
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return view.getVisibility() == View.VISIBLE && text.length() > 0 ? text + "|" : "";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
